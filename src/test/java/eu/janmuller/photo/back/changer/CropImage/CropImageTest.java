/*
 * Opens the real crop screen on a two-coloured image with a 3:4 frame, then reads the file back to
 * see what Save or Cancel left in it. The image is written anew before each test because Save
 * overwrites it and the second test empties it.
 */
package eu.janmuller.photo.back.changer.CropImage;

import static com.elvilin.logic.photo.background.remover.MainActivityTest.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {
	private final File file = new File(Environment.getExternalStorageDirectory(), "backphoto.jpg");

	/** A 600 x 400 image, the left half green and the right half blue. */
	@Before
	public void writeImage() throws Exception {
		Bitmap image = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.GREEN);
		Canvas canvas = new Canvas(image);
		canvas.clipRect(300, 0, 600, 400);
		canvas.drawColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private CropImage open() {
		Intent intent = new Intent().putExtra("image-path", file.getPath()).putExtra("aspectX", 3).putExtra("aspectY", 4);
		return Robolectric.buildActivity(CropImage.class, intent).setup().get();
	}

	private void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void saveWritesTheDraggedFrameOverTheFile() {
		CropImage crop = open();
		// This goes from the content view to the root column and then to its first child, the
		// CropView.
		View cropView = ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
		// A 200 px drag to the left, measured from the DOWN point; the clamp stops the frame at
		// the image's left edge.
		cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 100, 0));
		click(crop, "Save");
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertEquals(file.getPath(), shadowOf(crop).getResultIntent().getStringExtra("image-path"));
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		// The largest 3:4 frame on 600 x 400 is 300 x 400 in image pixels, so after the drag the
		// saved crop is columns 0 to 300, the green half; the 2 px slack covers rounding through
		// the view scale.
		assertEquals(300, saved.getWidth(), 2);
		assertEquals(400, saved.getHeight(), 2);
		assertColor(Color.GREEN, saved.getPixel(10, 200));
		// x = 285 sits just inside the crop's right edge, next to the blue half, so a frame more
		// than 15 px off the left edge would show blue here.
		assertColor(Color.GREEN, saved.getPixel(285, 200));
	}

	@Test
	public void cancelOrAnUndecodableFileReturnsCanceled() throws Exception {
		CropImage crop = open();
		click(crop, "Cancel");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		assertTrue(crop.isFinishing());
		// Cancel leaves the file as it was written: still 600 px wide.
		assertEquals(600, BitmapFactory.decodeFile(file.getPath()).getWidth());
		// This truncates the file to zero bytes, so the next open cannot decode it.
		new FileOutputStream(file).close();
		crop = open();
		assertEquals("no image selected", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		assertTrue(crop.isFinishing());
	}
}
