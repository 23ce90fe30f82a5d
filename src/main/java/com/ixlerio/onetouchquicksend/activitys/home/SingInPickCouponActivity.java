/*
 * Lets a signed-in user claim the business's coupon by pressing the sign-in button. The click
 * handler checks the stored login state. With no login flag, it sends the user to registration
 * when no user id is saved, or to login otherwise. When logged in, it shows a spinner and, 100 ms
 * later through handlerProgress, calls askNetGetCoupon. That method posts uid and bid, toasts
 * success with the server's "info" text when the code is 200 or failure otherwise, then dismisses
 * the spinner.
 */
package com.ixlerio.onetouchquicksend.activitys.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.activitys.me.LoginLoginActivity;
import com.ixlerio.onetouchquicksend.activitys.me.LoginRegisterActivity;
import com.ixlerio.onetouchquicksend.entity.MyPreference;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;
import com.ixlerio.onetouchquicksend.utils.net.baichuang.NetUtilsBaiChuan;

import org.json.JSONException;
import org.json.JSONObject;

public class SingInPickCouponActivity extends Activity {
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("正在领取优惠券..");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 这里是设置进度条风格
		// Back can cancel the dialog, but touches outside it cannot.
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		setContentView(R.layout.sing_in_pick_coupon);
		boolean hasConnected=NetConnectUtils.checkNetConnection(getApplicationContext());
		// Offline, the button never gets a listener, so tapping it does nothing.
		if(!hasConnected){
			Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT).show();
		}
		else{
			Button singInBtn=(Button)findViewById(R.id.sing_in_btn);
			singInBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyPreference.getInstance(getApplicationContext());
					String userPhoneNumber=MyPreference.getUserPhoneNumber();
					String userId=MyPreference.getUserId();
					String isLogin=MyPreference.getIsLogin();
					System.out.println("###userPhoneNumber:"+userPhoneNumber);
					
					// An empty isLogin string means not logged in; the same empty-length test on
					// userId separates a user with no saved id, who must register, from one who
					// only needs to log in.
					if(isLogin.length()<=0){
						if(userId.length()<=0){
							Intent intent =new Intent(getApplicationContext(), LoginRegisterActivity.class);
							startActivity(intent);
						}else{
							Intent intent =new Intent(getApplicationContext(), LoginLoginActivity.class);
							startActivity(intent);
						}
					}
					else{
						progressDialog.show();
						// Delaying by 100 ms returns control to the main looper first, so the
						// dialog can be drawn before askNetGetCoupon runs on this same thread.
						handlerProgress.sendEmptyMessageDelayed(123, 100);
					}
				}
			});
		}
		
	}
    private Handler handlerProgress=new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
			case 123:
				askNetGetCoupon();
				break;
			}
    	};
    };
	protected void askNetGetCoupon() {
		String url="http://shop.example/index.php/User/Coupon/getBizcoupon";
        JSONObject JSONItem=new JSONObject();
        MyPreference.getInstance(this);
        try {
			JSONItem.put("uid",MyPreference.getUserId());
			JSONItem.put("bid", MyPreference.getBusinessId());
			System.out.println("###领取优惠券uid："+MyPreference.getUserId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}				
        
		String content=String.valueOf(JSONItem);
		
		NetUtilsBaiChuan.getInstance(this).askNetGetInfoPost(url, content);
		// These static getters return whatever the call just above left behind, so they must be
		// read right after it.
		Integer code=NetUtilsBaiChuan.getCode();
		String result=NetUtilsBaiChuan.getResult();
	    System.out.println("####code："+code+" result:"+result);
	
		//解析数据，把网络成功连通的信息显示出来
		String info=null;
		try {						
			JSONObject resultJSON=new JSONObject(result);
			resultJSON.getString("msg");
			// If result is not JSON or lacks "msg" or "info", the exception leaves info null, and
			// a 200 response then toasts the success text followed by "null".
			info=resultJSON.getString("info");	
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch(code){
		case 200:
			Toast.makeText(getApplicationContext(), "签到成功:"+info, Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(getApplicationContext(), "签到失败", Toast.LENGTH_SHORT).show();
			break;
		}
		// Reached after either toast, so the spinner closes on success and failure alike.
		progressDialog.dismiss();
		
	}

}
