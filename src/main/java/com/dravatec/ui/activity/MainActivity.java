/*
 * Hosts the app's four main screens as tabs of a fragment tab host and asks for storage access at
 * start. onCreate loads the tab labels, builds the tabs in initView, then requests permissions;
 * the folders and the GPS file list are set up only once access is known to be granted. A delayed
 * message reaches MyHandler three seconds after start, where it is only logged. Back presses go
 * first to BackHandlerHelper, and otherwise a second press within two seconds ends the process.
 */
package com.dravatec.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.dravatec.tools.GpsFiles;
import com.dravatec.tools.IcarFiles;
import com.dravatec.tools.RecordTrack;
import com.dravatec.ui.R;
import com.dravatec.ui.base.BaseFragmentActivity;
import com.dravatec.ui.customview.MyFragmentTabHost;
import com.dravatec.ui.customview.fragmentBackHandler.BackHandlerHelper;
import com.dravatec.ui.fragment.PersonalFragment;
import com.dravatec.ui.fragment.PhotoAlbumFragment;
import com.dravatec.ui.fragment.RecorderFragment;
import com.dravatec.ui.fragment.TravelNotesFragment;

import junit.framework.Assert;

/**
 * 主页面
 */

@SuppressLint("Override")
public class MainActivity extends BaseFragmentActivity {
    private static final String Tag = "MainActivity";

    public MyFragmentTabHost ftabhost;


    public static boolean updateImageList = false;

    private LayoutInflater inflater;
    /**
     * tabtag, tabclass and the string array tabtext are read by the same index, so they must stay in
     * the same order and length.
     */
    private String tabtag[] = {"RecorderFragment", "TravelNotesFragment", "PhotoAlbumFragment", "PersonalFragment"};
    private String tabtext[];

    public static Class tabclass[] = {RecorderFragment.class, TravelNotesFragment.class, PhotoAlbumFragment.class, PersonalFragment.class};
    private Context mContext;
    /**
     * Time of the last back press that showed the exit toast; it is 0 until then, so the first
     * press always shows the toast.
     */
    private long mExitTime = 0;
    private MyHandler mHandler;
    /**
     * Message code sent three seconds after start and handled by MyHandler.
     */
    public static final int Message_What_App_Check_Updata = 200;

    //Request Code
    private static final int WRITE_REQUEST_CODE = 101;
    private static final int READ_REQUEST_CODE = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);


        // The labels come from a string array resource and need at least as many entries as
        // tabtag, since getTabView indexes it by tab number.
        tabtext = getResources().getStringArray(R.array.main_activity_fragment_name);
        Assert.assertEquals(tabtag.length, tabtag.length);

        initView();
        permissionsResult();

        RecordTrack.d(Tag, "---MainActivity--Message_What_App_Check_Updata");

        // mHandler is created in initView, so this check passes once initView has run.
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(Message_What_App_Check_Updata, 3000);
        }

    }

    /**
     * 初始化页面
     */
    private void initView() {
        mContext = this;
        mHandler = new MyHandler();
        inflater = LayoutInflater.from(this);
        ftabhost = (MyFragmentTabHost) this.findViewById(android.R.id.tabhost);
        ftabhost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // A null divider drawable removes the lines between tab indicators.
        ftabhost.getTabWidget().setDividerDrawable(null);

        // One tab is added per entry in tabtag, and index i also picks the class from tabclass and the
        // label from tabtext.
        for (int i = 0; i < tabtag.length; i++) {
            View v = getTabView(i);
            TabSpec tab = ftabhost.newTabSpec(tabtag[i]).setIndicator(v);
            ftabhost.addTab(tab, tabclass[i], null);
        }
    }

    /**
     * 获取Tab指示视图
     */
    @SuppressLint("InflateParams")
    private View getTabView(int index) {
        // Inflated with no parent because the tab host attaches the view itself through
        // setIndicator.
        View v = inflater.inflate(R.layout.activity_main_tabview, null);
        TextView tv = (TextView) v.findViewById(R.id.tvtext);
        ImageView iv = (ImageView) v.findViewById(R.id.tabicon);
        tv.setText(tabtext[index]);
        tv.setTextSize(10);

        // Each index picks its own selector icon; an index above 3 would get a label but no icon.
        if (index == 0) {
            iv.setBackgroundResource(R.drawable.selector_tab_recorder_fragment);
        }
        if (index == 1) {
            iv.setBackgroundResource(R.drawable.selector_tab_travelnotes_fragment);
        }
        if (index == 2) {
            iv.setBackgroundResource(R.drawable.selector_tab_photoalbum_fragment);
        }
        if (index == 3) {
            iv.setBackgroundResource(R.drawable.selector_tab_personal_fragment);
        }

        return v;
    }

    @Override
    public void onBackPressed() {
        // When the helper returns true, the activity does nothing more with the press.
        if (BackHandlerHelper.handleBackPress(this)) {
        } else {
            RecordTrack.d(Tag, "---------MainActivity-------onBackPressed--");

            // Example: a press at t = 10000 ms shows the toast and stores 10000; a press at 11500
            // (1500 ms later) exits, while one at 12500 (2500 ms later) shows the toast again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(mContext, R.string.confirm_sys_ext, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                // System.exit ends the whole process rather than just finishing this activity.
                System.exit(0);
            }
        }
    }

    /**
     * 切换到指定索引的Tab
     */
    public void switchToTab(final int index) {
        RecordTrack.d(Tag, "---MainActivity--switchToTab--index=" + index);

        // Clicking the tab view selects the tab the same way a user tap would; index must be from
        // 0 to 3, matching the tabs added in initView.
        ftabhost.getTabWidget().getChildTabViewAt(index).performClick();
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The update-check code is the only message handled, and it is only logged.
            switch (msg.what) {

                case Message_What_App_Check_Updata:
                    RecordTrack.e(Tag, "------Message_What_App_Check_Updata---");
                    break;
                default:
                    break;
            }
        }
    }

    public void AppCheckUpdata() {
    }

    /**
     * Requesting storage permissions on Android 6.0 and above
     */
    private void permissionsResult() {

        // On API 23 and above the request is made with code 1. Below that the permissions were
        // granted at install, so the folders and the GPS file list are set up at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            IcarFiles.checkDirs();
            GpsFiles.initGpsFilesList();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // Success is judged from the first result, which belongs to READ_EXTERNAL_STORAGE, the
            // first permission asked for; an empty result array, as when the request is cancelled,
            // counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Request permission approved.
                IcarFiles.checkDirs();
                GpsFiles.initGpsFilesList();
                RecordTrack.d(Tag,"onRequestPermissionsResult, req ok!!!");
            } else {
                //Request permission denied.
                Toast.makeText(this, "申请读写权限拒绝，请手动打开相关权限!", Toast.LENGTH_SHORT).show();
            }
        }

    }


}
