/*
 * Fetches bitmaps over HTTP on a new thread per uncached request and hands each result back
 * through a Handler bound to the main looper. loadImage checks imageCache first; a miss starts
 * download, and the posted runnable both caches the bitmap and sets it as the view's background.
 * imageCache is a plain HashMap written only from those main-thread runnables, so loadImage and
 * deleteImage must be called on the main thread to keep it single-threaded.
 */
package com.dravatec.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images from http urls on a worker thread. The cache is only touched on the main thread.
 */
public class AsyncBitmapLoader {
    private static final String TAG = "AsyncBitmapLoader";
    private Context mContext;
    private Handler mHandler;
    private HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

    public AsyncBitmapLoader(Context context) {
        this.mContext = context;
        // The Handler uses the context's main looper, so posted runnables run on the UI thread
        // whichever thread built the loader.
        this.mHandler = new Handler(context.getMainLooper());
    }

    /**
     * Returns the cached bitmap, or null while it loads. When it arrives it becomes the view's
     * background, if the view's tag still equals url.
     */
    public Bitmap loadImage(final ImageView imageView, final String url) {
        Bitmap bitmap = imageCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        // Each miss starts its own thread, so two calls for the same url before the first finishes
        // each download it.
        new Thread() {
            public void run() {
                final Bitmap loaded = download(url);
                // A failed download leaves the cache and the view untouched, so a later loadImage
                // call tries again.
                if (loaded == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageCache.put(url, loaded);
                        // The tag check skips a view that has since been bound to another url,
                        // such as a recycled list row; the bitmap is still cached under its url.
                        if (url.equals(imageView.getTag())) {
                            imageView.setBackground(new BitmapDrawable(mContext.getResources(), loaded));
                        }
                    }
                });
            }
        }.start();
        return null;
    }

    public void deleteImage(String url) {
        imageCache.remove(url);
    }

    private Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 10 seconds; any exception, including a timeout,
            // is logged and gives null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            RecordTrack.d(TAG, "load failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on both the success and the failure path.
                conn.disconnect();
            }
        }
    }
}
