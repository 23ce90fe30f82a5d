package com.ixlerio.onetouchquicksend.service.home.sales;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started beside the "CatJumpAction" receiver that switches MainActivity to the cart tab. The
 * screens send that broadcast themselves, so this service does nothing when started.
 */
public class CatJumpBraodCastService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
