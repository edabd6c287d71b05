/*
 * Creating an instance asks the Universal Image Loader singleton to load the URL into the view.
 * The loader must be initialized first.
 */
package com.app.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 把网络图片加载到ImageView
 */
public class ImageLoadUtils {

	public ImageLoadUtils(Context context, String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}
}
