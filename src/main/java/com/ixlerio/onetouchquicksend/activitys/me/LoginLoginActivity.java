/*
 * Logs a user in by phone number and password. A click on the login button posts a message whose
 * handler calls askNetToLogin. That method posts {"tel","passwd"} through NetUtilsBaiChuan, reads
 * the static code and result, and parses "msg" and "info" from the result. When msg is 200 it
 * stores the login flag, user id and phone in MyPreference and closes the page. 213 and 215 show
 * toasts, and the forget-password link opens ForgetPasswordActivity.
 */
package com.ixlerio.onetouchquicksend.activitys.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.activitys.me.login.forgetpassword.ForgetPasswordActivity;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;
import com.ixlerio.onetouchquicksend.utils.net.baichuang.NetUtilsBaiChuan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面的登陆功能代码创建
 * <br>1.通过handler去请求网络向服务端获取登录状态的情况
 * <br>2.登录成功将Preference里设置为
 * <br>mypresenter.setIsLogin("Yes");
 * <br>3.忘记密码跳转到修改密码页面
 * 
 */
public class LoginLoginActivity extends Activity {

	EditText phoneNumber;
	EditText password;
	TextView forgetPassword;
	Button button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		// Offline, the views are not bound and initView is not called, so the buttons do nothing.
		if(NetConnectUtils.checkNetConnection(getApplicationContext())==false)
		{
			//如果网络未能连接
			Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT).show();
			
		}
		else{
			//网络可以链接
			button = (Button) findViewById(R.id.button_login);
			phoneNumber = (EditText) findViewById(R.id.phone_number_animate);
			password = (EditText) findViewById(R.id.password);
			forgetPassword = (TextView) findViewById(R.id.forget_password);
			
			// Must run after the findViewById calls, because it sets listeners on button and
			// forgetPassword.
			initView();
		}
		
	}
	
	/**
	 * 初始化
	 */
	private void initView(){
		//点击登录按钮来登录
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The handler calls askNetToLogin for any message, so the value 123 carries no
				// meaning.
				handler.sendEmptyMessage(123);
			}
		});
		//忘记密码按钮点击进入修改密码的页面
		forgetPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginLoginActivity.this, ForgetPasswordActivity.class);
				// The login page is not finished here, so Back returns to it.
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 根据网络判断登陆状况
	 */
	protected void askNetToLogin() {
		//利用网络工具类去请求网络，传参有：tel和passwd
		//这个方法叫做请求网络
		
		String url="http://service.example/index.php/User/MLogin/login";
		JSONObject JSONItem = new JSONObject();
		String phoneNumberString = phoneNumber.getText().toString();
		String passwordString = password.getText().toString();
		try {
			// Phone and password are sent exactly as typed; empty fields are not checked.
			JSONItem.put("tel", phoneNumberString);
			JSONItem.put("passwd", passwordString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String content=String.valueOf(JSONItem);
		NetUtilsBaiChuan netUtilsBaiChuan = NetUtilsBaiChuan.getInstance(this);
		netUtilsBaiChuan.askNetGetInfoPost(url, content);
		// The static fields are read directly after the post call, so they reflect the utility's
		// latest stored response.
		int code = NetUtilsBaiChuan.code;
		String result = NetUtilsBaiChuan.result;
		System.out.println("###code:"+code+" result:"+result);
		//以上返回的两个数据分别是code和result，code对于此次请求的问题，result里有msg和info信息。
		//这个方法叫做网络分支操作。
		//进一步根据返回的结果决定分支。网络分支中还包括两个部分，第一部分是分析返回信息，第二部分是操作分支
		String msg=null;
		String info=null;
		String userId = null;
		String userPhoneNumber = null;
		try {
			// getString("info") yields info's text, which is parsed again for "id" and "tel". A
			// failure at any step leaves the later variables null but keeps earlier ones: msg
			// "215" with no info still shows the wrong-password toast.
			JSONObject jsonObjectResult=new JSONObject(result);
			msg=jsonObjectResult.getString("msg");
			info=jsonObjectResult.getString("info");
			JSONObject JSONInfo = new JSONObject(info);
			userId = JSONInfo.getString("id");
			userPhoneNumber = JSONInfo.getString("tel");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		//msg分支
		//把所有偏好设置都放在这儿
		int msgInt=msg == null ? 0 : Integer.parseInt(msg);
		switch (msgInt) {
		case 200:	//登陆成功
			
			Toast.makeText(LoginLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
			//进入登录状态，设置is_login为YES
			MyPreference mypresenter=MyPreference.getInstance(LoginLoginActivity.this);
			// The flag is the string "Yes", and it is stored together with the id and phone parsed
			// from info.
			mypresenter.setIsLogin("Yes");
			//添加了用户信息对偏好的设置
			mypresenter.setUserId(userId);
			mypresenter.setUserPhoneNumber(userPhoneNumber);
			System.out.println("###登录后存储的数据userId："+userId+"  userPhoneNumber:"+userPhoneNumber);
			// Only success closes the page; after 213 or 215 the user stays here to try again.
			finish();
			break;
		case 213:	//接收参数错误
			Toast.makeText(LoginLoginActivity.this, "接收参数错误", Toast.LENGTH_SHORT).show();
			break;
		case 215:	//用户名或密码不正确
			Toast.makeText(LoginLoginActivity.this, "用户名或密码不正确", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * 收到消息后请求网络登录
	 */
	private Handler handler = new Handler(){
		// The handler is created on the main thread, so askNetToLogin, including its toasts and
		// finish, runs on the main thread.
		public void handleMessage(android.os.Message msg) {
			askNetToLogin();
		};
	};
}
