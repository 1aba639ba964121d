/*
 * Drives the editor under Robolectric with real touches and clicks, then checks the result by
 * drawing canvasView into a bitmap and reading its pixels. Each test starts from a 200 x 100 red
 * photo placed in Constant, the same handoff the launcher uses. The helpers end by idling the main
 * looper, so posted redraws have run before any pixel is read.
 */
package com.elvilin.logic.photo.background.remover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.elvilin.logic.photo.background.remover.constant.Constant;
import com.google.android.gms.ads.AdView;

import eu.janmuller.photo.back.changer.CropImage.CropImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * BG is the colour the tests expect wherever neither the photo nor a picked background covers
	 * the canvas area.
	 */
	public static final int RED = Color.RED, BG = 0xffcfd8dc, GREEN = 0xff00c000;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void launch() throws Exception {
		// The photo goes into Constant before setup(), which runs create, start and resume.
		Constant.setBitmap(BitmapFactory.decodeFile(imageFile("photo.png", 200, 100, RED).getPath()));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	@After
	public void leave() {
		// Tests that already destroyed the activity are skipped here, so each activity is
		// destroyed only once.
		if (!main.isDestroyed()) {
			controller.destroy();
		}
	}

	public static void assertColor(int expected, int actual) {
		// Checks the four 8-bit channels, where shifts 0 to 24 are blue, green, red and alpha,
		// each within 12, which absorbs filtering and JPEG rounding; the failure message is the
		// actual colour in hex.
		for (int shift = 0; shift < 32; shift += 8) {
			assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 12);
		}
	}

	public static File imageFile(String name, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** What the display shows of canvasView once the main thread has run. */
	private Bitmap frame() {
		// Running pending main-thread work first lets posted redraws land before the snapshot.
		shadowOf(Looper.getMainLooper()).idle();
		View canvasView = main.findViewById(R.id.canvasView);
		// 320 is the display width the assertions are written for; the height is whatever the
		// layout gave the view.
		Bitmap screen = Bitmap.createBitmap(320, canvasView.getHeight(), Bitmap.Config.ARGB_8888);
		canvasView.draw(new Canvas(screen));
		return screen;
	}

	/** A finger from (fromX, y) to (toX, y) on the DrawView, with a frame after each event. */
	private Bitmap stroke(int fromX, int toX, int y) {
		android.view.ViewGroup canvasView = main.findViewById(R.id.canvasView);
		View drawView = canvasView.getChildAt(canvasView.getChildCount() - 1);
		// A single MOVE goes straight from fromX to toX, then UP at the same point, all on row y.
		int[][] events = {{MotionEvent.ACTION_DOWN, fromX}, {MotionEvent.ACTION_MOVE, toX}, {MotionEvent.ACTION_UP, toX}};
		for (int[] event : events) {
			drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], event[1], y, 0));
			frame();
		}
		return frame();
	}

	private Bitmap click(int id) {
		main.findViewById(id).performClick();
		return frame();
	}

	/** Background button: the gallery answers with the file, and the real crop screen saves. */
	private void pickBackground(File picked) {
		click(R.id.bgBtn);
		ShadowActivity shadow = shadowOf(main);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK + " image/*", pick.getAction() + " " + pick.getType());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		// With integer arithmetic, 3 * 4 / 4 = 3, so this accepts a 3:4 request or any multiple of
		// it.
		assertEquals(3, crop.getIntExtra("aspectX", 0) * 4 / crop.getIntExtra("aspectY", 0));
		// The crop screen is built from the request intent itself. For an undecodable file it
		// finishes in onCreate without buttons, so no Save is found and its RESULT_CANCELED is
		// passed back unchanged.
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		ArrayList<View> save = new ArrayList<View>();
		cropImage.getWindow().getDecorView().findViewsWithText(save, "Save", View.FIND_VIEWS_WITH_TEXT);
		if (!save.isEmpty()) {
			save.get(0).performClick();
		}
		// Hands the crop screen's result to the editor as the system would on return.
		shadow.receiveResult(crop, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
	}

	@Test
	public void eraseClearsARoundStrokeAboveTheFinger() {
		// The finger runs along y = 200, yet the test expects the clearing at y = 100: BG at rows
		// 100 and 71 and red at 60 and 140, so the default stroke reaches between 29 and 40 px
		// from its line.
		Bitmap screen = stroke(50, 150, 200);
		assertColor(BG, screen.getPixel(100, 100));
		assertColor(BG, screen.getPixel(100, 71));
		assertColor(RED, screen.getPixel(100, 60));
		assertColor(RED, screen.getPixel(100, 140));
		assertColor(Color.BLUE, screen.getPixel(150, 200));
	}

	@Test
	public void toolsButtonShowsAndHidesTheSeekBars() {
		ImageView imgbtn = main.findViewById(R.id.imgbtn);
		View seekBarView = main.findViewById(R.id.seekBarView);
		assertEquals(View.GONE, seekBarView.getVisibility());
		click(R.id.imgbtn);
		assertEquals(View.VISIBLE, seekBarView.getVisibility());
		assertEquals(R.drawable.bar_button, shadowOf(imgbtn.getDrawable()).getCreatedFromResId());
		click(R.id.imgbtn);
		assertEquals(View.GONE, seekBarView.getVisibility());
		assertEquals(R.drawable.bar_button_press, shadowOf(imgbtn.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void cursorDistanceMovesTheErasePoint() {
		((SeekBar) main.findViewById(R.id.seekCursorDistance)).setProgress(50);
		// The test expects that, with progress 50, a finger at y = 150 clears y = 100, an offset
		// of 50 px instead of the default 100.
		Bitmap screen = stroke(50, 150, 150);
		assertColor(BG, screen.getPixel(100, 100));
		assertColor(RED, screen.getPixel(100, 50));
	}

	@Test
	public void strokeSizeSetsTheWidthOfLaterStrokes() {
		((SeekBar) main.findViewById(R.id.seekCursorStroke)).setProgress(5);
		// Progress 5 leaves y = 110 red, only 10 px from the line, where the default width clears
		// at least 29 px.
		Bitmap screen = stroke(50, 150, 200);
		assertColor(BG, screen.getPixel(100, 100));
		assertColor(RED, screen.getPixel(100, 110));
	}

	@Test
	public void undoTakesBackWholeStrokesOneAtATime() {
		// With the default 100 px offset, these two strokes clear rows 40 and 130.
		stroke(50, 150, 140);
		stroke(50, 150, 230);
		click(R.id.undoBtn);
		Bitmap screen = frame(); // the rebuilt view draws again for its postInvalidate
		assertColor(BG, screen.getPixel(100, 40));
		assertColor(RED, screen.getPixel(100, 130));
		click(R.id.undoBtn);
		assertColor(RED, frame().getPixel(100, 40));
	}

	@Test
	public void redoBringsBackUndoneStrokesInOrder() {
		stroke(50, 150, 140);
		stroke(50, 150, 230);
		click(R.id.undoBtn);
		click(R.id.undoBtn);
		click(R.id.redoBtn);
		Bitmap screen = frame();
		assertColor(BG, screen.getPixel(100, 40));
		assertColor(RED, screen.getPixel(100, 130));
		click(R.id.redoBtn);
		assertColor(BG, frame().getPixel(100, 130));
	}

	@Test
	public void resetCancelKeepsAndYesGivesAFreshMaskAndTheDefaultBackground() throws Exception {
		// Picking green first makes the reset visible: erased pixels show green until Yes restores
		// the default background.
		pickBackground(imageFile("green.png", 300, 400, GREEN));
		stroke(50, 150, 200);
		click(R.id.resetBtn);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertColor(GREEN, frame().getPixel(100, 100));
		click(R.id.resetBtn);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Bitmap screen = frame();
		// The 200 x 100 photo at 320 px wide is 160 px tall, so y = 100 is on the photo and y =
		// 300 is below it.
		assertColor(RED, screen.getPixel(100, 100));
		assertColor(BG, screen.getPixel(100, 300));
		assertTrue(DrawView.paths.isEmpty());
	}

	@Test
	public void backgroundIsCroppedAndShownBehindTheMaskUnlessUndecodable() throws Exception {
		File empty = new File(Environment.getExternalStorageDirectory(), "empty.jpg");
		empty.createNewFile();
		// A zero-byte file cannot be decoded, so the expected result is the toast and no
		// background image.
		pickBackground(empty);
		assertEquals("no image selected", ShadowToast.getTextOfLatestToast());
		assertNull(((ImageView) main.findViewById(R.id.canvasImageView)).getDrawable());
		pickBackground(imageFile("green.png", 300, 400, GREEN));
		Bitmap screen = stroke(50, 150, 200);
		assertColor(GREEN, screen.getPixel(100, 100));
		// The background is expected to fill the canvas area beyond the photo as well, and y = 20
		// lies outside the stroke around y = 100.
		assertColor(GREEN, screen.getPixel(300, 300));
		assertColor(RED, screen.getPixel(100, 20));
	}

	private static int count(File folder) {
		String[] names = new File(folder, "pictures/MyBackGround").list();
		return names == null ? 0 : names.length;
	}

	@Test
	public void saveWritesTheCanvasAsJpegOnTheCardAndNothingWithoutAChange() throws Exception {
		// Mounted storage makes the editor write under its extStorageDirectory, a private static
		// field that is read here by reflection.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		java.lang.reflect.Field field = MainActivity.class.getDeclaredField("extStorageDirectory");
		field.setAccessible(true);
		File card = new File((String) field.get(null));
		stroke(50, 150, 200);
		click(R.id.saveBtn);
		assertEquals("Successfully saved", ShadowToast.getTextOfLatestToast());
		File[] saved = new File(card, "pictures/MyBackGround").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{4}\\w{3}\\d{7,8}\\.JPEG"));
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(320, jpeg.getWidth());
		assertColor(BG, jpeg.getPixel(100, 100));
		assertColor(RED, jpeg.getPixel(100, 20));
		// A second save with no new stroke must not add a file.
		click(R.id.saveBtn);
		assertEquals(1, count(card));
	}

	@Test
	public void saveWithoutACardGoesToTheFilesDir() {
		stroke(50, 150, 200);
		click(R.id.saveBtn);
		assertEquals(1, count(main.getFilesDir()));
	}

	@Test
	public void bannerGoesIntoAdlayoutOnlyWithANetwork() throws Exception {
		android.widget.LinearLayout adLayout = main.findViewById(R.id.adlayout);
		assertEquals(View.VISIBLE, adLayout.getVisibility());
		assertTrue(adLayout.getChildAt(0) instanceof AdView);
		// The first activity is destroyed before relaunching; launch() builds a fresh one, which
		// sees no active network.
		controller.destroy();
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch();
		adLayout = main.findViewById(R.id.adlayout);
		assertEquals(View.INVISIBLE, adLayout.getVisibility());
		assertEquals(0, adLayout.getChildCount());
	}

	@Test
	public void leavingTheEditorForgetsTheStrokes() {
		stroke(50, 150, 200);
		controller.destroy();
		// paths and undonePaths are static, so they outlive the activity unless destroy clears
		// them.
		assertTrue(DrawView.paths.isEmpty() && DrawView.undonePaths.isEmpty());
	}
}
