/*
 * Shows the signed-in user's stored phone number and opens the nickname screen when the nickname
 * row is tapped.
 */
package com.ixlerio.onetouchquicksend.activitys.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.entity.MyPreference;

/**
 * 个人头像：显示头像和账号，进入修改昵称
 */
public class MyHeadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is turned off before setContentView, because window features must be
		// requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_head);
		// The instance that getInstance returns is discarded. The phone number comes from the
		// static getter on the next line, after getInstance has been given this context.
		MyPreference.getInstance(this);
		((TextView) findViewById(R.id.phone)).setText(MyPreference.getUserPhoneNumber());
		findViewById(R.id.nickname).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyHeadActivity.this, NiChengActivity.class));
			}
		});
	}
}
