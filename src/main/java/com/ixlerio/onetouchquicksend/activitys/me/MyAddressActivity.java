/*
 * Shows and saves the user's delivery address. On open the fields are prefilled from MyPreference,
 * then a Httpservice with flag 0 posts the user id to the get-address endpoint; the reply goes to
 * mhandler as message 2 and setdata overwrites the fields. Save checks that all four fields are
 * non-empty, stores them in MyPreference, sets flag to 1 and runs a new Httpservice that posts
 * uid, business id, name, phone and address, with message 1 carrying the status for a toast. The
 * door number is kept only in MyPreference.
 */
package com.ixlerio.onetouchquicksend.activitys.me;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的地址信息
 */
public class MyAddressActivity extends Activity {
	EditText name; // 收件人
	EditText phonenum;// 手机号
	EditText address; // 地址
	EditText doorNumber;// 门牌号
	Button saveaddress; // 提交收件人，手机号，地址

	/**
	 * Written by the background task before it posts its message, so the handler sees the latest
	 * reply.
	 */
	String result; // 用于接受返回的结果
	/**
	 * HTTP status of the last request; handler case 2 reads it from this field, not from the
	 * bundle.
	 */
	int code;// 接受code判断是否请求成功

	ImageView fanhui; // 返回键
	/**
	 * Chooses the request when a task runs: 0 loads, 1 saves; once set to 1 it never returns to 0,
	 * so any later task saves.
	 */
	int flag;// 判断是点击的保存键还是进入页面的时候读取参数

	/**
	 * Built as a field initializer while the activity is constructed on the main thread, so
	 * messages are handled on the UI thread.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The HTTP status as a string; values other than 200, 206 and 208 show no toast.
				String codes = msg.getData().getString("code");// 成功提交的返回结果
				if (codes.equals("200")) {
					Toast.makeText(MyAddressActivity.this, "保存成功",
							Toast.LENGTH_SHORT).show();
				} else if (codes.equals("206")) {
					Toast.makeText(MyAddressActivity.this, "用户参数错误",
							Toast.LENGTH_SHORT).show();
				} else if (codes.equals("208")) {
					Toast.makeText(MyAddressActivity.this, "更新数据不成功",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				String str = msg.getData().getString("result");// 获取网络请求返回结果
				if (code == 200) {
					setdata(str);
				} else if (code == 206) {
					Toast.makeText(MyAddressActivity.this, "用户参数错误",
							Toast.LENGTH_SHORT).show();
				}

				break;
			}
		}

	};

	/**
	 * 为所有控件填充数据
	 */
	public void setdata(String str) {
		// Expects {"info":[{"rname":…,"phone":…,"address":…},…]}; each entry overwrites the
		// fields, so the last one is shown, an empty array leaves them unchanged, and a missing
		// key ends the loop through the catch.
		try {

			JSONObject object = new JSONObject(str);
			JSONArray js = object.getJSONArray("info");

			for (int i = 0; i < js.length(); i++) {
				JSONObject obj = (JSONObject) js.opt(i);
				String rname = obj.getString("rname");// 收件人
				String phone = obj.getString("phone");// 手机号
				String address = obj.getString("address");// 地址

				name.setText(rname);
				phonenum.setText(phone);
				this.address.setText(address);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_myaddress);

		// 首先检查网络是否联通
		if (!NetConnectUtils.checkNetConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络未能链接",
					Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(), "请打开网络",
					Toast.LENGTH_SHORT).show();
		} else {
			flag = 0;
			// 初始化控件，设置监听器
			name = (EditText) findViewById(R.id.name);
			phonenum = (EditText) findViewById(R.id.phonenum);
			address = (EditText) findViewById(R.id.address);
			doorNumber = (EditText) findViewById(R.id.door_number);
			// 从MyPreference中获取存储的地址信息并设置进编辑文本
			MyPreference.getInstance(getApplicationContext());
			name.setText(MyPreference.getReceiverName());
			phonenum.setText(MyPreference.getReceiverPhoneNumber());
			address.setText(MyPreference.getReceiverAddress());
			doorNumber.setText(MyPreference.getReceiverDoorNumber());

			// 提交收件人、手机号、地址
			saveaddress = (Button) findViewById(R.id.saveaddress);
			// 返回
			fanhui = (ImageView) findViewById(R.id.gobackthree);
			fanhui.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// 保存信息
			saveaddress.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 从MyPreference中获得实例化对象
					MyPreference myPreference = MyPreference
							.getInstance(getApplicationContext());
					// 判断每个EditText都不为空
					if (name.getText().toString().length() > 0
							&& phonenum.getText().toString().toString().length() > 0
							&& address.getText().toString().length() > 0
							&& doorNumber.getText().toString().length() > 0) {
						myPreference.setReceiverName(name.getText().toString());
						myPreference.setReceiverPhoneNumber(phonenum.getText()
								.toString());
						myPreference.setReceiverAddress(address.getText()
								.toString());
						myPreference.setReceiverDoorNumber(doorNumber.getText()
								.toString());

						Toast.makeText(getApplicationContext(), "信息已成功保存",
								Toast.LENGTH_SHORT).show();
						flag = 1;
						// A new task each time, because an AsyncTask instance can be executed only
						// once.
						new Httpservice().execute();
					} else {
						Toast.makeText(getApplicationContext(), "请填写完整信息",
								Toast.LENGTH_SHORT).show();
					}

				}
			});

			// 获取服务器上的地址数据，用于一开始在控件中的显示
			Httpservice service = new Httpservice();
			service.execute();
		}

	}

	/**
	 * 将地址信息从服务器上获取并填充到控件中，或者提交到服务器
	 */
	class Httpservice extends AsyncTask {
		/**
		 * One message per task, and each task sends at most one.
		 */
		Message msg = new Message();

		@Override
		protected Object doInBackground(Object... arg0) {
			// 取得EditText中所有的string
			String Rname = name.getText().toString();
			String phone3 = phonenum.getText().toString();
			String Address = address.getText().toString();

			try {

				if (flag == 1) {
					// url已经确定的
					String url = "http://wx.backend.example/index.php/User/My/saveAdd";
					HttpPost post = new HttpPost(url);
					JSONObject jsonItem = new JSONObject();
					MyPreference myPreference = MyPreference
							.getInstance(getApplicationContext());
					jsonItem.put("uid", myPreference.getUserId());
					jsonItem.put("id", myPreference.getBusinessId());
					jsonItem.put("rname", Rname);
					jsonItem.put("phone", phone3);
					jsonItem.put("address", Address);

					String content = String.valueOf(jsonItem);
					System.out.println(content);
					// 生成请求体
					if (content != null) {
						// The JSON goes as one UTF-8 url-encoded form field named jsondata.
						BasicNameValuePair param = new BasicNameValuePair(
								"jsondata", content);
						System.out.println("##打印传参：" + param);
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(param);
						System.out.println("##打印传参s：" + nameValuePairs);
						UrlEncodedFormEntity encodedHE = new UrlEncodedFormEntity(
								nameValuePairs, "UTF-8");
						post.setEntity(encodedHE);
					}
					DefaultHttpClient HttpClient = new DefaultHttpClient();
					HttpResponse httpResponse = HttpClient.execute(post);
					int code2 = httpResponse.getStatusLine().getStatusCode();
					String result2 = EntityUtils.toString(httpResponse
							.getEntity());
					code = code2;
					result = result2;
					System.out.println(result);

					msg.what = 1;
					Bundle b = new Bundle();
					// Sent as a string because the handler compares strings.
					b.putCharSequence("code", code + "");
					msg.setData(b);
					mhandler.sendMessage(msg);
				} else if (flag == 0) {
					// url已经确定的
					String url = "http://wx.backend.example/index.php/User/My/getAdd";
					HttpPost post = new HttpPost(url);// 发送请求和附带的JSON数据
					JSONObject jsonItem = new JSONObject();
					MyPreference myPreference = MyPreference
							.getInstance(getApplicationContext());
					jsonItem.put("uid", myPreference.getUserId());

					String content = String.valueOf(jsonItem); // 转化为String

					System.out.println(content);
					// 生成请求体
					if (content != null) {
						BasicNameValuePair param = new BasicNameValuePair(
								"jsondata", content);
						System.out.println("##打印传参：" + param);
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(param);
						System.out.println("##打印传参s：" + nameValuePairs);
						UrlEncodedFormEntity encodedHE = new UrlEncodedFormEntity(
								nameValuePairs, "UTF-8");
						post.setEntity(encodedHE);
					}
					DefaultHttpClient HttpClient = new DefaultHttpClient();
					HttpResponse httpResponse = HttpClient.execute(post);
					int code2 = httpResponse.getStatusLine().getStatusCode();
					String result2 = EntityUtils.toString(httpResponse
							.getEntity());
					code = code2;
					result = result2;
					System.out.println(result);

					msg.what = 2;
					Bundle b = new Bundle();
					// The body goes in the bundle; the status is read from the code field.
					b.putCharSequence("result", result);
					msg.setData(b);
					mhandler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}
}
