/*
 * Two static checks, each asking its system service afresh on every call.
 */
package com.ixlerio.onetouchquicksend.utils.net;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether a network is connected and whether the GPS provider is on.
 */
public class NetConnectUtils {

	public static boolean checkNetConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network counts as not connected, and so does one that is still connecting.
		return info != null && info.isConnected();
	}

	public static boolean isGpsEnable(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked, not network location.
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
