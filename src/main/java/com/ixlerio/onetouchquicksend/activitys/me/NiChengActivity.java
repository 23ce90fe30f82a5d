/*
 * Lets the signed-in user change their nickname. When the device has a connection, onCreate wires
 * up a back button, a save button and a text field; the field's watcher swaps the save button's
 * background depending on whether the field holds text. Pressing save with a non-empty field
 * starts httpservice, which posts the user id and nickname as a JSON string in the form field
 * jsondata. The task hands a result code to mhandler on the main thread, and mhandler turns it
 * into a toast: 200 success, 206 duplicate submission, 208 parameter failure, anything else
 * failure.
 */
package com.ixlerio.onetouchquicksend.activitys.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

//修改昵称
public class NiChengActivity extends Activity {
	
	LinearLayout backsix;
	Button ischange;
	EditText changenicheng;
	int code; //请求返回的状态码
	String result;
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		setContentView(R.layout.myinfo_nicheng);
		
		//网络链接
		if(!NetConnectUtils.checkNetConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络未能链接", 
					Toast.LENGTH_SHORT).show();;
			Toast.makeText(getApplicationContext(), "请打开网络", 
					Toast.LENGTH_SHORT).show();
		}
		else{
			backsix=(LinearLayout) findViewById(R.id.backsix);
			ischange=(Button) findViewById(R.id.ischang);
			changenicheng=(EditText) findViewById(R.id.changnicheng);
			changenicheng.addTextChangedListener(textWatcher);
			backsix.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					finish();
				}
			});
			ischange.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only an exactly empty string is rejected; a nickname made only of spaces
					// passes and is sent as typed.
					if (changenicheng.getText().toString().equals("")) {
						Toast.makeText(NiChengActivity.this, "注册信息不完整，请重新填写",
								Toast.LENGTH_SHORT).show();
					} else {
						
						// A fresh task is created on each click because an AsyncTask instance can
						// be executed only once.
						httpservice hhs = new httpservice();
						hhs.execute();
					}
				}
			});	
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			@SuppressLint("ResourceAsColor") CharSequence c = s;
			// Length rather than content decides the style, so a single space already switches the
			// button to shape1.
			if (c.length() > 0) {
				ischange.setBackgroundResource(R.drawable.shape1);
			} else {
				ischange.setBackgroundResource(R.drawable.shape);
			
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what holds the HTTP status, or the body's msg code when the status is 200, or 0
			// after an exception; 0 and any unlisted code fall into default.
			switch(msg.what) {
			case 200:
				Toast.makeText(NiChengActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				break;
			case 206:
				Toast.makeText(NiChengActivity.this, "请勿重复提交", Toast.LENGTH_SHORT).show();
				break;
			case 208:
				Toast.makeText(NiChengActivity.this, "接收参数失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(NiChengActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	class httpservice extends AsyncTask {
		String nicheng;
		/**
		 * The success path sends this message once, while the catch path sends a separate empty
		 * message instead.
		 */
		Message msg = new Message();

		@Override
		protected Object doInBackground(Object... params) {
			nicheng=changenicheng.getText().toString();
		
			try {
				String url = "http://shop.example/ycks/index.php/ycks/index.php/User/My/saveInfo";
				HttpPost hp = new HttpPost(url);

				// 将Json数据放进请求参数中,再传给服务器
				JSONObject jso = new JSONObject();
				jso.put("uid", MyPreference.getInstance(NiChengActivity.this).getUserId());
				jso.put("nickname", nicheng);
				String content = String.valueOf(jso);
				System.out.println(content);

				if (content != null) {
					BasicNameValuePair param = new BasicNameValuePair("jsondata",
							content);
					System.out.println("##打印传参：" + param);

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(param);
					System.out.println("##打印传参s：" + nameValuePairs);

					// The server receives a single URL-encoded form field, jsondata, whose value
					// is the JSON text holding uid and nickname.
					UrlEncodedFormEntity formHE = new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8");
					hp.setEntity(formHE);
				}

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(hp);
				int code = httpResponse.getStatusLine().getStatusCode();
				HttpEntity entity = httpResponse.getEntity();
				String result = EntityUtils.toString(entity);
				// The body is read fully before shutdown, since shutting down the connection
				// manager releases the connection the entity is read from.
				httpClient.getConnectionManager().shutdown();
				// HTTP 200 时结果码在返回体的msg里
				if (code == 200) {
					// optInt falls back to the HTTP code when msg is absent or not numeric, so a
					// 200 body without msg reports success; for example, a body of {"msg":206}
					// yields 206 and the duplicate-submission toast, and a body that is not JSON
					// throws into the catch below.
					code = new JSONObject(result).optInt("msg", code);
				}

				// The local code declared above shadows the field, so the explicit qualifier is
				// what stores the outcome on the activity.
				NiChengActivity.this.code = code;
				NiChengActivity.this.result = result;
				msg.what = NiChengActivity.this.code;
				mhandler.sendMessage(msg);
				}

			 catch (Exception e) {

				e.printStackTrace();
				// Network errors and unparseable bodies both report 0, which mhandler shows as a
				// save failure.
				mhandler.sendEmptyMessage(0);
			}

			return null;
		}
		
		
	}
}
