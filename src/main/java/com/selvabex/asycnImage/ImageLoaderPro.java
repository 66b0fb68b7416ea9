/*
 * Puts a second memory cache in front of the shared image loader and lets bitmaps be stored there
 * after a display step. getInstance creates one instance from the first loader passed in. That
 * loader's memory cache must be a MyUsingFreLimtedMenoryCache, whose bitmap-to-URI map the
 * wrappers use. displayImage serves a bitmap from the extra cache when it has one and otherwise
 * delegates to the loader. A WrapDisplayer, fetched by key from getDisplayer and given a real
 * displayer, runs that displayer and stores its result under the source URI.
 */
package com.selvabex.asycnImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @package com.selvabex.asycnImage
 */
public class ImageLoaderPro {

    private static final int MAX_SIZE = 6*1024*1024;
    static final String TAG = ImageLoaderPro.class.getSimpleName();

    private static ImageLoaderPro instance = null;

    private HashMap<String, WrapDisplayer> desDisplayerMap = new HashMap<String, WrapDisplayer>();

    private ImageLoader imageLoader;
    private Map<Bitmap,String> uriMap;
    private MyUsingFreLimtedMenoryCache usingMemoryCache;
    /**
     * Null until setCache or the first displayImage call; WrapDisplayer.display writes to it, so
     * one of those calls must come first.
     */
    private MemoryCacheAware<String,Bitmap> memoryCache;

    private ImageLoaderPro(ImageLoader imageLoader,Context context) {
        this.imageLoader = imageLoader;
        this.usingMemoryCache = (MyUsingFreLimtedMenoryCache) imageLoader.getMemoryCache();
        this.uriMap = usingMemoryCache.getUriMap();
    }

    /**
     * The arguments matter only on the call that creates the instance; later calls return it
     * unchanged.
     */
    public static ImageLoaderPro getInstance(ImageLoader imageLoader, Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoaderPro(imageLoader,context);
                }
            }
        }
        return instance;
    }

    public void setCache(MemoryCacheAware<String,Bitmap> cache) {
        this.memoryCache = cache;
    }

    /**
     * Returns the same wrapper for a repeated key, so setBitmapDisplayer on it affects every user
     * of that key; setBitmapDisplayer must be called before display, or the wrapped call hits
     * null.
     */
    public WrapDisplayer getDisplayer(String key) {
        WrapDisplayer dipDisplayer = desDisplayerMap.get(key);
        if (dipDisplayer == null) {
            dipDisplayer = new WrapDisplayer();
            desDisplayerMap.put(key,dipDisplayer);
        }
        return dipDisplayer;
    }

    public void displayImage(String uri,ImageView imageView,DisplayImageOptions options) {
        if (this.memoryCache == null) {
            this.memoryCache = new UsingFreqLimitedMemoryCache(MAX_SIZE);
        }
        // The cache key combines the URI with the view's target size, using 240 by 400 when no
        // size can be determined, so one URI can map to different keys for different views.
        ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(imageView, 240, 400);
        String memoryCacheKey = MemoryCacheUtil.generateKey(uri,targetSize);
        Bitmap bitmap = memoryCache.get(memoryCacheKey);
        // A recycled bitmap can't be drawn, so it counts as a miss and the loader fetches the
        // image again.
        if (bitmap == null || bitmap.isRecycled()) {
            imageLoader.displayImage(uri,imageView,options);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    public class WrapDisplayer implements BitmapDisplayer {

        private BitmapDisplayer disPlayer;

        @Override
        public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
            Bitmap destBitmap = disPlayer.display(bitmap, imageView, loadedFrom);
            String uri = uriMap.get(bitmap);
            if (uri != null) {
                //需要修改，可能更改过盛行为重新新建一张图片
                memoryCache.put(uri,destBitmap);
            }
            return destBitmap;
        }

        public WrapDisplayer setBitmapDisplayer(BitmapDisplayer disPlayer) {
            this.disPlayer = disPlayer;
            return this;
        }
    }

    /**
     * Clears only this class's cache; the loader's own memory cache is untouched.
     */
    public void clearCache() {
        if (this.memoryCache != null) {
            memoryCache.clear();
        }
    }
}
