// Stand-in for the Alipay SDK (billing; not served by any registry). It always answers that the
// payment did not go through.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={4000};memo={支付未完成};result={}";
	}
}
