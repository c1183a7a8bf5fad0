// Stand-in for the Baidu map SDK (its renderer and map server can't be had).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    final List<PolylineOptions> overlays = new ArrayList<PolylineOptions>();
    MapStatusUpdate status;
    OnMapLoadedCallback loadedCallback;
    private final MapView view;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void addOverlay(PolylineOptions options) {
        overlays.add(options);
        view.invalidate();
    }

    /** Called once, after the view has been laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (view.isLaidOut()) {
            view.mapLaidOut();
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        status = update;
        view.invalidate();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
