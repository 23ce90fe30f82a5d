/*
 * Shows the evaluation layout without a title bar, and shows two short toasts when no network
 * connection is found.
 */
package com.ixlerio.onetouchquicksend.activitys.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;

/**
 * <pre>
 * desc   : 物品评价Activity
 * </pre>
 */
public class EvaluationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which it does here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.evaluation);
		
		// No early return follows, so the layout stays on screen even when offline.
		if (!NetConnectUtils.checkNetConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),"网络未能链接",
					Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(),"请打开网络",
					Toast.LENGTH_SHORT).show();
		}
		
	}
	

}
