/*
 * Shows the second about page and checks connectivity on creation. When the check fails, it shows
 * two toasts and leaves the back image unwired. When it passes, the back image finishes the
 * activity.
 */
package com.ixlerio.onetouchquicksend.activitys.me.aboutus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;

public class AboutUsTwoActivity extends Activity {
	@Override
	protected  void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_two);

		if(!NetConnectUtils.checkNetConnection(getApplicationContext())){
			Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT).show();
		}else{
			// Repeats the same check. The back listener is attached only when both checks report a
			// connection.
			if(!NetConnectUtils.checkNetConnection(getApplicationContext())){
				Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT).show();
				Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT).show();
			}else{
		
		ImageView backImage = (ImageView) findViewById(R.id.back_img);
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
       }
}
	}
}
