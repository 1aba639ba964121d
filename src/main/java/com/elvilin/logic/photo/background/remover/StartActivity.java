/*
 * The gallery is asked only on a fresh start, so a recreated activity does not pick twice; the
 * chosen content is decoded in memory, and every outcome, including cancel and a failed decode,
 * reaches finish(), so this screen never stays behind the editor.
 */
package com.elvilin.logic.photo.background.remover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.elvilin.logic.photo.background.remover.constant.Constant;

import java.io.InputStream;

/**
 * Launcher: asks the gallery for the photo to edit, hands it to Constant and opens MainActivity.
 */
public class StartActivity extends Activity {
	public static final int REQUEST_CODE_PHOTO = 0x1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, REQUEST_CODE_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			Bitmap photo = null;
			// Any exception from opening or decoding leaves photo null, so it ends in the same
			// toast as a file that decodes to nothing.
			try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
				photo = BitmapFactory.decodeStream(inputStream);
			} catch (Exception e) {
			}
			if (photo == null) {
				Toast.makeText(getApplicationContext(), "no image selected",
						Toast.LENGTH_LONG).show();
			} else {
				Constant.setBitmap(photo);
				startActivity(new Intent(this, MainActivity.class));
			}
		}
		finish();
	}
}
