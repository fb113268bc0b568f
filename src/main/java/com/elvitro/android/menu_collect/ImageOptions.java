package com.elvitro.android.menu_collect;

import android.graphics.Bitmap;

import menu_image.MenuImage;

/**
 * Thumbnail decoding for AddMenu's photo slots; the work is MenuImage's subsampled decode.
 */
public class ImageOptions {
	public Bitmap ImageOptions(String filePath, int reqWidth, int reqHeight) {
		return MenuImage.decodeSampledBitmapFromResource(filePath, reqWidth, reqHeight);
	}
}
