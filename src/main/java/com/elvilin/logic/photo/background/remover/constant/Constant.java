package com.elvilin.logic.photo.background.remover.constant;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elvilin.logic.photo.background.remover.ScalingUtilities;

/**
 * Holds the photo being edited. It is never erased itself: each mask is a scaled copy of it.
 */
public class Constant {
	private static Bitmap bitmap;

	public static Bitmap getBitmap() {
		return bitmap;
	}

	public static void setBitmap(Bitmap photo) {
		bitmap = photo;
	}

	/**
	 * Returns a new mutable ARGB_8888 bitmap. FIT keeps the aspect ratio and fits the whole source
	 * inside dstWidth x dstHeight; CROP fills dstWidth x dstHeight and cuts the overflow evenly.
	 */
	public static Bitmap createScaledBitmap(Bitmap src,
			ScalingUtilities.ScalingLogic scalingLogic, int dstWidth, int dstHeight) {
		Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
		float srcAspect = (float) src.getWidth() / src.getHeight();
		float dstAspect = (float) dstWidth / dstHeight;
		if (scalingLogic == ScalingUtilities.ScalingLogic.CROP) {
			if (srcAspect > dstAspect) {
				int width = Math.round(src.getHeight() * dstAspect);
				srcRect.left = (src.getWidth() - width) / 2;
				srcRect.right = srcRect.left + width;
			} else {
				int height = Math.round(src.getWidth() / dstAspect);
				srcRect.top = (src.getHeight() - height) / 2;
				srcRect.bottom = srcRect.top + height;
			}
		} else if (srcAspect > dstAspect) {
			dstHeight = Math.max(1, Math.round(dstWidth / srcAspect));
		} else {
			dstWidth = Math.max(1, Math.round(dstHeight * srcAspect));
		}
		Bitmap scaled = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		new Canvas(scaled).drawBitmap(src, srcRect, new Rect(0, 0, dstWidth, dstHeight),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaled;
	}
}
