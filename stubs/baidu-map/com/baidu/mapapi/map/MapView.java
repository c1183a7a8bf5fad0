// Stand-in for the Baidu map SDK (its renderer and map server can't be had).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** Draws the map's polylines fitted into the bounds of the last map status; no tiles. */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * These three lifecycle methods are empty here, so pausing, resuming and destroying change
     * nothing, whereas the SDK's MapView pauses, resumes and releases its map rendering in these
     * calls.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mapLaidOut();
    }

    void mapLaidOut() {
        final BaiduMap.OnMapLoadedCallback callback = map.loadedCallback;
        if (callback != null) {
            map.loadedCallback = null;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEDEAE2);
        MapStatusUpdate status = map.status;
        if (status == null) {
            return;
        }
        LatLngBounds b = status.bounds;
        double midLat = (b.northeast.latitude + b.southwest.latitude) / 2;
        double midLng = (b.northeast.longitude + b.southwest.longitude) / 2;
        double k = Math.cos(Math.toRadians(midLat));
        double spanX = Math.max((b.northeast.longitude - b.southwest.longitude) * k, 1e-9);
        double spanY = Math.max(b.northeast.latitude - b.southwest.latitude, 1e-9);
        double scale = 0.9 * Math.min(status.width / spanX, status.height / spanY);
        for (PolylineOptions line : map.overlays) {
            Path path = new Path();
            for (int i = 0; i < line.points.size(); i++) {
                LatLng p = line.points.get(i);
                float x = (float) (getWidth() / 2 + (p.longitude - midLng) * k * scale);
                float y = (float) (getHeight() / 2 - (p.latitude - midLat) * scale);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(line.color);
            paint.setStrokeWidth(line.width);
            canvas.drawPath(path, paint);
        }
    }
}
