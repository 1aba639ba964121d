/*
 * Both screens are built in code. onCreate decodes the file, wraps it in a CropView and places it
 * above a Cancel/Save row, and onClick ends the activity whichever button was pressed. CropView
 * keeps the frame in view pixels: onSizeChanged fixes the scale, the fitted image rectangle and
 * the starting frame, touches move the frame inside that rectangle, and getCroppedBitmap divides
 * by the same scale to get image pixels. Cropping therefore relies on a layout pass having run
 * first; before one, scale is 1 and both rectangles are empty.
 */
package eu.janmuller.photo.back.changer.CropImage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen: shows the image at extra "image-path" fitted on screen with a frame of
 * aspectX:aspectY that the user drags over it. Save writes the framed part, at the image's own
 * resolution, over that file as JPEG and returns its path as "image-path"; Cancel and Back return
 * RESULT_CANCELED.
 */
public class CropImage extends Activity implements View.OnClickListener {
	private String path;
	private CropView cropView;
	private Button saveBtn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getIntent().getStringExtra("image-path");
		// A missing extra and an unreadable file both give null here, and the activity then
		// returns RESULT_CANCELED without building any view.
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			Toast.makeText(getApplicationContext(), "no image selected",
					Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Missing aspect extras default to 1, which gives a square frame.
		cropView = new CropView(this, bitmap, getIntent().getIntExtra("aspectX", 1),
				getIntent().getIntExtra("aspectY", 1));
		Button cancelBtn = new Button(this);
		cancelBtn.setText("Cancel");
		cancelBtn.setOnClickListener(this);
		saveBtn = new Button(this);
		saveBtn.setText("Save");
		saveBtn.setOnClickListener(this);

		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(cancelBtn, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(saveBtn, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 gives the crop view all the height the button row leaves.
		root.addView(cropView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(buttons);
		setContentView(root);
	}

	@Override
	public void onClick(View view) {
		if (view == saveBtn) {
			// Opening the stream truncates the file, but the image was already decoded into memory
			// in onCreate, so the crop still reads from that copy.
			try (FileOutputStream fos = new FileOutputStream(path)) {
				cropView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				setResult(RESULT_OK, new Intent().putExtra("image-path", path));
			} catch (IOException e) {
				Toast.makeText(this, e.toString() + "Error", Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
			}
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** Draws the image fitted into the view and the frame, which a finger drags over it. */
	static class CropView extends View {
		private final Bitmap bitmap;
		private final int aspectX, aspectY;
		private final RectF imageRect = new RectF(), frame = new RectF();
		private final Paint framePaint = new Paint(), imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private float scale = 1, lastX, lastY;

		CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
			super(context);
			this.bitmap = bitmap;
			this.aspectX = aspectX;
			this.aspectY = aspectY;
			framePaint.setColor(Color.YELLOW);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(3f);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Example: a 600 x 400 image in a 320 x 400 view gives min(0.533, 1.0) = 0.533, so the
			// image is drawn 320 x 213.3, starting 93.3 px from the top.
			scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float imageW = bitmap.getWidth() * scale, imageH = bitmap.getHeight() * scale;
			imageRect.set((w - imageW) / 2, (h - imageH) / 2, (w + imageW) / 2, (h + imageH) / 2);
			// The frame starts as the largest of aspectX:aspectY that fits, centred.
			float frameW = Math.min(imageW, imageH * aspectX / aspectY);
			// Continuing the example at 3:4: frameW = min(320, 213.3 * 3 / 4 = 160) = 160, and
			// frameH = 213.3, the full image height.
			float frameH = frameW * aspectY / aspectX;
			frame.set(imageRect.centerX() - frameW / 2, imageRect.centerY() - frameH / 2,
					imageRect.centerX() + frameW / 2, imageRect.centerY() + frameH / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, null, imageRect, imagePaint);
			canvas.drawRect(frame, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// The frame follows the finger but stays on the image.
				float dx = Math.max(imageRect.left - frame.left,
						Math.min(imageRect.right - frame.right, event.getX() - lastX));
				// Both bounds keep the frame inside imageRect, so a drag past an edge leaves the
				// frame flush with that edge.
				float dy = Math.max(imageRect.top - frame.top,
						Math.min(imageRect.bottom - frame.bottom, event.getY() - lastY));
				frame.offset(dx, dy);
				invalidate();
			}
			// These are recorded on every event, DOWN included, so each MOVE is measured from the
			// previous event rather than from the start of the gesture.
			lastX = event.getX();
			lastY = event.getY();
			return true;
		}

		/** The framed part of the image, at the image's own resolution. */
		Bitmap getCroppedBitmap() {
			int left = Math.max(0, Math.round((frame.left - imageRect.left) / scale));
			int top = Math.max(0, Math.round((frame.top - imageRect.top) / scale));
			// Rounding can push left + width one pixel past the bitmap; this min and the
			// Math.max(1, ...) below keep createBitmap's bounds inside the bitmap and its sizes
			// positive.
			int width = Math.min(bitmap.getWidth() - left, Math.round(frame.width() / scale));
			int height = Math.min(bitmap.getHeight() - top, Math.round(frame.height() / scale));
			return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
		}
	}
}
