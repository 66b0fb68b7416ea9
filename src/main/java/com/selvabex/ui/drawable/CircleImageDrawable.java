/*
 * Paints a bitmap through a clamped BitmapShader as a single anti-aliased circle. onBoundsChange
 * works out the circle from the bounds and rebuilds the shader matrix. draw only reads those
 * cached values, so nothing visible is painted until bounds are set.
 */
package com.selvabex.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap clipped to a circle. The circle's diameter is the bitmap's shorter side, so the
 * intrinsic size is a square; the bitmap is centre-cropped and scaled to fill the bounds.
 */
public class CircleImageDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint;
    private final BitmapShader shader;
    private final Matrix shaderMatrix = new Matrix();
    private final int diameter;
    private float radius;
    private float centerX;
    private float centerY;

    public CircleImageDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Example: a 200x120 bitmap gives a diameter of 120, which is both the intrinsic width and
        // the intrinsic height.
        this.diameter = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // CLAMP stretches edge pixels beyond the bitmap. The centre-crop matrix keeps the whole
        // circle inside the scaled bitmap, so those pixels are not seen.
        this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int width = bounds.width();
        int height = bounds.height();
        // Example: 100x60 bounds give a radius of 30, so the circle fits the shorter side and sits
        // at the centre of the bounds.
        radius = Math.min(width, height) / 2f;
        centerX = bounds.left + width / 2f;
        centerY = bounds.top + height / 2f;
        // Centre-crop: scale the shorter bitmap side to the circle's diameter, then centre it.
        float scale = diameter == 0 ? 1f : (radius * 2f) / diameter;
        shaderMatrix.reset();
        shaderMatrix.setScale(scale, scale);
        // Example: a 200x120 bitmap in 60x60 bounds at 0,0 gets scale 0.5, becoming 100x60. It is
        // translated by (30-50, 30-30) = (-20, 0), which puts its centre on the circle's centre.
        shaderMatrix.postTranslate(centerX - bitmap.getWidth() * scale / 2f,
                centerY - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return diameter;
    }

    @Override
    public int getIntrinsicHeight() {
        return diameter;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because the area outside the circle is never painted.
        return PixelFormat.TRANSLUCENT;
    }
}
