package com.CyroDor;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Downloaded images by URL, sized in KB.
 */
class BitmapCache extends LruCache<String, Bitmap> {
    final CyroDor host;

    BitmapCache(CyroDor host, int cacheSizeKB) {
        super(cacheSizeKB);
        this.host = host;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }
}
