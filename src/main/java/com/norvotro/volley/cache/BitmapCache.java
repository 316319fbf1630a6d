/*
 * Implements Volley's ImageCache as an LruCache keyed by URL, whose budget is an eighth of the
 * maximum heap, counted in bytes.
 */
package com.norvotro.volley.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley's in-memory image cache: an LRU over an eighth of the heap, sized in bytes.
 */
public class BitmapCache implements ImageCache {

    private LruCache<String, Bitmap> cache;

    public BitmapCache() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Bytes per row times row count gives the pixel memory in the same unit as the
                // budget; for example, a 100×100 ARGB_8888 bitmap counts 400 × 100 = 40,000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
