/*
 * Lets the user erase parts of a mask bitmap by finger, drawing each stroke onto that bitmap with
 * a CLEAR paint so the erased pixels become transparent. onTouch feeds touch_start, touch_move and
 * touch_up, which build a smoothed Path and record entries in the static paths list. onDraw paints
 * the mask and replays every recorded path onto it. Because paths and undonePaths are static, all
 * DrawView instances share them, so a newly created view replays the strokes kept by earlier ones.
 */
package com.elvilin.logic.photo.background.remover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.elvilin.logic.photo.background.remover.data.DataClass;

import java.util.ArrayList;

public class DrawView extends View implements OnTouchListener {
	private Canvas mCanvas;
	private Path mPath;
	private Paint mPaint;
	private float mX, mY;
	private static final float TOUCH_TOLERANCE = 4;
	/**
	 * Each stroke adds two entries: a placeholder with a null path at touch start and the finished
	 * path at touch up.
	 */
	public static ArrayList<DataClass> paths = new ArrayList<DataClass>();
	public static ArrayList<DataClass> undonePaths = new ArrayList<DataClass>();
	float circleX = 0.0f, circleY = 0.0f;
	float dotY = 0.0f, dotX = 0.0f;
	/**
	 * Vertical offset in pixels between the finger and the erase point, so the stroke lands above
	 * the finger where the cursor circle is drawn.
	 */
	int  mid_distance=100;

	private Paint bigPaint, smallPaint;
	private int mRevealSize = 30;
	private Matrix mMatrix;
	private Bitmap bitmap;
	private int maskWidth,maskHeight;

	public DrawView(Context context, Bitmap mMaskBitmap) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);

		this.setOnTouchListener(this);

		this.mPaint = new Paint();
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		// Twice mRevealSize, matching the diameter of the cursor circle drawn with radius
		// mRevealSize.
		mPaint.setStrokeWidth(this.mRevealSize * 2);

		// circle draw
		this.bigPaint = new Paint();
		bigPaint.setColor(Color.BLUE);
		bigPaint.setStyle(Paint.Style.STROKE);
		bigPaint.setStrokeWidth(2f);

		this.smallPaint = new Paint();
		smallPaint.setColor(Color.BLUE);
		smallPaint.setStyle(Paint.Style.FILL);

		this.mCanvas = new Canvas();
		// The canvas writes straight into the mask bitmap, so every path drawn through mCanvas
		// clears pixels of that bitmap for good.
		this.mCanvas.setBitmap(mMaskBitmap);
		this.mCanvas.drawBitmap(mMaskBitmap, 0, 0, null);

		this.mPath = new Path();

		this.bitmap = mMaskBitmap;
		maskWidth = mMaskBitmap.getWidth();
		maskHeight = mMaskBitmap.getHeight();
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		
		 Rect rect = new Rect();
		 rect.set(0, 0, maskWidth, maskHeight);
		 canvas.drawBitmap(this.bitmap, null, rect, new Paint());
		 // Each entry's own stroke width is set before it is replayed, and null-path placeholders
		 // are skipped; the cursor circle and dot are drawn only inside this loop, so they appear
		 // once a finished stroke exists.
		 for (int i = 0; i < paths.size(); i++) {
			mPaint.setStrokeWidth(paths.get(i).Stroke);
			if(paths.get(i).path!=null){
				mCanvas.drawPath(paths.get(i).path, this.mPaint);
				canvas.drawCircle(circleX, (circleY - mid_distance), mRevealSize, this.bigPaint);
				canvas.drawCircle(dotX, dotY, 10, this.smallPaint);
			}
		}
		// Draws the stroke still in progress, so erasing shows while the finger moves.
		this.mCanvas.drawPath(this.mPath, this.mPaint);
		super.onDraw(canvas);
	}

	private void touch_start(float x, float y) {
		undonePaths.clear();
		mPath.reset();
		mPath.moveTo(x, y);
		paths.add(new DataClass(null, Integer.valueOf(mRevealSize * 2)));
		mX = x;
		mY = y;
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// Moves under 4 px on both axes are dropped: from (10,10) a move to (12,13) is ignored,
		// while (16,10) adds a curve with control point (10,10) ending at the midpoint (13,10).
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	private void touch_up() {
		mPath.lineTo(mX, mY);
		// commit the path to our offscreen
		mCanvas.drawPath(mPath, mPaint);
		// mPath is replaced right after this, so the stored path is not emptied by the reset in
		// the next touch_start.
		paths.add(new DataClass(mPath, Integer.valueOf(mRevealSize * 2)));
		// kill this so we don't double draw
		mPath = new Path();
	}

	public void onClickRedo() {
		if (undonePaths.size() > 0) {
			paths.add(undonePaths.remove(undonePaths.size() - 1));

		}

	}
	public void onCursorDistance(int distance) {
		mid_distance=distance;
		invalidate();
	}
	public void onStrokeWidth(int revealSize) {
		mRevealSize=revealSize;
		invalidate();
	}

	public void resetView() {
		paths.clear();
		undonePaths.clear();
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		float x = event.getX();
		// Only the erase point is shifted up by mid_distance; the circle and dot keep the raw
		// touch position.
		float y = event.getY()-mid_distance;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			MainActivity.hasUnsavedChanges = true;
			touch_start(x, y);
			circleX = event.getX();
			circleY = event.getY();
			dotX = event.getX();
			dotY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			circleX = event.getX();
			circleY = event.getY();
			dotX = event.getX();
			dotY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		}

		// Returning true claims the gesture so the MOVE and UP events keep arriving.
		return true;
	}

}
