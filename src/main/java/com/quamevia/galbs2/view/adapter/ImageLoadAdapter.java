/*
 * Abstract base for list adapters that show images through Universal Image Loader. It gives
 * subclasses the shared loader instance and a listener that fades an image in the first time its
 * uri is displayed. It also sets a fastMode flag, read from the "speed" preference in the app's
 * init config preferences, which defaults to false.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.commons.AppConstants;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class ImageLoadAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadingListener = new FadeInListener();
	protected boolean fastMode = false;

	protected Context context;

	public ImageLoadAdapter(Context context) {
		super();
		this.context = context;
		SharedPreferences sp = context.getSharedPreferences(
				AppConstants.initConfig, Context.MODE_PRIVATE);
		fastMode = sp.getBoolean("speed", false);
	}

	// Fades an image in only the first time its uri is displayed
	private static class FadeInListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

		/**
		 * Static, so every adapter shares it: a uri already faded in anywhere appears without
		 * animation later. contains is a linear search.
		 */
		static final List<String> shownUrls = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Failed loads with a null bitmap are skipped; the fade lasts 500 ms.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !shownUrls.contains(imageUri);
				if (firstDisplay) {
					com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 500);
					shownUrls.add(imageUri);
				}
			}
		}
	}
}
