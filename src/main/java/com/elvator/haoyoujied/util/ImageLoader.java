package com.elvator.haoyoujied.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows pictures by url in the big-picture views (the picture switcher, the picture flow): the
 * picture comes through the app's loader and its caches; the view keeps what it shows until then.
 */
public class ImageLoader {
	private final Context context;
	private final AsyncImageLoader2 loader = com.elvator.haoyoujie.control.ImageLoader.loader;

	public ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public void DisplayImage(final String url, Activity activity, ImageView imageView) {
		imageView.setTag(url);
		Bitmap b = loader.loadBitmap(context, url, imageView, new AsyncImageLoader2.ImageCallback() {
			public void imageLoaded(Bitmap bitmap, ImageView view, String imageUrl) {
				// the view may show another url by now
				if (bitmap != null && imageUrl.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}
		});
		if (b != null) {
			imageView.setImageBitmap(b);
		}
	}

	/** Forgets the pictures in memory and on the phone. */
	public void clearCache() {
		loader.clearCache();
		new FileCache(context).clear();
	}
}
