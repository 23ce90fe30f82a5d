/*
 * Shows the often_buy layout without a title bar, and shows two short toasts when no network
 * connection is found.
 */
package com.ixlerio.onetouchquicksend.activitys.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;

public class OftenBuyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, as the title feature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.often_buy);
		
		// Nothing returns early, so the layout stays on screen when offline.
		if (!NetConnectUtils.checkNetConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),"网络未能链接",
					Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(),"请打开网络",
					Toast.LENGTH_SHORT).show();
		}
		
	}
}
