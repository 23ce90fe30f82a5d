package com.ixlerio.onetouchquicksend.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fades a picture in the first time its address is shown; later displays of it appear at once.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
	static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

	public AnimateFirstDisplayListener(Context context) {
		super();
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && displayedImages.add(imageUri)) {
			FadeInBitmapDisplayer.animate((ImageView) view, 500);
		}
	}
}
