/*
 * Checks that CROP keeps exactly the centred square when a wide source, and then a tall one, is
 * scaled into a square box.
 */
package com.elvilin.logic.photo.background.remover;

import static com.elvilin.logic.photo.background.remover.MainActivityTest.assertColor;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.elvilin.logic.photo.background.remover.constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstantTest {
	@Test
	public void cropFillsTheBoxCuttingTheOverflowEvenly() {
		for (int[] size : new int[][] {{200, 100}, {100, 200}}) {
			// Green, with a red square in the middle as wide as the short side.
			Bitmap src = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
			src.eraseColor(Color.GREEN);
			Canvas canvas = new Canvas(src);
			canvas.clipRect((size[0] - 100) / 2, (size[1] - 100) / 2, (size[0] + 100) / 2, (size[1] + 100) / 2);
			canvas.drawColor(Color.RED);
			Bitmap cropped = Constant.createScaledBitmap(src, ScalingUtilities.ScalingLogic.CROP, 50, 50);
			assertEquals(50, cropped.getWidth());
			assertEquals(50, cropped.getHeight());
			// For 200 x 100 into 50 x 50: srcAspect 2 > dstAspect 1, so width = 100 and left = 50,
			// which keeps source columns 50 to 150, the red square; a green corner would mean an
			// uneven or wrong cut.
			assertColor(Color.RED, cropped.getPixel(0, 0));
			assertColor(Color.RED, cropped.getPixel(49, 49));
		}
	}
}
