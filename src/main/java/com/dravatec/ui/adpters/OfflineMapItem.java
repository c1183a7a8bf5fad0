/*
 * State for one offline-map city: ID, name and size are fixed by the constructor, while status is
 * set by callers and starts at 0, not downloaded, until setStatus is called.
 */
package com.dravatec.ui.adpters;

/**
 * One offline-map city. Status: 0 not downloaded, 1 downloading, 2 waiting, 3 paused, 4 done,
 * 5-9 errors, 10 installing.
 */
public class OfflineMapItem {
    private int cityId;
    private String cityName;
    private long size;
    private int status;
    private int progress;
    private boolean havaUpdate;

    public OfflineMapItem(int cityId, String cityName, long size) {
        this.cityId = cityId;
        this.cityName = cityName;
        this.size = size;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public long getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    /**
     * No range check; any int is stored as given.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isHavaUpdate() {
        return havaUpdate;
    }
}
