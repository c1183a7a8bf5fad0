/*
 * Shows a live video stream full screen on a SurfaceView, with a title bar that carries back and
 * snapshot buttons. onResume starts the stream on the surface, shows the bar and takes a
 * screen-bright wake lock, and onPause stops the stream and releases the lock. The bar and its
 * auto-hide timer share mHandler: showing the bar posts hidebar for ten seconds, and tapping the
 * surface toggles the bar. A snapshot runs on a worker thread and hands its file path back to the
 * main thread through the same handler for a toast.
 */
package com.dravatec.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dravatec.jni.JCarSdk;
import com.dravatec.tools.RecordTrack;
import com.dravatec.ui.R;
import com.dravatec.ui.base.BaseTitleActivity;
import com.dravatec.ui.customview.TitleBar;

/**
 * 实时直播全屏播放
 */
public class LiveFullScreenPlayActivity extends BaseTitleActivity implements View.OnClickListener {
    private SurfaceView surface;
    private Context mContext;
    private String TAG = "LiveFullScreenPlayActivity";
    private String imgpath;
    /**
     * Created with the activity on the main thread, so every runnable posted to it runs on the UI
     * thread, including those posted from the snapshot thread.
     */
    private Handler mHandler = new Handler();
    private PowerManager.WakeLock mWakeLock;
    /**
     * The title bar given to initTitleBar; onClick and showCtlBar read it, so it must be set
     * before onResume runs.
     */
    private TitleBar topbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.activity_live_play_fullscreen);
        initViews();
    }

    private void initViews() {
        surface = (SurfaceView) findViewById(R.id.surface);
        surface.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_imagebutton:
                this.finish();
                break;
            case R.id.titlebar_right_imagebutton:
                snapShort();
                break;
            case R.id.surface:
                // Hiding by hand cancels the pending auto-hide; showing again restarts the
                // ten-second timer.
                if (topbar.getVisibility() == View.VISIBLE) {
                    mHandler.removeCallbacks(hidebar);
                    topbar.setVisibility(View.INVISIBLE);
                } else {
                    showCtlBar();
                }
                break;

            default:
                break;
        }

    }

    /**
     * 页面暂停
     */
    @Override
    protected void onPause() {
        RecordTrack.d(TAG, "--LiveFullScreenPlayActivity---------- onPause");
        super.onPause();

        // Cancel the auto-hide so it does not run while paused; onResume posts a fresh one.
        mHandler.removeCallbacks(hidebar);

        // 停止直播
        JCarSdk.getInstance().ToStopLive();

        if (mWakeLock != null) {
            mWakeLock.release();
            // Nulling the lock lets onResume acquire a new one on the next resume.
            mWakeLock = null;
        }
    }

    /**
     * 页面恢复
     */
    @Override
    protected void onResume() {
        RecordTrack.d(TAG, "--LiveFullScreenPlayActivity---------- onResume");
        super.onResume();
        showCtlBar();
        surface.setBackgroundColor(Color.TRANSPARENT);

        JCarSdk.getInstance().ToStartLive(surface);

        // 申请一个WakeLock
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while the stream
            // plays; it is released in onPause.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "locktag");
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        }
    }

    private void snapShort() {
        new Thread() {
            public void run() {
                // ImageSnap runs on this worker thread rather than the UI thread; its path is left
                // in imgpath for showpath to read.
                imgpath = JCarSdk.getInstance().ImageSnap();

                // Removing first keeps at most one pending toast when snapshots are taken in quick
                // succession.
                mHandler.removeCallbacks(showpath);
                mHandler.postDelayed(showpath, 50);
            }
        }.start();
    }

    private Runnable showpath = new Runnable() {
        @Override
        public void run() {
            // A null or empty path means there is nothing to show; clearing imgpath keeps the same
            // path from being shown twice.
            if (imgpath != null && imgpath.length() > 0) {
                Toast.makeText(mContext, imgpath, Toast.LENGTH_SHORT).show();
                imgpath = null;
            }
        }
    };

    private void showCtlBar() {
        mHandler.removeCallbacks(hidebar);
        if (topbar.getVisibility() == View.INVISIBLE) {
            topbar.setVisibility(View.VISIBLE);
        }
        // 10000 ms, so the bar hides itself ten seconds after the last show.
        mHandler.postDelayed(hidebar, 10000);
    }

    private Runnable hidebar = new Runnable() {
        @Override
        public void run() {
            topbar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * 初始化标题栏
     */
    @Override
    protected void initTitleBar(TitleBar titlebar) {
        titlebar.setBgColor(getResources().getColor(R.color.orange_yellow_alpha_30));
        titlebar.setCenterTitle(getResources().getString(R.string.fragment_recorder_preview_title_text));
        titlebar.setCenterTextColor(getResources().getColor(R.color.white));

        titlebar.setLeftImageButton(R.drawable.transparent, R.drawable.orange_backarrow, View.VISIBLE, this);
        titlebar.setRightImageButton(R.drawable.transparent, R.drawable.btn_snap, View.VISIBLE, this);

        ViewGroup.LayoutParams param = titlebar.getRightImageButton().getLayoutParams();
        // LayoutParams sizes are in pixels, so the snapshot button is 60 by 42 pixels whatever the
        // screen density.
        param.width = 60;
        param.height = 42;
        titlebar.getRightImageButton().setLayoutParams(param);

        topbar = titlebar;
    }
}
