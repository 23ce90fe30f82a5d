/*
 * Shows the order number and sum passed in the intent, pays them through Alipay's PayTask when pay
 * is tapped, and then shows whether the payment went through.
 */
package com.ixlerio.onetouchquicksend.activitys.paydetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ixlerio.onetouchquicksend.R;

/**
 * 支付宝支付：显示订单号和金额，点击后交给支付宝付款
 * <br>Alipay answers with a resultStatus; 9000 alone means the order is paid.
 */
public class PayDemoActivity extends Activity {
	String orderNumberSN;
	String sumPrice;
	TextView payResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_demo);
		orderNumberSN = getIntent().getStringExtra("orderNumberSN");
		sumPrice = getIntent().getStringExtra("sumPrice");
		((TextView) findViewById(R.id.order_number)).setText("订单号:" + orderNumberSN);
		((TextView) findViewById(R.id.sum_price)).setText("金额:" + sumPrice + "元");
		payResult = (TextView) findViewById(R.id.pay_result);
		findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void pay() {
		// Each value is quoted; order 123 with sum 9.5 gives
		// out_trade_no="123"&subject="一触快送订单"&total_fee="9.5".
		final String orderInfo = "out_trade_no=\"" + orderNumberSN + "\"&subject=\"一触快送订单\"&total_fee=\""
				+ sumPrice + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the Alipay flow ends, so it runs on a worker thread and
				// the outcome is shown back on the UI thread.
				final String result = new PayTask(PayDemoActivity.this).pay(orderInfo, true);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Any other resultStatus, cancelling included, is shown as not completed.
						String text = result.contains("resultStatus={9000}") ? "支付成功" : "支付未完成";
						payResult.setText(text);
						Toast.makeText(PayDemoActivity.this, text, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}
}
