/*
 * Draws a banner-like arrow: a bar whose one end comes to a 60-degree point. It has a translucent
 * light gray fill and a white outline whose width comes from a dimension resource. The tip is on
 * the right by default, or on the left when isToRight is false, and this direction is fixed at
 * construction. The paints are built once, and the path is recomputed from the current size on
 * every draw.
 */
package com.selvabex.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class UserCenterDrawable extends ShapeDrawable {
    private final static int DEFALUT_COLOR = 0xffffffff;
    
    private boolean mIsToRight = true;
    private Paint mStrokePaint;
    private Paint mSolidPaint;

    private int mStrokeWidth;
    private int mSolidColor;

    public UserCenterDrawable(Context context,int strokeWidth){
        this(context,strokeWidth,true);
    }
    
    public UserCenterDrawable(Context context,int strokeWidth,boolean isToRight){
        // strokeWidth is a dimension resource id, not pixels; the absolute value keeps the
        // resolved width non-negative.
        mStrokeWidth = Math.abs(context.getResources().getDimensionPixelSize(strokeWidth));
        mIsToRight = isToRight;
        mSolidColor = Color.parseColor("#77e5e5e5");
        initPaint();
        setShape(new ArrowShape(mIsToRight));
    }

    private void initPaint(){
        mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setColor(DEFALUT_COLOR);
        mStrokePaint.setStrokeWidth(mStrokeWidth);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        
        mSolidPaint = new Paint();
        mSolidPaint.setAntiAlias(true);
        mSolidPaint.setColor(mSolidColor);
        mSolidPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    private class ArrowShape extends RectShape{
        /**
         * Shadows the outer field with the value passed to the constructor, so the shape's
         * direction cannot change after it is built.
         */
        private boolean mIsToRight = true;
        
        public ArrowShape(boolean isToRight){
            mIsToRight = isToRight;
        }
        @Override
        public void draw(Canvas canvas, Paint paint) {
            RectF rect = rect();
            float width = rect.width();
            float height = rect.height();
            Path path = getPath(width, height,mStrokeWidth);
            // The fill is drawn first so the outline sits on top of it.
            canvas.drawPath(path, mSolidPaint);
            canvas.drawPath(path, mStrokePaint);
        }

        private Path getPath(float width, float height,float strokeWidth){
            double sqrt = Math.sqrt(3);
            float mWidth = width;
            float mHeight = height;
            // Top and bottom edges sit half a stroke inside the area so the outline's outer edge
            // stays within the height.
            float halfStrokeWidth = strokeWidth / 2;
            // Horizontal run of each slanted tip edge for a 60-degree tip; with height 60 and
            // stroke 6, x≈17.32, strokex≈3.46 and halfStrokex≈1.73, so for width 200 the shoulders
            // are at x≈180.95 and the tip at (196.54,30).
            float x = (float) (height / 2 / sqrt);
            float strokex = (float) (strokeWidth / sqrt);
            float halfStrokex = (float) (halfStrokeWidth / sqrt);
            Path path = new Path();
            if(mIsToRight){
                path.moveTo(0,halfStrokeWidth);
                path.lineTo(mWidth - x - halfStrokex,halfStrokeWidth);
                path.lineTo(mWidth - strokex,mHeight / 2);
                path.lineTo(mWidth - x - halfStrokex,mHeight - halfStrokeWidth);
                // The path is never closed, so the stroke outlines the top, tip and bottom but not
                // the flat end, while the fill still covers the whole shape.
                path.lineTo(0,mHeight - halfStrokeWidth);
            }else{
                path.moveTo(mWidth,halfStrokeWidth);
                path.lineTo(x + halfStrokex,halfStrokeWidth);
                path.lineTo(strokex,mHeight / 2);
                path.lineTo(x + halfStrokex,mHeight - halfStrokeWidth);
                path.lineTo(mWidth,mHeight - halfStrokeWidth);
            }
            return path;
        }
    }
}
