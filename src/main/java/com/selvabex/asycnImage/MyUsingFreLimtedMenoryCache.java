package com.selvabex.asycnImage;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The frequency-limited memory cache that also remembers, for every bitmap it holds, the key it
 * was stored under (getUriMap), so a displayer that only gets the bitmap can find its key.
 * The map holds the bitmaps weakly and forgets them when they leave the cache.
 */
public class MyUsingFreLimtedMenoryCache extends UsingFreqLimitedMemoryCache {

    /**
     * Weak keys let an entry vanish once nothing else holds the bitmap; iterating this
     * synchronized map needs its lock.
     */
    private final Map<Bitmap, String> uriMap = Collections.synchronizedMap(new WeakHashMap<Bitmap, String>());

    public MyUsingFreLimtedMenoryCache(int sizeLimit) {
        super(sizeLimit);
    }

    @Override
    public boolean put(String key, Bitmap value) {
        boolean put = super.put(key, value);
        // A null bitmap is not recorded, as no displayer could look it up.
        if (value != null) {
            uriMap.put(value, key);
        }
        return put;
    }

    @Override
    public void remove(String key) {
        super.remove(key);
        // The map is keyed by bitmap, so the key has to be found by scanning the values, under the
        // map's lock.
        synchronized (uriMap) {
            Iterator<Map.Entry<Bitmap, String>> iterator = uriMap.entrySet().iterator();
            while (iterator.hasNext()) {
                String value = iterator.next().getValue();
                if (value != null && value.equals(key)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    protected Bitmap removeNext() {
        Bitmap removed = super.removeNext();
        if (removed != null) {
            // Evicted bitmaps leave the map too, so it names only bitmaps still cached.
            uriMap.remove(removed);
        }
        return removed;
    }

    @Override
    public void clear() {
        super.clear();
        uriMap.clear();
    }

    /**
     * bitmap -> the key it was cached under.
     */
    public Map<Bitmap, String> getUriMap() {
        return uriMap;
    }
}
