/*
 * Process-wide cache of decoded album art keyed by image URL, filled by background downloads. The
 * map is concurrent because worker threads write it while the main thread reads it through
 * getBigImage, which returns null until a fetch has succeeded.
 */
package com.obvizo.v2.core.common.music.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.core.common.utils.GBLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlbumArtCache {
    private static final AlbumArtCache sInstance = new AlbumArtCache();

    private final Map<String, Bitmap> mImages = new ConcurrentHashMap<>();

    public static AlbumArtCache getInstance() {
        return sInstance;
    }

    public Bitmap getBigImage(String url) {
        return mImages.get(url);
    }

    /** Caches the image off the main thread, then runs onFetched on it. */
    public void fetch(final String url, final Runnable onFetched) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // onFetched runs only after a bitmap is stored; a failed download or undecodable
                // data never calls it.
                if (bitmap != null) {
                    mImages.put(url, bitmap);
                    new Handler(Looper.getMainLooper()).post(onFetched);
                }
            } catch (IOException e) {
                GBLog.i("AlbumArtCache", "no art at " + url + ": " + e);
            }
        }).start();
    }
}
