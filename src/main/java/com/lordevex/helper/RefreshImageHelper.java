/*
 * Drives a pull-to-refresh indicator image. While the user drags, rotateView spins the drawable
 * through an image matrix in step with the drag offset, and translateView moves the view
 * vertically. refresh() switches to an endlessly repeating rotation, and onComplete() clears the
 * refreshing state and plays a slide animation. The shared isRefreshing flag makes both drag
 * methods do nothing while a refresh runs. The constructor calls initSize to fill the matrix,
 * centre and scale fields that rotateView relies on; if there is no drawable, they stay unset.
 */
package com.lordevex.helper;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.selvabex.tools.ViewUtils;

public class RefreshImageHelper {
	private ImageView refresh_iv;
	private Matrix rotateMatrix;
	private float centerX, centerY;
	private float scaleX, scaleY;
	private int maxOffY;
	static final int ROTATION_ANIMATION_DURATION = 1200;
	private static final float FRACTION = 1.0f;
	private boolean isRefreshing;
	private final Animation mTransAnimation;
	private final Animation mRotateAnimation;

	public RefreshImageHelper(ImageView refresh_iv, int maxOffY) {
		this.refresh_iv = refresh_iv;
		this.maxOffY = maxOffY;
		// Turns 720 degrees (two full turns) about the view's own centre, at constant speed,
		// restarting every 1200 ms.
		mRotateAnimation = new RotateAnimation(0, 4 * 180, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		// The cast requires the image's layout params to be MarginLayoutParams; any other type
		// throws ClassCastException.
		int marginTop = ((ViewGroup.MarginLayoutParams) refresh_iv.getLayoutParams()).topMargin;
		// Y moves from maxOffY + marginTop to marginTop over 700 ms; with maxOffY 300 and margin
		// 20 that is 320 px down to 20 px.
		mTransAnimation = new TranslateAnimation(0, 0, maxOffY + marginTop, marginTop);
		mTransAnimation.setDuration(700);
		initSize();
	}

	private void initSize() {
		if (refresh_iv != null) {
			Drawable drawable = refresh_iv.getDrawable();
			if (drawable != null) {
				rotateMatrix = new Matrix();
				int drawableWidth = drawable.getIntrinsicWidth();
				int drawableHeight = drawable.getIntrinsicHeight();
				int width = ViewUtils.getViewWidth(refresh_iv, 0);
				int height = ViewUtils.getViewHeight(refresh_iv, 0);
				centerX = width / 2f;
				centerY = height / 2f;
				scaleX = width / (float) drawableWidth;
				scaleY = height / (float) drawableHeight;
			}
		}
	}

	public void rotateView(int offY) {
		if (!isRefreshing) {
			rotateMatrix.reset();
			int p = maxOffY / 3;
			// One full turn per third of maxOffY. With maxOffY 300, p is 100, so offY 250 gives
			// 250 % 100 = 50, which is 180 degrees. A maxOffY below 3 makes p zero and the modulo
			// throws ArithmeticException.
			float angle = (360 * (offY % p)) / (float) p;
			// The scale is applied first, about the origin, so the drawable fills the view. The
			// rotation comes after it, about the view centre, in view coordinates.
			rotateMatrix.preScale(scaleX, scaleY, 0, 0);
			rotateMatrix.postRotate(angle, centerX, centerY);
			refresh_iv.setImageMatrix(rotateMatrix);
		}
	}

	public void translateView(int offY) {
		if (!isRefreshing) {
			// The caller's offset is negated. The view only moves for results from 0 to maxOffY,
			// and the shift puts its bottom edge at offY. For example, a bottom of 50 and an input
			// of -120 give a shift of 70.
			offY = -(int) (offY * FRACTION);
			int bottom = refresh_iv.getBottom();
			if (offY <= maxOffY && offY >= 0)
				refresh_iv.offsetTopAndBottom(-bottom + offY);
		}
	}

	public void refresh() {
		if (!isRefreshing) {
			// The flag is set first, so repeated refresh calls do not restart the spin.
			isRefreshing = true;
			refresh_iv.startAnimation(mRotateAnimation);
		}
	}

	public void onComplete() {
		// This has no guard, so it also runs when no refresh is active. Starting the slide
		// replaces the rotation on the view.
		isRefreshing = false;
		refresh_iv.startAnimation(mTransAnimation);
	}
}
