package com.ixlerio.onetouchquicksend.utils.image;

import com.ixlerio.onetouchquicksend.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The app's one image loader and the options its goods and banner pictures use: the placeholder
 * shows while a picture loads and when it fails.
 */
public class Image {
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.no_img_tip)
			.showImageForEmptyUri(R.drawable.no_img_tip)
			.showImageOnFail(R.drawable.no_img_tip)
			.cacheInMemory(true)
			.build();
}
