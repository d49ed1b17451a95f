/*
 * Loads thumbnails without blocking the caller. loadNativeImage returns a cached bitmap at once,
 * or null while a single worker decodes the file at a power-of-two sample size. The worker then
 * stores the bitmap in the LRU cache and posts it to the main thread through the callback. The one
 * instance shares its cache and worker with all callers.
 */
package com.allavan.sciflycam.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from disk, scaled down to the size asked for, on a worker
 * thread; keeps them in a memory cache.
 */
public class NativeImageLoader {

    private static NativeImageLoader mInstance = new NativeImageLoader();

    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * A single thread, so decodes run one at a time in the order they were asked for.
     */
    private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private NativeImageLoader() {
        // A quarter of the heap limit in kilobytes; sizeOf also counts kilobytes, so the units
        // match.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 4);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static NativeImageLoader getInstance() {
        return mInstance;
    }

    /**
     * @return the cached picture, or null: the callback then gets it once loaded
     */
    public Bitmap loadNativeImage(final String path, Point point,
            final NativeImageCallBack callBack) {
        Bitmap bitmap = mMemoryCache.get(path);
        // Each call for a path not yet cached queues its own decode. A null point leaves width and
        // height at 0, which decodes the file at full size.
        if (bitmap == null) {
            final int width = point == null ? 0 : point.x;
            final int height = point == null ? 0 : point.y;
            mImageThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap loaded = decodeThumbBitmapForFile(path, width, height);
                    if (loaded != null) {
                        mMemoryCache.put(path, loaded);
                    }
                    // The callback runs on the main thread and gets null with the path when
                    // decoding returned nothing.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onImageLoader(loaded, path);
                        }
                    });
                }
            });
        }
        return bitmap;
    }

    private Bitmap decodeThumbBitmapForFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        if (width > 0 && height > 0) {
            // Doubles the sample size while one more halving still leaves both sides at least the
            // size asked for. For 4000x3000 and 500x500: size 2 gives 2000x1500, size 4 gives
            // 1000x750, and size 8 would give 375 rows, so it stops at 4.
            while (options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }
}
