/*
 * Resets the password of a registered phone number after an SMS check. sendCode makes a six-digit
 * code, keeps it in random with the number it went to, and posts the SMS. The reset button
 * compares the typed code with random, then resetPassword posts that stored number with the new
 * password. sendCode must run first: until then random is null, so any typed code fails the check.
 */
package com.ixlerio.onetouchquicksend.activitys.me.login.forgetpassword;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;
import com.ixlerio.onetouchquicksend.utils.net.baichuang.NetUtilsBaiChuan;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码：短信验证码验证手机号后，为已注册的手机号设置新密码
 * <br>The code is made here and sent through the same SMS gateway as at registration, then
 * checked here before the new password is posted.
 */
public class ForgetPasswordActivity extends Activity {
	EditText phoneNumber;
	EditText code;
	EditText newPassword;
	String random;
	String phoneNumberToReset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_password);
		// Without a network, neither the fields nor the listeners are set up, so neither button
		// does anything on this screen.
		if (!NetConnectUtils.checkNetConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT).show();
			return;
		}
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		code = (EditText) findViewById(R.id.code);
		newPassword = (EditText) findViewById(R.id.new_password);
		findViewById(R.id.get_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
		findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String validateNumber = code.getText().toString();
				// The checks run in order: empty code, a code different from the one last sent,
				// then an empty new password. The reset is posted only when all three pass.
				if (validateNumber.equals("")) {
					Toast.makeText(getApplicationContext(), "验证码为空", Toast.LENGTH_SHORT).show();
				} else if (!validateNumber.equals(random)) {
					Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
				} else if (newPassword.getText().length() == 0) {
					Toast.makeText(getApplicationContext(), "新密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					resetPassword();
				}
			}
		});
	}

	/**
	 * 生成六位验证码并通过短信网关发送
	 */
	private void sendCode() {
		// Each of the six digits is drawn separately from 0 to 9, so leading zeros stay; digits
		// 0,4,7,1,9,2 give "047192".
		SecureRandom secureRandom = new SecureRandom();
		String randomString = "";
		for (int i = 0; i < 6; i++) {
			randomString += secureRandom.nextInt(10);
		}
		random = randomString;
		// The number is taken when the code is sent, so editing the phone field afterwards does
		// not change which account resetPassword targets.
		phoneNumberToReset = phoneNumber.getText().toString();
		final String url = "http://m.5c.com.cn/api/send/index.php?username=YOUR_SMS_USERNAME"
				+ "&password=YOUR_SMS_PASSWORD&apikey=YOUR_SMS_APIKEY&mobile=" + Uri.encode(phoneNumberToReset)
				+ "&content=" + Uri.encode("验证码为:" + random + "【一触快送】");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The SMS parameters travel in the URL. Null content means the post carries no
				// jsondata field, and the gateway's answer is never read.
				NetUtilsBaiChuan.getInstance(getApplicationContext()).askNetGetInfoPost(url, null);
			}
		}).start();
		Toast.makeText(getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 提交新密码
	 */
	private void resetPassword() {
		JSONObject jsonItem = new JSONObject();
		try {
			jsonItem.put("tel", phoneNumberToReset);
			jsonItem.put("passwd", newPassword.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// askNetGetInfoPost blocks until the answer is read, so getResult holds this request's
		// body. A body that is not JSON or has no msg leaves msg empty, which ends at the failure
		// toast.
		NetUtilsBaiChuan.getInstance(this).askNetGetInfoPost(
				"http://wx.backend.example/index.php/User/Register/forgetPassword", String.valueOf(jsonItem));
		String msg = "";
		try {
			msg = new JSONObject(NetUtilsBaiChuan.getResult()).getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (msg.equals("200")) {
			Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
			finish();
		} else if (msg.equals("215")) {
			Toast.makeText(getApplicationContext(), "该手机号未注册", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), "密码修改失败", Toast.LENGTH_SHORT).show();
		}
	}
}
