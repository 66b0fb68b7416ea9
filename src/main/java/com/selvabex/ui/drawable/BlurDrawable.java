/*
 * Paints one soft-edged filled circle centred in the drawable, using a BlurMaskFilter whose radius
 * comes from a dimension resource. The color comes from a color resource, or is a fixed gray when
 * the id is -1. The constructors build the paint once, and BlurShape reads that paint and the blur
 * radius on every draw.
 */
package com.selvabex.ui.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class BlurDrawable extends ShapeDrawable {
    private int color;
    private int blurRadius;
    private Paint mPaint;

    public BlurDrawable(Context context, int blurDimen){
        // Defaults to the OUTER style, which draws only the blur outside the circle and leaves its
        // body empty.
        this(context,-1,blurDimen, BlurMaskFilter.Blur.OUTER);
    }

    public BlurDrawable(Context context, int blurDimen, BlurMaskFilter.Blur style){
        this(context,-1,blurDimen,style);
    }

    public BlurDrawable(Context context, int colorId, int blurDimen,BlurMaskFilter.Blur style){
        Resources resources = context.getResources();
        // -1 is the value both shorter constructors pass to select the default gray instead of a
        // resource.
        if (colorId == -1){
            color = Color.parseColor("#444444");
        }else{
            color = resources.getColor(colorId);
        }

        blurRadius = resources.getDimensionPixelSize(blurDimen);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(blurRadius, style);
        mPaint.setMaskFilter(blurMaskFilter);
        setShape(new BlurShape());
    }


    public class BlurShape extends RectShape{
        @Override
        public void draw(Canvas canvas, Paint paint) {
            RectF rectF = rect();
            float cx = rectF.width() / 2;
            float cy = rectF.height() / 2;
            // Shrinks the circle by the blur radius so the blur has room inside the area; for
            // example, a 100x60 area with blur 10 gives centre (50,30) and radius 30-10=20.
            float radius = Math.min(cx,cy) - blurRadius;
            canvas.drawCircle(cx, cy, radius, mPaint);
        }
    }
}
