/*
 * Shows the stored user's orders in one list, with two radio tabs choosing which set the server
 * returns. onCreate and each tab tap run an Httpservice task that posts the user id and the
 * current status to the order-list endpoint, while showdialog puts up a spinner. The task stores
 * the HTTP code, the body and the body's msg code on the activity, then posts a message whose what
 * is flag+1. mhandler checks these values, drops replies for a tab no longer selected, and calls
 * setData to parse the body and pick an adapter. Tapping a row opens the order detail, and a row's
 * pay button opens payment selection.
 */
package com.ixlerio.onetouchquicksend.activitys.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.adapter.me.MeOrderlistAdapter;
import com.ixlerio.onetouchquicksend.adapter.me.MeOrderlistfinishAdapter;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.entity.me.OrderInfo;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderActivity extends Activity implements View.OnClickListener {
	
	/**
	 * HTTP status of the last finished request, or 0 when the request threw; written by the
	 * background task and read by mhandler.
	 */
	int code;
	String result;
	RadioGroup radiogroup;
	RadioButton ing,over;
	ImageView goback;
	ListView list;
	String statusCode;
	ProgressDialog load=null;
	List<OrderInfo> orderinfolist;
	/**
	 * Value sent to the server ("0" or "1"); setData also uses it to pick the adapter, and onClick
	 * sets it together with flag.
	 */
	String status="0";
	/**
	 * Integer "msg" field from the last HTTP 200 body; it is only updated on 200, so mhandler
	 * reads it only after checking code.
	 */
	int msgcode;
	/**
	 * 0 or 1; selects the branch in Httpservice and the message what (flag+1) that mhandler
	 * accepts.
	 */
	int flag=0;//标记一下

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myorder_list);
		// Without a connection nothing is bound and no request starts, so the screen stays empty
		// and the tabs have no listeners.
		if (!NetConnectUtils.checkNetConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT).show();
		}
		else{
		radiogroup=(RadioGroup) findViewById(R.id.radiogroup);
		goback=(ImageView) findViewById(R.id.gobacktwo);
		ing=(RadioButton) findViewById(R.id.ing);
		over=(RadioButton) findViewById(R.id.over);
		list=(ListView) findViewById(R.id.list);
		ing.setOnClickListener(this);
		over.setOnClickListener(this);
		goback.setOnClickListener(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The extras status and oid come from the OrderInfo the adapter holds at the tapped
			// position.
			OrderInfo info=(OrderInfo) arg0.getItemAtPosition(arg2);
			Intent i =new Intent(MyOrderActivity.this,OrderDetailActivity.class);
			i.putExtra("status", info.getO_stauts());
			i.putExtra("oid", info.getId());
			startActivity(i);	
		}
		});	
		// execute runs before showdialog, but mhandler delivers on the main thread only after
		// onCreate returns, so load is already set when handleMessage dismisses it.
		Httpservice task =new Httpservice();
		task.execute();
		showdialog();
		}
	}
	
	
	//设置
	public void setData(String str){
		//解析返回数据
		orderinfolist=new ArrayList<OrderInfo>();
		// Builds a fresh orderinfolist from the "info" array and then installs the adapter for the
		// current status. The pay listener indexes this same list by row position, so the list and
		// the rows stay in step. If an element lacks a required key, the getter throws and the
		// rest of the array is skipped, but the orders parsed so far are still shown.
		try {
			JSONObject responJson=new JSONObject(str);
			JSONArray js=responJson.getJSONArray("info");
			System.out.println(js.length());
			for(int i=0;i<js.length();i++){
				JSONObject myobject=(JSONObject)js.opt(i);	
				OrderInfo info=new OrderInfo();
				info.setId(myobject.getString("id"));
				info.setSn(myobject.getString("sn"));
					// Only the first g_list entry's image is kept; an empty g_list gives sonobject
					// null and an empty image string.
					JSONArray array=myobject.getJSONArray("g_list");
					JSONObject sonobject=array.optJSONObject(0);
				info.setG_image(sonobject==null?"":sonobject.getString("g_image"));
				info.setTotalprice(myobject.getString("totalprice"));
				info.setO_stauts(myobject.getString("o_status"));
				info.setOrdertime(myobject.getString("ordertime"));
				orderinfolist.add(info);
				System.out.println(js.length());
				System.out.println(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		//加载数据集
		if(status.equals("0")){
			// Status "0" gets the adapter with the row and pay listeners, and "1" gets the
			// finished-order adapter without them; any other status leaves the list with no
			// adapter.
			MeOrderlistAdapter adapter=new MeOrderlistAdapter(this, orderinfolist, mListener, Listener);
			list.setAdapter(adapter);
			}else if (status.equals("1")) {
				MeOrderlistfinishAdapter adapters =new MeOrderlistfinishAdapter(this, orderinfolist);
				list.setAdapter(adapters);
			}	
	}
	
	private MeOrderlistAdapter.MyClickListener mListener=new MeOrderlistAdapter.MyClickListener() {	
		@Override
		public void myOnClick(int position, View v) {			
		}
	};
	//点击去支付
	private MeOrderlistAdapter.MyPayClickListener Listener=new MeOrderlistAdapter.MyPayClickListener() {
		@Override
		@SuppressLint("ShowToast")
		public void mypayOnClick(int position, View v) {
			//点击行的订单号和金额
			Intent intent=new Intent(MyOrderActivity.this,MyOrderSelectPayActivity.class);
			// Reads from the list set by the last setData, so position must be a row of the
			// current adapter; the order SN and total price go to the payment screen, and this
			// activity finishes.
			intent.putExtra("orderNumberSN", orderinfolist.get(position).getSn());
			intent.putExtra("sumPrice", orderinfolist.get(position).getTotalprice());
			startActivity(intent);
			finish();
		}	
	};
	
	
	//按钮的设置
	@Override
	public void onClick(View arg0) {
		// Each tab tap clears the list, replaces the spinner and starts a new request; a reply
		// from the previous tab that arrives later is dropped by mhandler because its what no
		// longer equals flag+1.
		switch(arg0.getId()){
		//返回
		case R.id.gobacktwo:
			finish();
			break;
		//进行中
		case R.id.ing:	
			// Example: tapping over sets status "1" and flag 1, so the request asks for status 1
			// and mhandler waits for what 2.
			status="0";
			flag=0;
			list.setAdapter(null);
			showdialog();
			Httpservice task =new Httpservice();
			task.execute();
			break;
		//已完成
		case R.id.over:
			status="1";
			flag=1;
			list.setAdapter(null);
			showdialog();
			Httpservice taskz =new Httpservice();
			taskz.execute();
			break;
		}
		
	}
	
	//进行显示网络加载对话框
	public void showdialog(){
		// Dismissing the previous dialog keeps repeated tab taps from stacking spinners; load is
		// the one dialog mhandler dismisses.
		if(load!=null) load.dismiss();
		load =new ProgressDialog(MyOrderActivity.this);
		load.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		load.setMessage("加载中...");
		load.setIndeterminate(false);
		// The back key cancels the spinner, but touches outside it do not.
		load.setCancelable(true);
		load.setCanceledOnTouchOutside(false);
		load.show();
	}
	
	//网络请求
	class Httpservice extends AsyncTask {
		/**
		 * One Message per task; it is sent once, either with the result bundle or replaced by
		 * sendEmptyMessage on failure.
		 */
		Message msg =new Message();
		@Override
		protected Object doInBackground(Object... arg0) {
			//网络通信返回数据已在mhandler中处理
			try {
				//获取uid信息
				 MyPreference.getInstance(MyOrderActivity.this);
				 // flag and status are read when the background work runs, not when the task was
				 // created.
				 String userId =MyPreference.getUserId();
				// Both branches post the same form; they differ only in the message what (1 or 2)
				// and in extra logging.
				if(flag==0){
				HttpPost request = new HttpPost("http://wx.shop.example/index.php/User/Order/myOrderList");
				// The body is a single form field jsondata holding the JSON {"uid", "status"},
				// URL-encoded as UTF-8.
				JSONObject jsonItem = new JSONObject();  
				jsonItem.put("uid", userId);  
				jsonItem.put("status", status);
				String content=String.valueOf(jsonItem);
				System.out.println(content);
				if (content != null) {  
		            BasicNameValuePair bPair = new BasicNameValuePair("jsondata", content);  
		            List<NameValuePair> nPairs = new ArrayList<NameValuePair>();  
		            nPairs.add(bPair);
		            UrlEncodedFormEntity fe = new UrlEncodedFormEntity(nPairs, "UTF-8");  
		            request.setEntity(fe);  
		          } 
				HttpResponse httpResponse = new DefaultHttpClient().execute(request);
				int code1=httpResponse.getStatusLine().getStatusCode();
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				// msg is parsed only on HTTP 200; if parsing fails, msgcode keeps its previous
				// value.
				if(code1==200){
					try {
						JSONObject responJson=new JSONObject(strResult);
						msgcode=responJson.getInt("msg");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					// code and result are set before sending, since mhandler reads code and
					// msgcode from the activity rather than from the message.
					MyOrderActivity.this.code=code1;
					MyOrderActivity .this.result= strResult;
					System.out.println(result);
					msg.what=1;	
					Bundle b=new Bundle();
					b.putCharSequence("result", MyOrderActivity.this.result);
					msg.setData(b);
					mhandler.sendMessage(msg);							
				}else if(flag==1){
					HttpPost request = new HttpPost("http://wx.shop.example/index.php/User/Order/myOrderList");
					JSONObject jsonItem = new JSONObject();  
					jsonItem.put("uid", userId);  
					jsonItem.put("status", status);
					String content=String.valueOf(jsonItem);
					System.out.println(content);
					if (content != null) {  
			            BasicNameValuePair bPair = new BasicNameValuePair("jsondata", content);  
			            System.out.println("##打印传参："+bPair);
			            List<NameValuePair> nPairs = new ArrayList<NameValuePair>();  
			            nPairs.add(bPair);
			            System.out.println("##打印传参s："+nPairs);
			            UrlEncodedFormEntity fe = new UrlEncodedFormEntity(nPairs, "UTF-8");  
			            request.setEntity(fe);  
			          } 
					HttpResponse httpResponse = new DefaultHttpClient().execute(request);
					int code1=httpResponse.getStatusLine().getStatusCode();
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					if(code1==200){
						try {
							msgcode=new JSONObject(strResult).getInt("msg");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					MyOrderActivity.this.code=code1;
					MyOrderActivity .this.result= strResult;
					System.out.println(result);
					msg.what=2;	
					Bundle b=new Bundle();
					b.putCharSequence("result", MyOrderActivity.this.result);
					msg.setData(b);
					mhandler.sendMessage(msg);									
					}
			} catch (Exception e1) {
				e1.printStackTrace();
				//网络失败也要关掉加载框并提示
				MyOrderActivity.this.code=0;
				// On any exception code becomes 0 and the empty message still carries flag+1, so
				// mhandler dismisses the spinner and shows the network toast in either case.
				mhandler.sendEmptyMessage(flag+1);
			}
			return null;
		}
		
	}
	
	Handler mhandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//切换标签后，上一个标签迟到的返回不再显示
			if(msg.what!=flag+1) return;
			switch(msg.what){
			//加载订单数据
			case 1:
				System.out.println();
				// Any non-200 HTTP code, including 0 after an exception, is reported as a network
				// problem. With 200 the body's msg decides: 200 loads the list, 203 means no
				// information, 208 a parameter error, and anything else a load failure.
				if(code==200){
					if(msgcode==200){
						String str=msg.getData().getString("result");
						setData(str);
						load.dismiss();
					}else if(msgcode==203){
						load.dismiss();
						Toast .makeText(MyOrderActivity.this, "无信息", Toast.LENGTH_SHORT).show();	
					}else if(msgcode==208){
						load.dismiss();
						Toast .makeText(MyOrderActivity.this, "请求参数错误", Toast.LENGTH_SHORT).show();	
					}else{
						load.dismiss();
						Toast .makeText(MyOrderActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					load.dismiss();
					Toast .makeText(MyOrderActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			break;
			case 2:
				System.out.println("###取消订单网络返回:");
				// The finished tab also toasts success when it loads. 203 gives no information,
				// HTTP code 209 a parameter error, and everything else the network toast; with 203
				// the list stays empty because onClick cleared its adapter.
				if(code==200&&msgcode==200){
					String str=msg.getData().getString("result");
					setData(str);
					load.dismiss();
					Toast .makeText(MyOrderActivity.this, "操作成功", Toast.LENGTH_SHORT).show();	
				}else if(code==200&&msgcode==203){
					load.dismiss();
					Toast .makeText(MyOrderActivity.this, "无信息", Toast.LENGTH_SHORT).show();
				}else if(code==209){
					load.dismiss();
					Toast .makeText(MyOrderActivity.this, "请求参数错误", Toast.LENGTH_SHORT).show();	
				}else{
					load.dismiss();
					Toast .makeText(MyOrderActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				}
				break;
				
			default:
				break;
			}
		}
	};
}
