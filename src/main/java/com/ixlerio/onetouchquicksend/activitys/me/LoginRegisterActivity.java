/*
 * Runs phone-number registration: it texts a six-digit code, checks the typed code on the device,
 * then posts the phone number and password to the register endpoint and routes to the login
 * screen. The send button starts SendCodeTask, which writes the code into random and copies
 * phoneNumber into phoneNumberToStore, while countDown disables the button and plays loading
 * animations on the phone field. The register button compares the entered code with random; on a
 * match it saves phoneNumberToStore to MyPreference and calls startRegister. Views and listeners
 * are only set up when the network check passes.
 */
package com.ixlerio.onetouchquicksend.activitys.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;
import com.ixlerio.onetouchquicksend.utils.net.baichuang.NetUtilsBaiChuan;
import com.ixlerio.onetouchquicksend.view.password.animate.EatAnimate;
import com.ixlerio.onetouchquicksend.view.password.animate.IAnimate;
import com.ixlerio.onetouchquicksend.view.password.animate.TranslationX2Animate;
import com.ixlerio.onetouchquicksend.view.password.animate.TranslationXAnimate;
import com.ixlerio.onetouchquicksend.view.password.view.PsdLoadingView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册Activity
 */
public class LoginRegisterActivity extends Activity {
	/**
	 * Number captured by SendCodeTask when the code is sent, so later edits to the phone field
	 * change neither the stored nor the registered number.
	 */
	String phoneNumberToStore;
	String phoneNumber;
	/**
	 * Last code made by createRandom; it is null until the first send, so a non-empty entry before
	 * any send lands in the mismatch branch, because equals(null) is false.
	 */
	String random;
	PsdLoadingView phoneNumberText;
	EditText passwordRegister;
	PsdLoadingView validateNumberText;
	Button sendCheckNumBtn;
	Button registerBtn;
	Button quickLoginBtn;
	Timer timer;
	/**
	 * Seconds shown on the send button; countDown starts it at 22 and the handler decrements it
	 * right after each display.
	 */
	int countdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_phone_valification);

		// 首先检查网络是否联通
		if (!NetConnectUtils.checkNetConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT)
					.show();
			Toast.makeText(getApplicationContext(), "请打开网络",
					Toast.LENGTH_SHORT).show();
		} else {
			// 获取精灵文本账号
			phoneNumberText = (PsdLoadingView) findViewById(R.id.phone_number_animate);
			// 获取密码注册文本
			passwordRegister = (EditText) findViewById(R.id.password_register);
			// 获取精灵文本密码
			validateNumberText = (PsdLoadingView) findViewById(R.id.password);
			// 获取验证码按钮
			sendCheckNumBtn = (Button) findViewById(R.id.click_verification_code);
			// 获取注册按钮
			registerBtn = (Button) findViewById(R.id.button_register);
			// 获取快速登录按钮
			quickLoginBtn = (Button) findViewById(R.id.quick_login_btn);

			// 为发送验证码按钮设置监听器
			sendCheckNumBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 获取输入框中的电话号码
					phoneNumber = "";
					// The number is read on the UI thread before the task starts, so the
					// background task never touches the view.
					phoneNumber = phoneNumberText.getText().toString();
					// 发送短信
					SendCodeTask sendTask = new SendCodeTask();
					// The task runs alongside the countdown; random changes only once
					// doInBackground runs, so a register tap right after sending may compare
					// against the previous code.
					sendTask.execute();
					// 开始倒计时
					countDown();
				}
			});

			// 为注册按钮设置监听器
			registerBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 首先验证验证码
					String validateNumber = validateNumberText.getText()
							.toString();
					System.out.println("####validateNumber:" + validateNumber);
					System.out.println("####random:" + "******");
					if (validateNumber.equals("")) {
						System.out.println("验证码为空");
						Toast.makeText(getApplicationContext(), "验证码为空",
								Toast.LENGTH_SHORT).show();
					} else if (!validateNumber.equals(random)) {
						Toast.makeText(getApplicationContext(), "验证码错误",
								Toast.LENGTH_SHORT).show();
						System.out.println("验证码错误");
					} else if (validateNumber.equals(random)) {
						Toast.makeText(getApplicationContext(), "验证码成功",
								Toast.LENGTH_SHORT).show();
						// 在MyPreference中存储全局电话号码变量
						MyPreference myPreference = MyPreference
								.getInstance(LoginRegisterActivity.this);
						// Saves the number captured at send time, not the phone field's current
						// text.
						myPreference.setUserPhoneNumber(phoneNumberToStore);
						// 验证成功之后就开始启动注册程序
						startRegister();
						System.out.println("验证成功");
					}
				}
			});

			// 为快速登陆按钮添加监听器
			quickLoginBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 去快速登陆页面
					Intent intent = new Intent(getApplicationContext(),
							LoginLoginActivity.class);
					startActivity(intent);
					finish();
				}
			});

		}

	}

	/**
	 * 开始注册程序
	 */
	@SuppressWarnings("deprecation")
	protected void startRegister() {
		// 设置注册的url
		String url = "http://wx.backend.example/index.php/User/Register/register";
		// 准备json数据
		JSONObject JSONItem = new JSONObject();
		// Builds {"tel":…, "passwd":…} for askNetGetInfoPost, then reads the status and body from
		// NetUtilsBaiChuan's static code and result fields as soon as the call returns.
		String passwordRegisterString = passwordRegister.getText().toString();
		System.out.println("####phoneNumberToStore：" + phoneNumberToStore);
		System.out.println("####passwordRegisterString："
				+ "******");

		try {
			// 将所有的信息通过put方法放入json对象中
			JSONItem.put("tel", phoneNumberToStore);
			JSONItem.put("passwd", passwordRegisterString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String content = String.valueOf(JSONItem);

		// 先获取网络工具的单例对象，再发送信息
		NetUtilsBaiChuan.getInstance(this).askNetGetInfoPost(url, content);
		int code = NetUtilsBaiChuan.code;
		String result = NetUtilsBaiChuan.result;

		System.out.println("###注册返回结果code:" + code + " result:" + result);

		// 判断code结果
		if (code == 200) {
			String msg = null;
			String info = null;
			// 处理返回结果
			JSONObject resultJSON;
			try {
				resultJSON = new JSONObject(result);
				msg = resultJSON.getString("msg");
				info = resultJSON.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// msg is parsed as an int, and null (bad JSON or a missing key) maps to 0 and the
			// default branch; for example {"msg":"216"} shows 已注册过了 and opens the login screen.
			switch (msg == null ? 0 : Integer.parseInt(msg)) {
			case 200:// 200注册成功
				Toast.makeText(getApplicationContext(), "注册成功",
						Toast.LENGTH_SHORT).show();
				// 储存用户ID
				MyPreference myPreference = MyPreference.getInstance(this);
				// On success info carries the new user id.
				myPreference.setUserId(info);
				// 自动跳转到登陆页面
				Intent intent = new Intent(this, LoginLoginActivity.class);
				startActivity(intent);
				// finish drops this screen so Back from login does not return to registration.
				finish();
				break;
			case 208:// 208接收参数不完整
				Toast.makeText(getApplicationContext(), "接收参数不完整",
						Toast.LENGTH_SHORT).show();
				break;
			case 214:// 214注册失败
				Toast.makeText(getApplicationContext(), "注册失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 216:// 216已注册过了
				Toast.makeText(getApplicationContext(), "已注册过了",
						Toast.LENGTH_SHORT).show();
				// 自动跳转到登陆界面
				Intent intent2 = new Intent(this, LoginLoginActivity.class);
				startActivity(intent2);
				finish();
				break;
			default:
				break;
			}
			// 判断注册是否成功，如果不成功就给用户提示
			if (!"200".equals(msg)) {
				Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 倒计时，阻止用户频繁请求服务器验证码
	 */
	private void countDown() {
		// 设置电话号码输入框的动画
		IAnimate animate = new TranslationXAnimate();
		phoneNumberText.init(animate);
		timer = new Timer();
		// With delay 0 the first tick shows 22, and the field drops to -1 on the tick that shows
		// 0, so the button reads 22 down to 0 over 23 ticks before it is reset.
		countdown = 22;
		// 当正在倒计时的时候使按钮不能使用
		sendCheckNumBtn.setEnabled(false);
		// 为计时做准备
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					sendCheckNumBtn.setText((Integer.toString(countdown--)));

					// Checked after the decrement, so 18 matches the tick that shows 19; likewise
					// 14, 9 and 5 match the ticks showing 15, 10 and 6.
					if (countdown == 18)// 停止动画
					{
						phoneNumberText.stopLoading();
					}

					if (countdown == 14)// 变换另外一种获得验证码动画
					{
						IAnimate animate1 = new TranslationX2Animate();
						phoneNumberText.init(animate1);
						phoneNumberText.startLoading();
					}

					if (countdown == 9)// 停止动画
					{
						phoneNumberText.stopLoading();
					}

					if (countdown == 5)// 变换另外一种获得验证码动画
					{
						IAnimate animate2 = new EatAnimate();
						phoneNumberText.init(animate2);
						phoneNumberText.startLoading();
					}

					if (countdown == -1) {
						// Cancelling stops further ticks, and the null lets the next countDown
						// create a fresh Timer.
						timer.cancel();
						timer = null;
						sendCheckNumBtn.setEnabled(true);
						sendCheckNumBtn.setText("点击获取验证码");
						phoneNumberText.stopLoading();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		// 为计时做准备结束
		// 通过handler启动计时功能
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// 每秒执行一次
		timer.schedule(task, 0, 1000);
	}

	/**
	 * 产生验证码
	 */
	public String createRandom() {
		// Each of the six passes appends one digit 0–9, so the string always has length 6 and
		// keeps leading zeros, for example "042917".
		Random random = new SecureRandom();
		String randomString = "";
		for (int i = 0; i < 6; i++) {
			randomString += random.nextInt(10);
		}

		System.out.println("###验证码为：" + "******");

		return randomString;
	}

	/**
	 * 发送验证码异步请求任务
	 */
	private class SendCodeTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			// 生成6位随机数字符串,即验证码
			random = createRandom();
			// 用来存储的电话号码，以便在后期网络请求设置tel参数的时候使用
			phoneNumberToStore = phoneNumber;
			System.out.println("####存储phoneNumberToStore:" + phoneNumberToStore);
			// 发送短信
			String url = "http://m.5c.com.cn/api/send/"
					+ "index.php?" + "username=" + "YOUR_SMS_USERNAME"
					+ "&password=" + "YOUR_SMS_PASSWORD"
					+ "&apikey=" + "YOUR_SMS_APIKEY"
					+ "&mobile=" + Uri.encode(phoneNumber) + "&content=验证码为:" + random + "【一触快送】";

            // All data travels in the query string; params1 is empty, so the form body is empty.
            HttpPost httpreq = new HttpPost(url);
            List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            try {
				//封装post请求数据并指定编码
			    httpreq.setEntity(new UrlEncodedFormEntity(params1,"UTF-8"));
	            // The response is ignored and exceptions are swallowed, so the countdown and code
	            // check go on whether or not the text was sent.
	            new DefaultHttpClient().execute(httpreq);
			} catch (Exception e) {
			}

			return null;
		}

	}
}
