/*
 * Follows the same path as a launch on a device. The launcher's gallery request is answered with
 * the file, and the editor intent the launcher then started is used to build MainActivity. The
 * whole window, bars and buttons included, is then drawn into a PNG. The photo reaches the editor
 * through Constant, which the launcher sets, not through that intent.
 */
package com.elvilin.logic.photo.background.remover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app from its launcher under Robolectric, as the host would:
 * mvn test -Dtest=RunApp -Dphoto=path/to/photo.jpg
 * The gallery's answer is the given file; the editor's screen is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void run() throws Exception {
		File photo = new File(System.getProperty("photo", "")).getAbsoluteFile();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(start);
		Intent pick = shadow.getNextStartedActivity();
		System.out.println("Launcher asks the gallery: " + pick.getAction() + " " + pick.getType());
		System.out.println("Gallery answers: " + photo);
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// This is null when the photo did not decode, since the launcher then only shows a toast
		// and finishes.
		Intent editor = shadow.getNextStartedActivity();
		if (editor == null) {
			System.out.println("No editor opened; toast: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, editor).setup().get();
		View screen = main.getWindow().getDecorView();
		// The decor view's size comes from the layout pass that setup() ran.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, which under mvn is the project root, so
		// the file lands in target beside the build output.
		File out = new File("target/screen.png");
		FileOutputStream stream = new FileOutputStream(out);
		picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Editor opened: " + main.getClass().getSimpleName() + ", screen "
				+ picture.getWidth() + "x" + picture.getHeight() + " written to " + out.getAbsolutePath());
	}
}
