/*
 * Makes and caches thumbnails keyed by file path: pictures are decoded on the calling thread with
 * a power-of-two sample size, and videos get their frame scaled to 240 pixels wide on a background
 * thread. The cache is a ConcurrentHashMap because the video thread writes it while callers read
 * it, and the loading set keeps a single thread per path at a time. The caller's Handler is told
 * when a video thumbnail lands so the list can redraw and ask again.
 */
package com.dravatec.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;

import com.dravatec.ui.adpters.PhotoAlbumVideoAdapter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thumbnails of local pictures and videos, cached by file path.
 */
public class CacheBitmapLoader {
    private static final String TAG = "CacheBitmapLoader";
    /**
     * Thumbnail edge in pixels: pictures are sampled down to no less than this on both sides,
     * video frames are scaled to exactly this width.
     */
    private static final int THUMB_SIZE = 240;
    private Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();
    private Set<String> loading = Collections.synchronizedSet(new HashSet<String>());

    public void removeBitmap(String path) {
        cache.remove(path);
    }

    /**
     * Decodes the picture downscaled, on the calling thread. Null when it cannot be decoded.
     */
    public Bitmap loaderCacheBitmap(String jpgPath) {
        Bitmap bitmap = cache.get(jpgPath);
        if (bitmap != null) {
            return bitmap;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(jpgPath, opts);
        int sample = 1;
        // Doubles sample while halving once more still keeps both sides at least 240; e.g. a
        // 4000x3000 picture passes at 2000x1500, 1000x750 and 500x375 but fails at 250x187, so
        // sample is 8 and the result is about 500x375.
        while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        bitmap = BitmapFactory.decodeFile(jpgPath, opts);
        if (bitmap != null) {
            // A null result is not cached, so the next call decodes again.
            cache.put(jpgPath, bitmap);
        }
        return bitmap;
    }

    /**
     * Returns the cached thumbnail, or null and makes it on a thread, then sends handler
     * Message_What_Notify_List_Data_Changed.
     */
    public Bitmap loaderVideoCacheBitmap(final String mp4Path, final Handler handler) {
        Bitmap bitmap = cache.get(mp4Path);
        // loading.add returns false while a thread for this path is running, so a repeated call
        // during a load returns null without starting another.
        if (bitmap != null || !loading.add(mp4Path)) {
            return bitmap;
        }
        new Thread() {
            public void run() {
                Bitmap frame = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    try {
                        retriever.setDataSource(mp4Path);
                        frame = retriever.getFrameAtTime();
                    } finally {
                        // release runs even when setDataSource or getFrameAtTime throws; the outer
                        // catch then logs and leaves frame null.
                        retriever.release();
                    }
                } catch (Exception e) {
                    RecordTrack.d(TAG, "no thumbnail: " + mp4Path + " " + e);
                }
                if (frame != null) {
                    // Keeps the aspect ratio at width 240 with a height of at least 1; e.g. a
                    // 1920x1080 frame gives 1080 * 240 / 1920 = 135.
                    int h = Math.max(1, frame.getHeight() * THUMB_SIZE / frame.getWidth());
                    cache.put(mp4Path, Bitmap.createScaledBitmap(frame, THUMB_SIZE, h, true));
                    // Sent only when a thumbnail was stored; a failure sends nothing.
                    handler.sendEmptyMessage(PhotoAlbumVideoAdapter.Message_What_Notify_List_Data_Changed);
                }
                // Cleared on success and failure alike, so after a failure the next call tries
                // again.
                loading.remove(mp4Path);
            }
        }.start();
        return null;
    }
}
