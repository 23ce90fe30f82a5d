package com.example.erer;

import android.os.Handler;
import android.os.Looper;

import com.ixlerio.onetouchquicksend.utils.net.baichuang.NetUtilsBaiChuan;

/**
 * A request to one server address. send posts the JSON body on a worker thread, the way every
 * request of the app posts it, and hands the answer's body to the callback on the main thread.
 */
public class BaseModel {
	private final String url;

	public BaseModel(String url) {
		this.url = url;
	}

	public void send(final String jsonBody, final IRequestCallBack callBack) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetUtilsBaiChuan net = NetUtilsBaiChuan.getInstance(null);
				final String result;
				synchronized (net) {
					net.askNetGetInfoPost(url, jsonBody);
					result = NetUtilsBaiChuan.getResult();
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onRequestBack(result);
					}
				});
			}
		}).start();
	}
}
