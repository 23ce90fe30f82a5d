/*
 * Collects a shop application (name, phone, province, city, zone, position) from six fields and
 * posts it as JSON to the server. The apply button checks that every field is filled, then starts
 * a new Httpservice task. The task snapshots the texts, posts them as one form parameter, and
 * hands the HTTP status to mhandler as the message code. On the main thread, mhandler shows a
 * dialog for 200, a parameter-error toast for 206 and a failure toast for anything else.
 */
package com.ixlerio.onetouchquicksend.activitys.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 申请开店
 *
 */
public class ApplyTheShopActivity extends Activity {

	Button apply;
	EditText name1;
	EditText telephone;
	EditText province;
	EditText city;
	EditText zone;
	EditText position;
	ImageView gobackfour;
	/**
	 * Holds the HTTP status from the latest request; mhandler decides from msg.what, not from this
	 * field.
	 */
	int code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_applyshop);
		
		// Offline, no views are looked up and no listeners are set, so the form shows but neither
		// button reacts.
		if(NetConnectUtils.checkNetConnection(getApplicationContext())==false)
		{
			//如果网络未能连接
			Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT).show();
			
		}
		else{
			//网络可以链
			//申请点击事件获取各个控件
			apply = (Button) findViewById(R.id.apply);
			name1 = (EditText) findViewById(R.id.bisname1);
			telephone = (EditText) findViewById(R.id.telephone);
			province = (EditText) findViewById(R.id.provice);
			city = (EditText) findViewById(R.id.city);
			zone = (EditText) findViewById(R.id.zone);
			position = (EditText) findViewById(R.id.position);
			//绑定返回按钮
			gobackfour = (ImageView) findViewById(R.id.gobackfour);
			//点击返回，关闭当前页面
			gobackfour.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			//检测控件的内容，如果存在一项没有填的话，则进行提醒用户完成整个内容的填写，只有都填满，才能保存完成提交到服务端；
			apply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String names = name1.getText().toString();
					String telephones = telephone.getText().toString();
					String provinces = province.getText().toString();
					String citys = city.getText().toString();
					String zones = zone.getText().toString();
					String positions = position.getText().toString();
					// Every field must be non-empty; a field holding only spaces counts as filled.
					// A fresh task is made per click because an AsyncTask instance can run only
					// once.
					if(!names.equals("")&&!telephones.equals("")&&!provinces.equals("")&&
								!citys.equals("")&&!zones.equals("")&&!positions.equals("")){
						Httpservice httpService = new Httpservice();
						httpService.execute();	
					}else{
						Toast.makeText(ApplyTheShopActivity.this, "注册信息不完整，请重新填写", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	//网络请求开线程进行
	class Httpservice extends AsyncTask{
		/**
		 * These initializers run when the task is constructed in onClick on the main thread, so
		 * doInBackground works on a snapshot and never touches the views.
		 */
		String name2 = name1.getText().toString();
		String telephone1 = telephone.getText().toString();
		String province1 = province.getText().toString();
		String city1 = city.getText().toString();
		String zone1 = zone.getText().toString();
		String position1 = position.getText().toString();
		/**
		 * One Message per task, sent once with the status as what.
		 */
		Message msg = new Message();
		@Override
		protected Object doInBackground(Object... arg0) {
			//建立绑定的url用post的方式提交到服务端进行网络交互
			HttpPost post;
			try {
				post = new HttpPost("http://service.example/index.php/User/My/applyShop");
				//将提交的内容进行构建json的形式
				JSONObject jsonItem=new JSONObject();
				jsonItem.put("b_name", name2);
				jsonItem.put("tel", telephone1);
				jsonItem.put("province", province1);
				jsonItem.put("city", city1);
				jsonItem.put("zone", zone1);
				jsonItem.put("position",position1);
				String content2 = String.valueOf(jsonItem);
				System.out.println(content2);
				//使用请求的条件是需要的内容不为空，所以就对content内容进行非空判断
				if(content2!=null)	{	
					// The JSON travels as a single form field named jsondata, URL-encoded in
					// UTF-8; for example {"tel":"1"} is sent as
					// jsondata=%7B%22tel%22%3A%221%22%7D.
					BasicNameValuePair jsondata = new BasicNameValuePair("jsondata", content2);
					System.out.println("##打印传参："+jsondata);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(jsondata);
					System.out.println("##打印传参s："+nameValuePairs);
					//进行完整的表单数据发送
					UrlEncodedFormEntity encodedHE = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");  
					//使用HttpPost传送表单数据
					post.setEntity(encodedHE);
				}
				//==以上传输信息
				//发送请求
				DefaultHttpClient object = new DefaultHttpClient();
				HttpResponse execute = object.execute(post);
				//getStatusLine:代表状态码的三位数字
				int code = execute.getStatusLine().getStatusCode();
				HttpEntity entity = execute.getEntity();
				// The body is read fully as text, but its content does not affect the outcome;
				// only the status does.
				EntityUtils.toString(entity);
				//==以上接收信息
					
				ApplyTheShopActivity.this.code=code;
				// Using the status as what makes the handler's cases HTTP codes: 200 means
				// accepted, 206 means bad parameters.
				msg.what = code;
				//handler传递消息
				mhandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception sends 0, which falls to the default "申请失败" toast.
				mhandler.sendEmptyMessage(0);
			}
		
			return null;
		}	
	}
	//联系线程和主线程的传递工具
	Handler mhandler = new Handler(){
		// Runs on the main thread, where the handler was created; the dialog's button only closes
		// it and the page stays open.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				//进行弹出提示信息
				new AlertDialog.Builder(ApplyTheShopActivity.this) 
				.setIcon(android.R.drawable.stat_notify_chat) 
				.setTitle("申请开店提醒") 
				.setMessage("你已成功申请开店，正等待审核") 
				.setPositiveButton("知道了~", new DialogInterface.OnClickListener() 
				{ 
				public void onClick(DialogInterface dialog, int which) 
				{ 
				} 
				}) 
				.create() 
				.show();		
				Toast.makeText(ApplyTheShopActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				break;
			case 206:
				Toast.makeText(ApplyTheShopActivity.this, "用户参数错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				// Covers every other status, including the 0 sent on an exception.
				Toast.makeText(ApplyTheShopActivity.this, "申请失败", Toast.LENGTH_SHORT).show();
				break;
			}
			
		}
		
	};
}
