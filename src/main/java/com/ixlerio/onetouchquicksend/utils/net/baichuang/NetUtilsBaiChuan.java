package com.ixlerio.onetouchquicksend.utils.net.baichuang;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts to the shop server and keeps the answer for the caller: the HTTP status in code and the
 * body in result. The call blocks until the whole answer is read, so callers read the two fields
 * on the next line. The JSON text goes as the form field jsondata, as the app's other requests
 * send it; a null content sends no field. A failed call leaves code -1 and result "".
 */
public class NetUtilsBaiChuan {
	public static int code = -1;
	public static String result = "";
	private static NetUtilsBaiChuan netUtilsBaiChuan;

	public static synchronized NetUtilsBaiChuan getInstance(Context context) {
		if (netUtilsBaiChuan == null) {
			netUtilsBaiChuan = new NetUtilsBaiChuan();
		}
		return netUtilsBaiChuan;
	}

	public synchronized void askNetGetInfoPost(String url, String content) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			String body = content == null ? "" : "jsondata=" + URLEncoder.encode(content, "UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String text = "";
			if (in != null) {
				try (InputStream stream = in; ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
					byte[] buffer = new byte[4096];
					for (int n; (n = stream.read(buffer)) > 0;) {
						bytes.write(buffer, 0, n);
					}
					text = bytes.toString("UTF-8");
				}
			}
			code = status;
			result = text;
		} catch (IOException e) {
			e.printStackTrace();
			code = -1;
			result = "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static Integer getCode() {
		return code;
	}

	public static String getResult() {
		return result;
	}
}
