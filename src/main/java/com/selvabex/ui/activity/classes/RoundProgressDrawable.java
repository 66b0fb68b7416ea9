/*
 * Draws a rounded progress bar: a solid rounded fill that shows only up to the current fraction of
 * the width, with a rounded outline drawn over it. onBoundsChange builds the inset rectangle and
 * an opaque mask bitmap the size of the bounds, and draw needs both, so bounds must be set before
 * the first draw. draw paints the fill into a separate layer, erases it to the right of the
 * progress point with the mask, then adds the outline outside the layer.
 */
package com.selvabex.ui.activity.classes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.view.View;

public class RoundProgressDrawable extends Drawable {

	private int mStrokeColor;
	private int mSolidColor;
	private float mRadius;
	private Paint mPaint;
	private int mStrokeWidth;
	private Xfermode mPorterDuffXfermode;
	private Bitmap mBitmap;
	/**
	 * Fraction of the width that stays filled; draw multiplies the width by it.
	 */
	private float percent;
	private RectF rectF;

	public RoundProgressDrawable(int solidColor, int radius, int strokeColor,
			int strokeWidth) {
		this.mSolidColor = solidColor; // 实心颜色
		this.mRadius = radius;
		this.mStrokeColor = strokeColor;
		this.mStrokeWidth = strokeWidth;

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// 设置画笔宽度
		mPaint.setStrokeWidth(strokeWidth);
		mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
		mPaint.setStyle(Paint.Style.STROKE);

	}

	@Override
	public void draw(Canvas canvas) {
		// Offscreen layer so that the DST_OUT erase below cuts only the fill and not whatever the
		// canvas already holds.
		int saveCount = canvas.saveLayer(rectF, mPaint, Canvas.ALL_SAVE_FLAG);

		mPaint.setColor(mSolidColor);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(rectF, mRadius, mRadius, mPaint);
		// 设置Xfermode为DST_OUT,在背景上按进度挖出透明区域
		mPaint.setXfermode(mPorterDuffXfermode);

		// The mask starts at left + width * percent and covers everything to its right; e.g. rectF
		// from 2 to 198 (width 196) with percent 0.5 puts it at x 100, leaving the fill visible
		// from 2 to 100.
		canvas.drawBitmap(mBitmap, rectF.left + rectF.width() * percent, 0,
				mPaint);
		// Reset before the outline is drawn with the same paint, or the outline would erase too.
		mPaint.setXfermode(null);
		canvas.restoreToCount(saveCount);

		// Drawn after the layer is restored, so the outline stays whole along the full length
		// whatever the progress.
		mPaint.setColor(mStrokeColor);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(rectF, mRadius, mRadius, mPaint);
	}

	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);

		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}

		Rect rect = getBounds();
		rectF = new RectF(rect);
		// Inset by half the stroke width so the outline, which is centred on the path, stays
		// inside the bounds; integer division means a stroke of 5 insets by 2.
		rectF.inset(mStrokeWidth / 2, mStrokeWidth / 2);

		mBitmap = Bitmap.createBitmap(rect.width(), rect.height(),
				Bitmap.Config.ARGB_8888);
		// The mask is filled opaque, since DST_OUT removes the destination wherever the source has
		// alpha.
		mPaint.setStyle(Paint.Style.FILL);
		Canvas canvas = new Canvas(mBitmap);
		canvas.drawRect(rect, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public void updateProgress(float percent) {
		// Takes a percentage and stores a fraction, e.g. 40 becomes 0.4; no redraw is requested
		// here.
		this.percent = percent / 100;
	}

	public void updateProgress(View v, float percent) {
		if (this.percent != percent) {
			this.percent = percent;
			// Stores the value as given, and asks the view to redraw from any thread only when it
			// differs from the stored one.
			v.postInvalidate();
		}
	}
}
