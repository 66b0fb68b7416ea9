/*
 * Sets up the shared image loader singleton used by the image helpers. getDeflautConfiguration
 * builds the settings, and getDefaultImageLoader applies them only when the singleton is not yet
 * initialized, so later contexts reuse the first configuration.
 */
package com.selvabex.asycnImage;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * @package com.selvabex.asycnImage
 */
public class AsycnImageLoad {

    public static ImageLoaderConfiguration getDeflautConfiguration(Context context) {

        // 6 * 1024 * 1024 = 6291456 bytes, the cap handed to MyUsingFreLimtedMenoryCache.
        int maxMemory = 6 * 1024 * 1024;
        // LIFO processing loads the most recently requested image first, and decoded images kept
        // in memory are limited to 720 by 1200 pixels.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(context)
                .threadPriority(3)
                .memoryCache(new MyUsingFreLimtedMenoryCache(maxMemory))
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheExtraOptions(720,1200)
                .build();
        return config;

    }

    public static ImageLoader getDefaultImageLoader(Context context) {

        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(getDeflautConfiguration(context));
        }
        return imageLoader;
    }
}
