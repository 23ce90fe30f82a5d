package com.ixlerio.onetouchquicksend.utils.image;

import com.ixlerio.onetouchquicksend.utils.tools.ImgDealTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The app's one image loader and the options its goods and banner pictures use, the same as for
 * every picture fetched from the server.
 */
public class Image {
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	public static DisplayImageOptions options = ImgDealTool.getInterNetImg();
}
