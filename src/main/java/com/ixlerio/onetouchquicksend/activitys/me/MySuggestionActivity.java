/*
 * Sends the text typed into a feedback box to the suggestion endpoint, together with the stored
 * user and business ids. The commit button checks for empty text and starts Httpservice, which
 * posts the data and turns the reply into a single result code in the message's what. mhandler
 * maps that code to a toast and, on success, returns to MainActivity.
 */
package com.ixlerio.onetouchquicksend.activitys.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.activitys.main.MainActivity;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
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
import org.json.JSONObject;

@SuppressLint("HandlerLeak") 
public class MySuggestionActivity extends Activity implements View.OnClickListener{
	EditText suggcontent;
	LinearLayout gobackfive;
	Button commit;
	int code;
	String result,content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_suggestion);
		// commit is looked up before the network check, but listeners are set only when a
		// connection exists.
		commit=(Button) findViewById(R.id.commit);
		if (!NetConnectUtils.checkNetConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT).show();
		}else{
		suggcontent=(EditText) findViewById(R.id.suggcontent);
		gobackfive=(LinearLayout) findViewById(R.id.backfive);
		commit.setOnClickListener(this);
		gobackfive.setOnClickListener(this);
		}
	}


	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.commit:
			// Only an exactly empty string is refused; text made of spaces is sent.
			if(suggcontent.getText().toString().equals("")){
				Toast.makeText(this, "您的反馈不能为空", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "正在提交请稍等..", Toast.LENGTH_SHORT).show();
				Httpservice a=new Httpservice();
				a.execute();
			}
			break;
		case R.id.backfive:
			finish();
			break;
		}
		
	}
	
	class Httpservice extends AsyncTask {
		Message msg =new Message();
		@Override
		protected Object doInBackground(Object... params) {
		//网络通信返回数据已在mhandler中处理
		content=suggcontent.getText().toString();
		try {
			HttpPost request = new HttpPost("http://wx.shop.example/index.php/User/Suggest/suggest");
			JSONObject jsonItem = new JSONObject();  
			MyPreference.getInstance(MySuggestionActivity.this.getApplicationContext());
			// The form field jsondata carries {"uid", "bid", "content"} as JSON, URL-encoded as
			// UTF-8.
			jsonItem.put("uid", MyPreference.getUserId());  
			jsonItem.put("bid", MyPreference.getBusinessId()); 
			jsonItem.put("content", content);
			String content1=String.valueOf(jsonItem);
			System.out.println(content1);
			if (content1 != null) {  
	            BasicNameValuePair bPair = new BasicNameValuePair("jsondata", content1);  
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
				MySuggestionActivity.this.code=code1;
				MySuggestionActivity.this.result= strResult;
				System.out.println(MySuggestionActivity.this.code +MySuggestionActivity.this.result);	    
				// HTTP 200 时结果码在返回体的msg里
				msg.what=code1==200?new JSONObject(strResult).optInt("msg", code1):code1;
				mhandler.sendMessage(msg);
			} catch (Exception e1) {
				e1.printStackTrace();
				// Any network or parsing failure is reported as 207, so it shows the same failure
				// toast as a server reply of 207.
				mhandler.sendEmptyMessage(207);
			}
		return MySuggestionActivity.this.code;
	}
			}

Handler mhandler =new Handler(){
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Codes with no case, such as 500 or 203, show nothing to the user.
		switch(msg.what){
		   case 200:
				Toast.makeText(MySuggestionActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(MySuggestionActivity.this,
						MainActivity.class);
				// If MainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the
				// activities above it, this one included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			   break;
		   case 207:
			   Toast.makeText(MySuggestionActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
			   break;
		   case 208:	 
			   Toast.makeText(MySuggestionActivity.this, "用户参数错误", Toast.LENGTH_SHORT).show();
			   break;

		   }
	      }
		};
}
