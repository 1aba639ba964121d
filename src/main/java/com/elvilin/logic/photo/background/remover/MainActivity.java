/*
 * Hosts the erase screen: a DrawView inside canvasView, built on a mask from Constant scaled to
 * fit the screen area left by the header bars. Undo and redo move entries between DrawView's
 * static lists and then rebuild the view so the remaining strokes are replayed. Reset asks for
 * confirmation first. The background button copies a gallery image into mFileTemp, crops it with
 * CropImage and shows the result in canvasImageView. Save writes canvasView's drawing cache as a
 * JPEG, but only while hasUnsavedChanges is set. Banner and interstitial ads are loaded in
 * onCreate.
 */
package com.elvilin.logic.photo.background.remover;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elvilin.logic.photo.background.remover.constant.Constant;

import eu.janmuller.photo.back.changer.CropImage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainActivity extends Activity implements View.OnClickListener {

	private ImageView undoBtn, redoBtn, resetBtn, bgBtn, saveBtn,
			canvasImageView;
	private RelativeLayout canvasView;
	private DrawView drawView;
	private int screenWidth, screenHeight;
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	public static final String TEMP_PHOTO_FILE_NAME = "backphoto.jpg";
	/**
	 * Temporary copy of the picked image, written from the gallery result, handed to CropImage and
	 * decoded after the crop.
	 */
	private File mFileTemp;
	private SeekBar seekCursorDistance, seekCursorStroke;
	private Uri imageUri;
	private int LIBRARY_PIC_REQUEST = 2;
	private int PIC_CROP = 3;
	ImageView imgbtn;
	RelativeLayout seekBarView;
	Boolean imgOpen = false;
	int cursorDistance = 0;
	private InterstitialAd interstitialAd;
	private static String newFolder = "/pictures/MyBackGround";
	private static String extStorageDirectory = Environment
			.getExternalStorageDirectory().toString();
	/**
	 * Static and true at start, so the first save writes even before any edit.
	 */
	public static Boolean hasUnsavedChanges = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_m);

		String state = Environment.getExternalStorageState();
		// The temp file goes to the external storage root when it is mounted, otherwise to the
		// app's private files directory.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}

		seekBarView = findViewById(R.id.seekBarView);
		imgbtn = findViewById(R.id.imgbtn);
		imgbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// imgOpen records whether the seek bar panel is shown; each click flips it and
				// swaps the button icon.
				if (imgOpen) {
					imgOpen = false;
					seekBarView.setVisibility(View.GONE);
					imgbtn.setImageResource(R.drawable.bar_button_press);

				} else {
					imgOpen = true;
					imgbtn.setImageResource(R.drawable.bar_button);
					seekBarView.setVisibility(View.VISIBLE);
				}

			}
		});
		undoBtn = findViewById(R.id.undoBtn);
		redoBtn = findViewById(R.id.redoBtn);
		resetBtn = findViewById(R.id.resetBtn);
		bgBtn = findViewById(R.id.bgBtn);
		saveBtn = findViewById(R.id.saveBtn);
		seekCursorDistance = findViewById(R.id.seekCursorDistance);
		seekCursorStroke = findViewById(R.id.seekCursorStroke);
		canvasView = findViewById(R.id.canvasView);
		canvasImageView = findViewById(R.id.canvasImageView);

		Bitmap downBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.header_bar);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		// Leaves room for twice the header bar image height; a 1920 px tall display with a 120 px
		// bar gives 1680 px for the mask.
		screenHeight = displayMetrics.heightPixels - (downBitmap.getHeight()*2);
		Bitmap mMaskBitmap = Constant.getBitmap();
		// Set bitmap size acording imageview
		mMaskBitmap = Constant.createScaledBitmap(mMaskBitmap,
				ScalingUtilities.ScalingLogic.FIT, screenWidth,
				screenHeight);
		drawView = new DrawView(getApplicationContext(), mMaskBitmap);
		canvasView.addView(drawView);

		undoBtn.setOnClickListener(this);
		redoBtn.setOnClickListener(this);
		resetBtn.setOnClickListener(this);
		bgBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);

		seekCursorDistance
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						cursorDistance = progress;
						// Progress is used directly as the pixel offset, so progress 50 erases 50
						// px above the finger.
						drawView.onCursorDistance(cursorDistance);

					}
				});
		seekCursorStroke
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						 // Progress is taken as the reveal radius, so progress 20 gives a 40 px
						 // stroke from the next touch start on.
						 drawView.onStrokeWidth((progress));
					}
				});
		// Admob
		LinearLayout adLayout = findViewById(R.id.adlayout);
		// The banner is created and loaded only when an active network exists; otherwise its
		// layout is made invisible but still takes its space.
		if (isNetworkConnected()) {
			adLayout.setVisibility(View.VISIBLE);
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getString(R.string.adMobId));
			adLayout.addView(adView);
			adView.loadAd(new AdRequest.Builder().build());
		} else {
			adLayout.setVisibility(View.INVISIBLE);
		}
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.adMobInter));

		requestNewInterstitial();

		// Reloading after each close keeps an ad ready for the next show from the background or
		// save button.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		interstitialAd.loadAd(adRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {

		switch (requestCode) {

		// PERFORM LIBRARY PIC CROP
		case REQUEST_CODE_GALLERY:

			// A null intent ends handling here, before the super call at the end.
			if (imageReturnedIntent != null) {
				try {

					// The picked content is copied into mFileTemp because CropImage is given a
					// file path. On a failure cropping is skipped and the error is shown.
					try (InputStream inputStream = getContentResolver()
							.openInputStream(imageReturnedIntent.getData());
							FileOutputStream fileOutputStream = new FileOutputStream(
									mFileTemp)) {
						copyStream(inputStream, fileOutputStream);
					}
					// The crop starts only after both streams are closed, so CropImage is given a
					// fully written file.
					startCropImage();

				} catch (Exception e) {
					Toast.makeText(this, e.toString() + "Error", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				return;
			}

			break;
		case REQUEST_CODE_CROP_IMAGE:

			String path = null;
			Bitmap mBitmap = null;
			if (imageReturnedIntent != null) {
				path = imageReturnedIntent.getStringExtra("image-path");
			}
			// Without the image-path extra the crop result is ignored; with it, the image is read
			// back from mFileTemp rather than from that path.
			if (path == null) {
				return;
			}
			// decodeFile gives null for a missing or undecodable file, which leads to the toast
			// below.
			mBitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
			if (mBitmap != null) {
				canvasImageView.setBackgroundDrawable(null);
				canvasImageView.setImageBitmap(mBitmap);

			} else {
				Toast.makeText(getApplicationContext(), "no image selected",
						Toast.LENGTH_LONG).show();
			}
			break;

		}

		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the bytes read so the last
	 * partial chunk is not padded; the caller owns and closes both streams.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {

		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Any active network info counts as connected; its connected state is not checked.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// There are no active networks.
			return false;
		} else
			return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.undoBtn:
			if (DrawView.paths.size() > 0) {
				hasUnsavedChanges = true;
				// Entries arrive in pairs from DrawView, a null placeholder and then the finished
				// path. With an odd count such as 3, (3-1)%2 is 0 and two entries move to
				// undonePaths; with an even count such as 4, only the last one moves.
				if (((DrawView.paths.size() - 1) % 2) == 0) {
					DrawView.undonePaths.add(DrawView.paths.remove(DrawView.paths
							.size() - 1));
					if (DrawView.paths.size() > 0) {
						DrawView.undonePaths.add(DrawView.paths.remove(DrawView.paths
								.size() - 1));
					}
				} else {
					DrawView.undonePaths.add(DrawView.paths.remove(DrawView.paths
							.size() - 1));
				}
				// Pixels already cleared from the old mask cannot be restored, so the view is
				// replaced by one built on a mask fetched and scaled again, whose onDraw replays
				// only the paths left in the list.
				canvasView.removeView(drawView);
				Bitmap mMaskBitmap = Constant.getBitmap();
				mMaskBitmap = Constant.createScaledBitmap(mMaskBitmap,
						ScalingUtilities.ScalingLogic.FIT,
						screenWidth, screenHeight);
				drawView = new DrawView(this, mMaskBitmap);
				canvasView.addView(drawView);
				drawView.postInvalidate();
			}
			break;
		case R.id.redoBtn:
			if (DrawView.undonePaths.size() > 0) {
				hasUnsavedChanges = true;
				// Mirrors undo using the size of undonePaths: with 3 undone entries two move back
				// to paths, with 4 only one does.
				if (((DrawView.undonePaths.size() - 1) % 2) == 0) {
					DrawView.paths.add(DrawView.undonePaths
							.remove(DrawView.undonePaths.size() - 1));
					if (DrawView.undonePaths.size() > 0) {
						DrawView.paths.add(DrawView.undonePaths
								.remove(DrawView.undonePaths.size() - 1));
					}
				} else {
					DrawView.paths.add(DrawView.undonePaths
							.remove(DrawView.undonePaths.size() - 1));
				}
				canvasView.removeView(drawView);
				Bitmap mMaskBitmap = Constant.getBitmap();
				mMaskBitmap = Constant.createScaledBitmap(mMaskBitmap,
						ScalingUtilities.ScalingLogic.FIT,
						screenWidth, screenHeight);
				drawView = new DrawView(this, mMaskBitmap);
				canvasView.addView(drawView);
				drawView.postInvalidate();
			}
			break;

		case R.id.resetBtn:

			resetPopup();
			// Set as soon as the dialog opens, whether or not the reset is confirmed.
			hasUnsavedChanges = true;
			break;
		case R.id.bgBtn:
			// The interstitial shows only if already loaded, and the gallery opens in either case.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
			openGallery();

			break;
		case R.id.saveBtn:
			if (interstitialAd.isLoaded()) {

				interstitialAd.show();

			}

			// Any edit sets hasUnsavedChanges and a successful save clears it, so saving again
			// without changes writes nothing.
			if (hasUnsavedChanges) {
				try {
					saveImage();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}

			break;
		}
	}

	private void openGallery() {

		// Asks for any image type; the pick comes back to onActivityResult as
		// REQUEST_CODE_GALLERY.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	private void startCropImage() {

		Intent intent = new Intent(this, CropImage.class);
		// CropImage gets mFileTemp's path, and the REQUEST_CODE_CROP_IMAGE branch later decodes
		// that same file; aspectX and aspectY ask for a 3:4 frame.
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);

		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 4);

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * PIC_CROP has the same value 3 as REQUEST_CODE_CROP_IMAGE, so a result from this request
	 * would reach the CropImage branch of onActivityResult.
	 */
	private void performCrop() {
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		// indicate image type and Uri
		cropIntent.setDataAndType(imageUri, "image/*");
		// set crop properties
		cropIntent.putExtra("crop", "true");
		// indicate aspect of desired crop
		cropIntent.putExtra("aspectX", 0);
		cropIntent.putExtra("aspectY", 0);
		// indicate output X and Y
		cropIntent.putExtra("outputX", 256);
		cropIntent.putExtra("outputY", 256);
		// retrieve data on return
		cropIntent.putExtra("return-data", true);
		// start the activity - we handle returning in onActivityResult
		startActivityForResult(cropIntent, PIC_CROP);
	}

	private boolean isSdPresent() {

		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	private void saveImage() throws IOException {
		String _location = null;
		if (isSdPresent()) {

			// Saves go to pictures/MyBackGround under external storage when it is mounted,
			// otherwise to the same relative folder under the app files directory.
			File folder = new File(extStorageDirectory + newFolder);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			_location = extStorageDirectory + newFolder;

		} else {
			try {
				File myNewFolder = new File(getFilesDir() + newFolder);
				if (!myNewFolder.exists()) {
					myNewFolder.mkdirs();
				}
			} catch (Exception e) {
				Toast.makeText(this, "Desire folder in sd card not found",
						Toast.LENGTH_LONG).show();

				e.printStackTrace();
			}
			_location = getFilesDir() + newFolder;
		}
		Calendar currentDate = Calendar.getInstance();
		// Names files by the current time to the second; the single H leaves the hour without zero
		// padding.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMMddHmmss");
		String dateNow = formatter.format(currentDate.getTime());
		File file = new File(_location + "/" + dateNow + ".JPEG");
		try (FileOutputStream fos = new FileOutputStream(file)) {

			// The drawing cache is enabled only for this capture and turned off again once
			// createBitmap has read it.
			canvasView.setDrawingCacheEnabled(true);
			Bitmap bitmap_save = Bitmap.createBitmap(canvasView
					.getDrawingCache());
			canvasView.setDrawingCacheEnabled(false);
			bitmap_save.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			// Cleared only after the JPEG is written at quality 100; a FileNotFoundException
			// leaves it set and shows a toast, while other IOExceptions go up to onClick.
			hasUnsavedChanges = false;
			Toast.makeText(this, "Successfully saved", Toast.LENGTH_LONG).show();
		} catch (FileNotFoundException e) {
			Toast.makeText(this, e.toString() + "Error", Toast.LENGTH_LONG)
					.show();
		}

	}

	private void resetPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Reset Option!");
		builder.setMessage("Are You sure to reset all changing ?");

		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// The view is rebuilt on a newly fetched mask and the picked image is
						// cleared; resetView then empties the shared lists within this same
						// handler, before the new view is drawn, so no old stroke is replayed.
						canvasView.removeView(drawView);
						canvasImageView.setImageDrawable(null);
						Bitmap mMaskBitmap = Constant.getBitmap();
						mMaskBitmap = Constant.createScaledBitmap(mMaskBitmap,
								ScalingUtilities.ScalingLogic.FIT,
								screenWidth, screenHeight);
						drawView = new DrawView(getApplicationContext(),
								mMaskBitmap);
						canvasView.addView(drawView);
						canvasView.setBackgroundResource(R.drawable.bg);

						drawView.resetView();
						dialog.cancel();
					}
				});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The lists are static and outlive the activity, so they are emptied here to keep a later
		// instance from replaying old strokes.
		DrawView.paths.clear();
		DrawView.undonePaths.clear();
	}
}
