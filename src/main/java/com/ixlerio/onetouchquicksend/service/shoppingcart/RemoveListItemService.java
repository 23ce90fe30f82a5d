package com.ixlerio.onetouchquicksend.service.shoppingcart;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started beside the cart's "RemoveListItemAction" receiver. The screens send that broadcast
 * themselves, so this service does nothing when started.
 */
public class RemoveListItemService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
