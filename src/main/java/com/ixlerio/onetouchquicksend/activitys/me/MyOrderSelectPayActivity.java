/*
 * Lets the user choose one of two payment checkboxes for an order passed in by SN and total price.
 * It then starts the matching payment activity with the same two extras and closes. The checkbox
 * listeners keep at most one box checked and record the choice in flag, which the confirm button
 * reads.
 */
package com.ixlerio.onetouchquicksend.activitys.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixlerio.onetouchquicksend.R;
import com.ixlerio.onetouchquicksend.activitys.paydetail.PayDemoActivity;
import com.ixlerio.onetouchquicksend.activitys.weixinpaydetail.PayActivity;
import com.ixlerio.onetouchquicksend.utils.net.NetConnectUtils;

public class MyOrderSelectPayActivity extends Activity {
	ImageView gobackyi ;
	Button querenzhifu;
	CheckBox zhifubaopay1,weixinpay1;
	String orderNumberSN;
	String sumPrice;
	/**
	 * 0 means nothing chosen, 1 zhifubaopay1, 2 weixinpay1.
	 */
	int flag=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_pay_select);
		// With no connection init is not run, so no listeners are attached and the buttons do
		// nothing.
		if (!NetConnectUtils.checkNetConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络未能链接", Toast.LENGTH_SHORT).show();
			Toast.makeText(getApplicationContext(), "请打开网络", Toast.LENGTH_SHORT).show();
		}else{
			orderNumberSN=getIntent().getExtras().getString("orderNumberSN");
			sumPrice=getIntent().getExtras().getString("sumPrice");
		init();
		}
	}

	private void init() {
		zhifubaopay1 = (CheckBox) findViewById(R.id.zhifubaopay1);
		weixinpay1 = (CheckBox) findViewById(R.id.weixinpay1);
		querenzhifu = (Button) findViewById(R.id.querenzhifu);
		gobackyi = (ImageView) findViewById(R.id.gobackyi);
		gobackyi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		zhifubaopay1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
				// Unchecking the other box fires its listener, which sets flag to 0; flag is
				// assigned after that call so it ends at 1. Example: weixinpay1 is checked (flag
				// 2) and the user taps zhifubaopay1; weixinpay1's listener sets 0, then this line
				// sets 1.
				weixinpay1.setChecked(false);
					flag=1;
				}
				else{
					flag=0;
				}
			}
		});
		
		weixinpay1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
				// Same order as the other listener: the nested uncheck resets flag to 0 first,
				// then flag becomes 2.
				zhifubaopay1.setChecked(false);
					flag=2;
				}
				else{
					flag=0;
				}
			}
		});
		querenzhifu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flag 1 opens PayDemoActivity and flag 2 opens PayActivity, both with the order
				// SN and price; after starting either one this screen finishes.
				if (flag==0) {
					Toast.makeText(MyOrderSelectPayActivity.this, "请选择一种支付方式", Toast.LENGTH_SHORT).show();
				}else if(flag==1){
					Intent i =new  Intent(MyOrderSelectPayActivity.this,PayDemoActivity.class);
					i.putExtra("orderNumberSN", orderNumberSN);
					i.putExtra("sumPrice", sumPrice);
					startActivity(i);
					finish();	
				}else if(flag==2){
					Intent i =new  Intent(MyOrderSelectPayActivity.this,PayActivity.class);
					i.putExtra("orderNumberSN", orderNumberSN);
					i.putExtra("sumPrice", sumPrice);
					startActivity(i);
					finish();
				}
			}
		});
		
	}

}
