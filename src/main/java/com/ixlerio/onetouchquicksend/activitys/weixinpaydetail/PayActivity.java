/*
 * Shows the pay layout and checks the network first: with no connection it shows two toasts, and
 * the pay button gets no listener. When connected, it creates a WeChat API handle and makes the
 * pay button send a prefilled PayReq. The api field is set only in the connected branch, and only
 * that click handler reads it.
 */
package com.ixlerio.onetouchquicksend.activitys.weixinpaydetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;

public class PayActivity extends Activity {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		boolean isConnect = NetConnectUtils.checkNetConnection(getApplicationContext());
		if (!isConnect) {
			Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT)
					.show();
			Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT)
					.show();
		}else {
			
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
			
			Button appayBtn = (Button) findViewById(R.id.pay);
			appayBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Every field is a fixed literal, so every tap sends the same request.
					PayReq req = new PayReq();
					req.appId = "YOUR_WECHAT_APP_ID";
					req.partnerId = "YOUR_PARTNER_ID";
					req.prepayId = "wx201604111629220d9d9114890962098128";
					req.nonceStr = "xNI67Xf3P7inca4l";
					req.timeStamp = "1460363359";
					req.packageValue = "Sign=WXPay";
					req.sign = "F95D21915E206C83A3B564D3262CBAD9";
					req.extData = "app data"; // optional
					Toast.makeText(PayActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
					api.sendReq(req);
				}
			});
		}
	}
}
