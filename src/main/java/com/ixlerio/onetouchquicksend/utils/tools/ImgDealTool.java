package com.ixlerio.onetouchquicksend.utils.tools;

import com.ixlerio.onetouchquicksend.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for pictures fetched from the server: the placeholder shows until the picture
 * arrives or when it cannot be had, and pictures stay in the memory and disk caches.
 */
public class ImgDealTool {

	public static DisplayImageOptions getInterNetImg() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_img_tip)
				.showImageForEmptyUri(R.drawable.no_img_tip)
				.showImageOnFail(R.drawable.no_img_tip)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
