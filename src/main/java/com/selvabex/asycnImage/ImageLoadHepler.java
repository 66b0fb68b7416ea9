/*
 * Wraps the shared image loader with one set of display options chosen at construction. Every
 * constructor ends in the (context, type, resId) form, which stores its arguments and builds the
 * options once. Any type string other than "none" gets the circle displayer, and a resId other
 * than -1 becomes the stub, empty-URI and failure image. The display overloads turn a path into a
 * loader URI, while blur loads a bitmap and passes it through BlurTask.
 */
package com.selvabex.asycnImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.selvabex.asycnTask.BlurTask;

public class ImageLoadHepler {

    /**
     * Display kinds besides the default circle crop.
     */
    public enum Type {
        /** Plain display: the picture is shown as loaded, without the circle crop. */
        NONE
    }

    private static final String TYPE_CIRCLE = "circle";

    private static final String TYPE_NONE = "none";

    private static final int BLUR_RADIUS = 8;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    private Context mContext;

    private String mType;

    private static final int INVAILD_ID = -1;

    private int defaultPicResId = INVAILD_ID;

    public ImageLoadHepler(Context context) {
        this(context,TYPE_CIRCLE);
    }

    /**
     * @param circle true (head pictures) crops to a circle, false shows the picture plainly.
     */
    public ImageLoadHepler(Context context,boolean circle) {
        this(context,circle ? TYPE_CIRCLE : TYPE_NONE);
    }

    public ImageLoadHepler(Context context,Type type) {
        // Any value but NONE, null included, falls back to the circle crop.
        this(context,type == Type.NONE ? TYPE_NONE : TYPE_CIRCLE);
    }

    public ImageLoadHepler(Context context,String type) {
        this(context,type,INVAILD_ID);
    }

    public ImageLoadHepler(Context context,String type,int resId) {
        this.mContext = context;
        this.mType = type;
        this.defaultPicResId = resId;
        initImageLoader();
    }

    /**
     * Uses the caller's options instead of the field, so the circle crop and default picture apply
     * only if those options carry them. The path must not be null, since startsWith is called on
     * it.
     */
    public void display(String path,ImageView imageView,DisplayImageOptions options) {
        if (path.startsWith("http")) {
            imageLoader.displayImage(path, imageView,options);
        } else {
            imageLoader.displayImage("file://" + path, imageView,options);
        }
    }

    public void display(String path, ImageView imageView, boolean drawableId) {
        if (drawableId) {
            imageLoader.displayImage("drawable://" + path, imageView, options);
        } else if (path.startsWith("http")) {
            imageLoader.displayImage(path, imageView, options);
        } else {
            imageLoader.displayImage("file://" + path, imageView, options);
        }
    }

    public void display(String path, ImageView imageView) {
        display(path,imageView,false);
    }

    public void display(int resourceId,ImageView imageView) {
        imageLoader.displayImage("drawable://" + resourceId, imageView,options);
    }

    /**
     * Loads the picture and hands a blurred copy of it to the listener (BlurTask).
     */
    public void blur(String path, final BlurTask.OnBlurListener listener) {
        // Only onLoadingComplete is overridden, so a failed or cancelled load never reaches the
        // listener; on success the bitmap is blurred with radius 8.
        imageLoader.loadImage(path.startsWith("http") ? path : "file://" + path, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        new BlurTask(listener, BLUR_RADIUS).execute(loadedImage);
                    }
                });
    }

    private void initImageLoader() {
        imageLoader = AsycnImageLoad.getDefaultImageLoader(mContext);
        // ARGB_4444 stores two bytes per pixel instead of four, and IN_SAMPLE_INT decodes with an
        // integer sample size to shrink large pictures; both images are cached in memory and on
        // disc.
        DisplayImageOptions.Builder optionBuilder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        if (!TYPE_NONE.equals(mType)) {
            optionBuilder.displayer(new NewCircleDisplayer());
        }
        if (defaultPicResId != INVAILD_ID) {
            options = optionBuilder.showStubImage(defaultPicResId)
                    .showImageForEmptyUri(defaultPicResId)
                    .showImageOnFail(defaultPicResId)
                    .build();
        } else {
            options = optionBuilder.build();
        }

    }
}
