package com.ixlerio.onetouchquicksend.service.shoppingcart.usecoupons;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started beside the "UsedCouponsFinshedAction" receivers. The screens send that broadcast
 * themselves, so this service does nothing when started.
 */
public class UsedCouponsFinishedService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
