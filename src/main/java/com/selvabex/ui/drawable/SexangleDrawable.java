/*
 * Draws a hexagon with pointed top and bottom, filled with a resource color and optionally
 * outlined. The constructor resolves the color ids, and initPaint builds the fill paint, plus a
 * stroke paint only when a stroke color was given. On every draw the inner Sexangle shape
 * recomputes the six vertices from the current size and stroke width, then fills the path and
 * strokes the same path over it.
 */
package com.selvabex.ui.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class SexangleDrawable extends ShapeDrawable {

    private int mSolidColor;
    private Paint mSolidPaint;

    private int mStrokeColor;
    private Paint mStrokePaint;
    private int mStrokeWidth;

    public SexangleDrawable(Context context, int strokeColor, int solidColor, int strokeWidth){

        Resources resource = context.getResources();
        mSolidColor = resource.getColor(solidColor);
        // A strokeColor of 0 means no outline and is kept as 0 rather than looked up as a resource
        // id.
        if(strokeColor == 0){
            mStrokeColor = 0;
        }else{
            mStrokeColor = resource.getColor(strokeColor);
        }

        mStrokeWidth = strokeWidth;
        initPaint();
        setShape(new Sexangle());
    }

    private void initPaint(){
        mSolidPaint = new Paint();
        mSolidPaint.setAntiAlias(true);
        mSolidPaint.setColor(mSolidColor);
        mSolidPaint.setStyle(Paint.Style.FILL);
        // Without a stroke color mStrokePaint stays null, and draw checks for that before
        // stroking.
        if(mStrokeColor != 0){
            mStrokePaint = new Paint();
            mStrokePaint.setAntiAlias(true);
            mStrokePaint.setColor(mStrokeColor);
            mStrokePaint.setStrokeWidth(mStrokeWidth);
            mStrokePaint.setStyle(Paint.Style.STROKE);
        }
    }



    private class Sexangle extends RectShape{
        public Sexangle() {}

        @Override
        public void draw(Canvas canvas, Paint paint) {
            RectF rect = rect();
            float width = rect.width();
            float height = rect.height();
            Path path = getPath(width,height,mStrokeWidth);
            canvas.drawPath(path, mSolidPaint);
            if(mStrokePaint != null){
                canvas.drawPath(path, mStrokePaint);
            }
        }

        private Path getPath(float width, float height, float strokeWidth){
            double sqrt = Math.sqrt(3);
            // strokeWidth/(2*sqrt(3)); twice this, stroke/sqrt(3), is how far the top and bottom
            // vertices are pulled in from the edges.
            float strokeUnit = (float) (strokeWidth/(2*sqrt));

            float halfWidth = width / 2;
            // Side length of the hexagon; with stroke 0 and width 100 it is 50.
            float triangleWidth = halfWidth - 2*strokeUnit;
            // Parsed as (triangleWidth/2)*sqrt(3), the horizontal reach of the side vertices from
            // the centre; a 100x100 area with stroke 0 gives x≈43.3 and y=25, so the vertices are
            // (50,0), (93.3,25), (93.3,75), (50,100), (6.7,75) and (6.7,25).
            float x = (float) (triangleWidth/2*sqrt);
            float y = halfWidth - triangleWidth/2;
            float[][] sexDot = new float[6][2];
            sexDot[0] = new float[]{(halfWidth), (2*strokeUnit)};
            sexDot[1] = new float[]{(halfWidth + x), y};
            // The side vertices are placed from the width, but the bottom ones are measured up
            // from height, so the hexagon is regular only when height equals width.
            sexDot[2] = new float[]{(halfWidth + x),(height - y)};
            sexDot[3] = new float[]{(halfWidth), (height - 2*strokeUnit)};
            sexDot[4] = new float[]{(halfWidth - x), (height -y)};
            sexDot[5] = new float[]{(halfWidth - x), y};
            Path path = new Path();
            for(int i = 0; i < sexDot.length; i++){
                if(i == 0){
                    path.moveTo(sexDot[i][0],sexDot[i][1]);
                }else{
                    path.lineTo(sexDot[i][0], sexDot[i][1]);
                }
            }
            path.lineTo(sexDot[0][0], sexDot[0][1]);
            path.close();
            return path;
        }
    }
}
