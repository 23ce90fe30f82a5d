package com.ixlerio.onetouchquicksend;

import android.os.Environment;

/**
 * <pre>
 * desc   : app 常用数值: Urls、Dirs，Numbers
 * </pre>
 */
public class ConstNumbers {

	/**
	 * <pre>
	 * desc   ：文件夹Dir地址
	 */
	public static class Dir {
		
		// 获取 sd 存储路径
		public static String image_path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() +
				// 指定文件所在的位置---
				"/OneTouchQuickSend";

		
		/**
		 * Derived from image_path once, when the class loads. Later changes to image_path do not
		 * reach these two paths.
		 */
		public static final String image_cache_path = image_path + "/cache";
		public static final String camera_image_cache = image_path + "/camera";
		
	}

	/**
	 * <pre>
	 * desc   ：接口Url地址
	 */
	public static class Urls {

		/**
		 * Every request URL is this base plus a path, e.g. "/User/Index/getAdd"; image_address
		 * only adds the trailing slash.
		 */
		public static final String ip_address = "http://api.shop.example";
		public static final String image_address = ip_address + "/";

		/**
		 * 支付回调URL地址
		 */
		public static final String WEIPAY_CALLBACK = "api.shop.example/index.php/User/Notify/WeixNotify";

	}


	public static class ClientResult {

	}

}
