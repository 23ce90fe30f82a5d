/*
 * Shows the about-us screen. Only when NetConnectUtils reports a connection does it wire the back
 * image to finish and the about_us_two text to open AboutUsTwoActivity. Otherwise it shows two
 * short toasts and leaves both views without listeners.
 */
package com.ixlerio.onetouchquicksend.activitys.me.aboutus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;

public class AboutUsActivity extends Activity implements View.OnClickListener{
	private ImageView aboutUsImage;
	private TextView tv_about_us_two;
	
	@Override
	protected  void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		
		// The connectivity check runs once, at creation. Reconnecting later does not wire the
		// views.
		if(!NetConnectUtils.checkNetConnection(getApplicationContext())){
			Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT).show();
		}else{
		
		ImageView backImage = (ImageView) findViewById(R.id.back_img);
		
		aboutUsImage = (ImageView) findViewById(R.id.a123);
		
		this.tv_about_us_two=(TextView) findViewById(R.id.about_us_two);
		
		tv_about_us_two.setOnClickListener(this);
		backImage.setOnClickListener(this);
		
       }
	}
	
	@Override
	public void onClick(View v){
		// One listener serves both views, so it dispatches on the view id. Any other id is
		// ignored.
		switch(v.getId()){
		case R.id.about_us_two:
			Intent intent = new Intent(this , AboutUsTwoActivity.class);
			startActivity(intent);
			break;
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}
	
}
