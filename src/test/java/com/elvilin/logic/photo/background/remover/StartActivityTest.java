/*
 * Covers the launcher's outcomes through the start helper, which also checks each time that the
 * launcher finishes: a photo opens the editor, while a cancel or an undecodable file opens
 * nothing.
 */
package com.elvilin.logic.photo.background.remover;

import static com.elvilin.logic.photo.background.remover.MainActivityTest.BG;
import static com.elvilin.logic.photo.background.remover.MainActivityTest.assertColor;
import static com.elvilin.logic.photo.background.remover.MainActivityTest.imageFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	/** Launches the app and answers its gallery request; returns what the launcher started next. */
	private Intent start(int resultCode, File photo) {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent pick = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK + " image/*", pick.getAction() + " " + pick.getType());
		// A cancelled pick is answered with no data intent at all.
		shadowOf(start).receiveResult(pick, resultCode, photo == null ? null : new Intent().setData(Uri.fromFile(photo)));
		assertTrue(start.isFinishing());
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void pickedPhotoOpensTheEditorFittedIntoTheCanvasArea() throws Exception {
		Intent editor = start(Activity.RESULT_OK, imageFile("photo.png", 100, 200, Color.RED));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, editor).setup();
		View canvasView = main.get().findViewById(R.id.canvasView);
		// The height is 374 px: the 470 px display area less two 48 px bars, as the test assumes.
		Bitmap screen = Bitmap.createBitmap(320, 470 - 2 * 48, Bitmap.Config.ARGB_8888);
		canvasView.draw(new Canvas(screen));
		// A 100 x 200 photo fitted into 320 x 374 scales by min(3.2, 1.87) = 1.87 to about 187 x
		// 374 from the left edge. So x = 186 is photo, y = 373 is its bottom row, and x = 188 is
		// background.
		assertColor(Color.RED, screen.getPixel(186, 373));
		assertColor(BG, screen.getPixel(188, 10));
		main.destroy();
	}

	@Test
	public void cancelledOrUndecodablePickClosesTheApp() throws Exception {
		// null means nothing was started after the pick.
		assertNull(start(Activity.RESULT_CANCELED, null));
		File empty = new File(Environment.getExternalStorageDirectory(), "empty.jpg");
		empty.createNewFile();
		// A zero-byte file decodes to nothing, so only the toast follows.
		assertNull(start(Activity.RESULT_OK, empty));
		assertEquals("no image selected", ShadowToast.getTextOfLatestToast());
	}
}
