/*
 * Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils), which no registry serves. Only the
 * members the app calls; the loading itself is handed on to Universal-Image-Loader, which App sets
 * up with its own memory and disk cache, so the cache folder given here is not used.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtils {

	private int loadingImage;

	/**
	 * The disk cache path is ignored in this stub, unlike xUtils, which caches there.
	 */
	public BitmapUtils(Context context, String diskCachePath) {
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		if (loadingImage == 0) {
			ImageLoader.getInstance().displayImage(uri, (ImageView) container);
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage)
				.showImageForEmptyUri(loadingImage)
				.showImageOnFail(loadingImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(uri, (ImageView) container, options);
	}
}
