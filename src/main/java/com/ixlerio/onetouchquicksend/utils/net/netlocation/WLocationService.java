package com.ixlerio.onetouchquicksend.utils.net.netlocation;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

/**
 * Reads the GPS position once and broadcasts it as "WLocationAction" with the extras WLocation
 * (text), latitude and longitude (doubles). Without a last known fix it waits for the first one.
 */
public class WLocationService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null) {
			sendLocation(last);
		} else {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					manager.removeUpdates(this);
					sendLocation(location);
				}
			});
		}
		return START_NOT_STICKY;
	}

	private void sendLocation(Location location) {
		Intent intent = new Intent("WLocationAction");
		intent.putExtra("WLocation", location.getLatitude() + "," + location.getLongitude());
		intent.putExtra("latitude", location.getLatitude());
		intent.putExtra("longitude", location.getLongitude());
		sendBroadcast(intent);
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
