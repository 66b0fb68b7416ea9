/*
 * Fills a white, anti-aliased triangle that points left across the drawable's area, with its tip
 * at the middle of the left edge and its base along the whole right edge.
 */
package com.selvabex.ui.activity.classes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class TriangleDrawable extends ShapeDrawable {

    private Paint mPaint;

    public TriangleDrawable () {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        setShape(new TriangleShape());
    }

    public class TriangleShape extends RectShape {
        @Override
        public void draw(Canvas canvas, Paint paint) {
            RectF rect = rect();
            Path path = new Path();
            float width = rect.width();
            float height = rect.height();
            path.moveTo(0,height / 2);

            path.lineTo(width,0);
            path.lineTo(width,height);
            path.lineTo(0,height / 2);
            // Draws with mPaint, not the paint argument, so a color set through the
            // ShapeDrawable's own paint does not show here.
            canvas.drawPath(path, mPaint);
        }
    }
}
