package com.dravatec.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravatec.jni.JCarSdk;
import com.dravatec.jni.JParkMode_v2_Arg;
import com.dravatec.jni.JServerVersion;
import com.dravatec.jni.JSoftVersion;
import com.dravatec.ui.R;
import com.dravatec.ui.base.BaseTitleActivity;
import com.dravatec.ui.customview.LoadingDialog;
import com.dravatec.ui.customview.TitleBar;
import com.dravatec.ui.customview.YesNoDialog;

/**
 * Settings screen for the connected camera. Rows are shown according to the device's capability
 * numbers, and every change is sent to the device through JCarSdk.
 */
public class SettingsActivity extends BaseTitleActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private JCarSdk mJCarSdk; // 声明全局的Car Sdk
    private Button cameracheck;
    private Button appcheck;
    private Button download;
    private TextView softver;
    private TextView cameraver;
    private int videosoundCfg = 0; // 声音是否打开=0
    private RelativeLayout videoSoundLay;
    private CheckBox MusWelCheck;
    private CheckBox videoSoundCheck;
    private TextView videoSoundText;
    private RelativeLayout layout_adas;
    private RelativeLayout layout_gsensor;
    private TextView GsensorText;
    private TextView MotionDetText;

    private RelativeLayout layout_resolution;
    private TextView ResolutionText;

    private RelativeLayout layout_eledog;
    private CheckBox EleDogCheck;

    private RelativeLayout layout_pilaojiashi;
    private CheckBox PiLaoJiaShiCheck;

    private RelativeLayout layout_mus_wel;
    private RelativeLayout layout_speaker_vol;
    private RelativeLayout layout_pk2_frame_rate;
    private TextView Text_pk2_cur_frame_rate;
    private RelativeLayout layout_pk2_rec_time;
    private TextView Text_pk2_cur_rec_time;
    private RelativeLayout tmp_layout;

    private RelativeLayout layout_wifi;

    private RelativeLayout layout_cur_voltage;

    private RelativeLayout layout_low_voltage;
    private TextView Text_low_voltage;

    private CheckBox ParkMode2PwSaveCheck;
    private TextView Text_cur_voltage;

    private TextView Speaker_vol_cur_txt;
    private RelativeLayout layout_format; // 格式化SD卡
    private final int Msg_Dev_CurVersion = 1;
    private final int Msg_Dev_ServerVersion = 2;
    private final int Msg_Dev_Downloadfinish = 3;
    private final int Msg_Dev_Format_Finish_ok = 4;
    private final int Msg_Dev_Format_Finish_fail = 5;

    private LoadingDialog mLoading;
    private Context mContext;
    private int dialog_mode = 0;
    private int gsensor_cur = -1;
    private int resolution_cur = -1;
    private int adas_cur = -1;
    private int motion_det_cur = -1;
    private int speaker_vol_cur = -1;

    /**
     * This is the cached park mode 2 configuration. The dialogs and the power-save checkbox modify
     * it and send it back whole.
     */
    private JParkMode_v2_Arg ParkMode_v2_info;

    /**
     * This handler is created together with the activity on the main thread, so handleMessage may
     * update views. It receives the replies posted by excuteCmd's worker threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A null version object leaves the label unchanged. An invalid version shows the
                // "no device" text.
                case Msg_Dev_CurVersion:
                    // 显示摄像机版本
                    if (msg.obj != null) {
                        JSoftVersion mJsv = (JSoftVersion) msg.obj;
                        if (mJsv.isValidVersion())
                            cameraver.setText(mJsv.getStrVersion());
                        else
                            cameraver.setText(R.string.nodev);
                    }
                    break;
                case Msg_Dev_ServerVersion:
                    if (msg.obj != null) {
                        JServerVersion mJserver = (JServerVersion) msg.obj;
                        Toast.makeText(mContext,
                                "camera:" + mJserver.getCameraStrVersion()
                                        + ", app:" + mJserver.getAndroidStrVersion(),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case Msg_Dev_Downloadfinish:
                    hideWaitDialog();
                    break;
                // Both format replies close the wait dialog first, then report the outcome in a
                // toast.
                case Msg_Dev_Format_Finish_ok:
                case Msg_Dev_Format_Finish_fail:
                    hideWaitDialog();
                    if (msg.what == Msg_Dev_Format_Finish_ok)
                        Toast.makeText(mContext,
                                getResources().getString(R.string.setting_format_sd_ok),
                                Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(mContext,
                                getResources().getString(R.string.setting_format_sd_fail),
                                Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * mContext and mJCarSdk must be set before initViews, which queries the SDK and builds dialogs
     * with the context. requestWindowFeature has to come before setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        mJCarSdk = JCarSdk.getInstance();
        setContentView(R.layout.activity_setting);
        initViews();
        // The camera version is requested only after the views exist, because the reply writes to
        // cameraver.
        excuteCmd(Msg_Dev_CurVersion);
    }

    /**
     * Returns "0" if the package info cannot be read.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo;
        String version = "0";
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0x4000);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return version;
    }

    /**
     * Returns -1 if the package info cannot be read.
     */
    private int getVersionCode() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo;
        int version = -1;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0x4000);
            version = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return version;
    }

    private void initViews() {
        cameracheck = (Button) findViewById(R.id.cameracheck);
        appcheck = (Button) findViewById(R.id.appcheck);
        download = (Button) findViewById(R.id.download);
        softver = (TextView) findViewById(R.id.softver);
        cameraver = (TextView) findViewById(R.id.cameraver);
        videoSoundLay = (RelativeLayout) findViewById(R.id.setting_video_sound_lay);
        videoSoundCheck = (CheckBox) findViewById(R.id.setting_video_sound_checkbox);
        videoSoundText = (TextView) findViewById(R.id.setting_video_sound_text);

        softver.setText(getVersionName());
        cameracheck.setOnClickListener(this);
        appcheck.setOnClickListener(this);
        download.setOnClickListener(this);

        // 按设备能力编号显示对应的设置项
        if (mJCarSdk.ToCheckDevCap(0)) {
            layout_mus_wel = (RelativeLayout) findViewById(R.id.lay_mus_wel);
            layout_mus_wel.setVisibility(View.VISIBLE);
            MusWelCheck = (CheckBox) findViewById(R.id.setting_mus_wel_checkbox);
            // Only a value of exactly 1 counts as enabled. Any other return leaves the box
            // unchecked.
            if (mJCarSdk.ToGetMusWelCfg() == 1)
                MusWelCheck.setChecked(true);
            else
                MusWelCheck.setChecked(false);
            MusWelCheck.setOnCheckedChangeListener(this);
        }
        if (mJCarSdk.ToCheckDevCap(1)) {
            layout_gsensor = (RelativeLayout) findViewById(R.id.lay_gsensor_sel);
            layout_gsensor.setVisibility(View.VISIBLE);
            layout_gsensor.setOnClickListener(this);
            GsensorText = (TextView) findViewById(R.id.setting_gsensor_cur_text);
            gsensor_cur = mJCarSdk.ToNetDevGetGsensorCfg();
            android.util.Log.i("set_dbg", "gsensor_cur=" + gsensor_cur);
            // Gsensor codes 0 to 3 run from close to high. An unrecognised code hides the row
            // again even though the capability is present.
            if (gsensor_cur == 0)
                GsensorText.setText(getResources().getString(
                        R.string.setting_gsensor_close));
            else if (gsensor_cur == 1)
                GsensorText.setText(getResources().getString(
                        R.string.setting_gsensor_low));
            else if (gsensor_cur == 2)
                GsensorText.setText(getResources().getString(
                        R.string.setting_gsensor_middle));
            else if (gsensor_cur == 3)
                GsensorText.setText(getResources().getString(
                        R.string.setting_gsensor_high));
            else
                layout_gsensor.setVisibility(View.GONE);
        }
        if (mJCarSdk.ToCheckDevCap(7)) {
            RelativeLayout layout_motion_det = (RelativeLayout) findViewById(R.id.lay_motion_det_sel);
            layout_motion_det.setVisibility(View.VISIBLE);
            layout_motion_det.setOnClickListener(this);
            MotionDetText = (TextView) findViewById(R.id.setting_motion_det_cur_text);
            motion_det_cur = mJCarSdk.ToNetDevGetMotionDetCfg();
            if (motion_det_cur == 0)
                MotionDetText.setText(getResources().getString(
                        R.string.setting_motion_det_close));
            else if (motion_det_cur == 1)
                MotionDetText.setText(getResources().getString(
                        R.string.setting_motion_det_low));
            else if (motion_det_cur == 2)
                MotionDetText.setText(getResources().getString(
                        R.string.setting_motion_det_middle));
            else if (motion_det_cur == 3)
                MotionDetText.setText(getResources().getString(
                        R.string.setting_motion_det_high));
            else
                layout_motion_det.setVisibility(View.GONE);
        }
        if (mJCarSdk.ToCheckDevCap(2)) {
            layout_resolution = (RelativeLayout) findViewById(R.id.lay_resolution_sel);
            ResolutionText = (TextView) findViewById(R.id.setting_resolution_cur_text);
            layout_resolution.setVisibility(View.VISIBLE);
            layout_resolution.setOnClickListener(this);
            resolution_cur = mJCarSdk.ToNetDevGetResolutionCfg();
            android.util.Log.i("set_dbg", "resolution_cur=" + resolution_cur);
            // Resolution codes 0 to 3 are 720P, 1080P, 1296P and 1440P. Any other code hides the
            // row again.
            if (resolution_cur == 0)
                ResolutionText.setText(getResources().getString(
                        R.string.setting_resolution_720P));
            else if (resolution_cur == 1)
                ResolutionText.setText(getResources().getString(
                        R.string.setting_resolution_1080P));
            else if (resolution_cur == 2)
                ResolutionText.setText(getResources().getString(
                        R.string.setting_resolution_1296P));
            else if (resolution_cur == 3)
                ResolutionText.setText(getResources().getString(
                        R.string.setting_resolution_1440P));
            else
                layout_resolution.setVisibility(View.GONE);
        }
        if (mJCarSdk.ToCheckDevCap(3)) {
            layout_format = (RelativeLayout) findViewById(R.id.lay_format_sd);
            layout_format.setVisibility(View.VISIBLE);
            layout_format.setOnClickListener(this);
        }
        if (mJCarSdk.ToCheckDevCap(4)) {
            layout_wifi = (RelativeLayout) findViewById(R.id.lay_wifi_pw);
            layout_wifi.setVisibility(View.VISIBLE);
            layout_wifi.setOnClickListener(this);
        }

        // Audio config 0 means off and 1 means on. Any other value greys the row, disables the
        // checkbox and attaches no listener, so the user cannot change it.
        videosoundCfg = mJCarSdk.GetAudioCfg();

        if (videosoundCfg == 0) {
            videoSoundLay.setBackgroundColor(getResources().getColor(
                    R.color.white));
            videoSoundCheck.setEnabled(true);
            videoSoundCheck.setChecked(false);
            videoSoundText.setTextColor(getResources().getColor(R.color.black));
            // The listener is set after setChecked, so loading the current state does not trigger
            // SetAudioCfg.
            videoSoundCheck.setOnCheckedChangeListener(this);
        } else if (videosoundCfg == 1) {
            videoSoundLay.setBackgroundColor(getResources().getColor(
                    R.color.white));
            videoSoundCheck.setEnabled(true);
            videoSoundCheck.setChecked(true);
            videoSoundText.setTextColor(getResources().getColor(R.color.black));
            videoSoundCheck.setOnCheckedChangeListener(this);
        } else {
            videoSoundLay.setBackgroundColor(getResources().getColor(
                    R.color.background_gray));
            videoSoundText.setTextColor(getResources().getColor(
                    R.color.black_alpha_70));
            videoSoundCheck.setChecked(false);
            videoSoundCheck.setEnabled(false);
        }
        if (mJCarSdk.ToCheckDevCap(8)) {
            layout_speaker_vol = (RelativeLayout) findViewById(R.id.lay_speaker_vol);
            Speaker_vol_cur_txt = (TextView) findViewById(R.id.speaker_vol_cur_text);

            layout_speaker_vol.setVisibility(View.VISIBLE);
            layout_speaker_vol.setOnClickListener(this);

            speaker_vol_cur = mJCarSdk.ToNetDevGetSpeakerVolCfg();
            android.util.Log.i("set_dbg", "speaker_vol_cur=" + speaker_vol_cur);
            // Speaker volume codes 0 to 4 run from mute to highest. An unknown code keeps the row
            // visible with the layout's default text.
            if (speaker_vol_cur == 0)
                Speaker_vol_cur_txt.setText(getResources().getString(
                        R.string.speaker_vol_mute));
            else if (speaker_vol_cur == 1)
                Speaker_vol_cur_txt.setText(getResources().getString(
                        R.string.speaker_vol_low));
            else if (speaker_vol_cur == 2)
                Speaker_vol_cur_txt.setText(getResources().getString(
                        R.string.speaker_vol_middle));
            else if (speaker_vol_cur == 3)
                Speaker_vol_cur_txt.setText(getResources().getString(
                        R.string.speaker_vol_high));
            else if (speaker_vol_cur == 4)
                Speaker_vol_cur_txt.setText(getResources().getString(
                        R.string.speaker_vol_highest));
        }
        if (mJCarSdk.ToCheckDevCap(9)) {
            layout_eledog = (RelativeLayout) findViewById(R.id.lay_eledog);
            layout_eledog.setVisibility(View.VISIBLE);
            EleDogCheck = (CheckBox) findViewById(R.id.eledog_checkbox);
            if (mJCarSdk.ToNetDevGetEleDogCfg() == 1)
                EleDogCheck.setChecked(true);
            else
                EleDogCheck.setChecked(false);
            EleDogCheck.setOnCheckedChangeListener(this);
        }
        if (mJCarSdk.ToCheckDevCap(10)) {
            layout_pilaojiashi = (RelativeLayout) findViewById(R.id.lay_pilaojiashi);
            layout_pilaojiashi.setVisibility(View.VISIBLE);
            PiLaoJiaShiCheck = (CheckBox) findViewById(R.id.pilaojiashi_checkbox);
            if (mJCarSdk.ToNetDevGetPiLaoJiaShiCfg() == 1)
                PiLaoJiaShiCheck.setChecked(true);
            else
                PiLaoJiaShiCheck.setChecked(false);
            PiLaoJiaShiCheck.setOnCheckedChangeListener(this);
        }
        // Park mode 2 shows several hint, title and setting rows. tmp_layout is reused only to
        // make the hint and title rows visible.
        if (mJCarSdk.ToCheckDevCap(11)) {
            // park mode 2
            tmp_layout = (RelativeLayout) findViewById(R.id.lay_park_mode2_hint);
            tmp_layout.setVisibility(View.VISIBLE);

            layout_pk2_frame_rate = (RelativeLayout) findViewById(R.id.lay_park_mode2_frame_rate);
            layout_pk2_frame_rate.setVisibility(View.VISIBLE);
            layout_pk2_frame_rate.setOnClickListener(this);
            Text_pk2_cur_frame_rate = (TextView) findViewById(R.id.parkmode2_frame_rate_cur_text);

            tmp_layout = (RelativeLayout) findViewById(R.id.lay_parkmode2_rectime_hit);
            tmp_layout.setVisibility(View.VISIBLE);

            layout_pk2_rec_time = (RelativeLayout) findViewById(R.id.lay_parkmode2_rectime);
            layout_pk2_rec_time.setVisibility(View.VISIBLE);
            layout_pk2_rec_time.setOnClickListener(this);
            Text_pk2_cur_rec_time = (TextView) findViewById(R.id.parkmode2_rectime_cur_text);

            tmp_layout = (RelativeLayout) findViewById(R.id.lay_parkmode2_savepower_title);
            tmp_layout.setVisibility(View.VISIBLE);

            tmp_layout = (RelativeLayout) findViewById(R.id.lay_parkmode2_savepower);
            tmp_layout.setVisibility(View.VISIBLE);
            ParkMode2PwSaveCheck = (CheckBox) findViewById(R.id.parkmode2_savepower_checkbox);

            // The listener is attached only after setChecked, so the initial state read from the
            // device is not written straight back to it. The same ordering is used for the other
            // checkboxes in this method.
            ParkMode_v2_info = mJCarSdk.ToNetDevGetParkMode_V2_Cfg();
            if (ParkMode_v2_info != null) {
                if (ParkMode_v2_info.power_save == 1)
                    ParkMode2PwSaveCheck.setChecked(true);
                else
                    ParkMode2PwSaveCheck.setChecked(false);
                ParkMode2PwSaveCheck.setOnCheckedChangeListener(this);

                // A frame rate of 0 is normal recording. Any other value is labelled as the second
                // mode.
                if (ParkMode_v2_info.rec_frame_rate == 0) {
                    Text_pk2_cur_frame_rate.setText(getResources().getString(
                            R.string.parkmode2_normal_rec));
                } else {
                    Text_pk2_cur_frame_rate.setText(getResources().getString(
                            R.string.parkmode2_suoshiluying));
                }

                // Codes 0 to 4 select the recording-time label. Other values leave the text as it
                // is in the layout.
                if (ParkMode_v2_info.park_rec_time_mint == 0) {
                    Text_pk2_cur_rec_time.setText(getResources().getString(
                            R.string.parkmode2_rec_time_15min));
                } else if (ParkMode_v2_info.park_rec_time_mint == 1) {
                    Text_pk2_cur_rec_time.setText(getResources().getString(
                            R.string.parkmode2_rec_time_1hour));
                } else if (ParkMode_v2_info.park_rec_time_mint == 2) {
                    Text_pk2_cur_rec_time.setText(getResources().getString(
                            R.string.parkmode2_rec_time_8hour));
                } else if (ParkMode_v2_info.park_rec_time_mint == 3) {
                    Text_pk2_cur_rec_time.setText(getResources().getString(
                            R.string.parkmode2_rec_time_24hour));
                } else if (ParkMode_v2_info.park_rec_time_mint == 4) {
                    Text_pk2_cur_rec_time.setText(getResources().getString(
                            R.string.parkmode2_rec_time_alwayrec));
                }

            }

            if (mJCarSdk.ToCheckDevCap(12)) {
                layout_cur_voltage = (RelativeLayout) findViewById(R.id.lay_parkmode2_bat_cur_valtage);
                layout_cur_voltage.setVisibility(View.VISIBLE);
                Text_cur_voltage = (TextView) findViewById(R.id.parkmode2_bat_cur_valtage_text);
                // 电压值以0.1V为单位
                int bat_v = mJCarSdk.ToNetDevGetBatVoltage();
                String string_v;
                // Battery voltage arrives in tenths of a volt, so 125 is shown as "12.5V".
                // Readings of 3 or less, or above 400, are shown as "---". The "%2.1f" width is
                // only a minimum, so 400 still prints in full as "40.0V".
                if (bat_v <= 3 || bat_v > 400)
                    string_v = String.format("---");
                else
                    string_v = String.format("%2.1fV", bat_v / 10.0);
                Text_cur_voltage.setText(string_v);
                layout_low_voltage = (RelativeLayout) findViewById(R.id.lay_parkmode2_bat_low_valtage);
                layout_low_voltage.setVisibility(View.VISIBLE);
                layout_low_voltage.setOnClickListener(this);
                Text_low_voltage = (TextView) findViewById(R.id.parkmode2_bat_low_valtage_text);

                // This reads the park mode 2 structure fetched above. The voltage rows are nested
                // inside capability 11, so they only appear when park mode 2 is supported.
                if (ParkMode_v2_info.low_voltage == 1) {
                    Text_low_voltage.setText(getResources().getString(
                            R.string.low_voltage_118_238));
                } else {
                    Text_low_voltage.setText(getResources().getString(
                            R.string.low_voltage_116_236));
                }
            }

        }

    }

    /**
     * Mode 0 shows the download text and any other mode shows the format text. Each call replaces
     * mLoading with a new dialog.
     */
    private void showWaitDialog(int mode) {
        if (mode == 0)
            mLoading = new LoadingDialog(mContext, R.string.download_note);
        else
            mLoading = new LoadingDialog(mContext, R.string.format_waiting);
        mLoading.show();
    }

    /**
     * This does nothing if no dialog was created or if it is already hidden, so a late reply is
     * harmless.
     */
    private void hideWaitDialog() {
        if (mLoading != null && mLoading.isShow()) {
            mLoading.dismiss();
        }
    }

    /**
     * Each call starts a new thread so that blocking SDK calls stay off the UI thread. Results go
     * back through mHandler because views may only be touched on the main thread. The Msg_Dev_*
     * codes serve both as command codes here and as the reply's msg.what.
     */
    private void excuteCmd(final int cmd) {
        Thread mThread = new Thread() {
            public void run() {
                Message message;
                switch (cmd) {
                    case Msg_Dev_CurVersion:
                        // 获取摄像机版本信息
                        JSoftVersion mJsv = mJCarSdk.getDevSoftVer();

                        Message msg = Message.obtain();
                        msg.what = Msg_Dev_CurVersion;
                        msg.obj = mJsv;
                        mHandler.sendMessage(msg);
                        break;
                    // The server version is fetched off the UI thread and shown as a toast by the
                    // handler.
                    case Msg_Dev_ServerVersion:
                        // 获取服务器上摄像机板的版本
                        JServerVersion mJserver = mJCarSdk.getServerSoftVer();

                        if (mJserver != null)
                            Log.i("wcl", "v1:" + mJserver.getCameraStrVersion());
                        message = Message.obtain();
                        message.what = Msg_Dev_ServerVersion;
                        message.obj = mJserver;
                        // 在handler里面解析Obj的数据结构
                        mHandler.sendMessage(message);
                        break;
                    // Both update files are fetched one after the other. The finish message is
                    // sent whatever the results, so that the wait dialog is always closed.
                    case Msg_Dev_Downloadfinish:
                        // 下载更新
                        mJCarSdk.downloadUpdateFile(0);
                        mJCarSdk.downloadUpdateFile(1);
                        mHandler.sendEmptyMessage(Msg_Dev_Downloadfinish);
                        break;
                    // Formatting is requested with the "ok" code. The "fail" code is only ever
                    // sent back as a reply.
                    case Msg_Dev_Format_Finish_ok:
                        // 格式化SD卡
                        if (mJCarSdk.ToNetDevFormatSd(0) == 0)
                            mHandler.sendEmptyMessage(Msg_Dev_Format_Finish_ok);
                        else
                            mHandler.sendEmptyMessage(Msg_Dev_Format_Finish_fail);
                        break;
                }
            }
        };
        mThread.start();
    }

    /**
     * Back closes this screen directly instead of using the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                finish();
                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {

        // appcheck and cameracheck both ask for the server version, and the resulting toast shows
        // both the camera and the app versions.
        switch (v.getId()) {
            case R.id.appcheck:
                excuteCmd(Msg_Dev_ServerVersion);
                break;
            case R.id.cameracheck:
                excuteCmd(Msg_Dev_ServerVersion);
                break;
            case R.id.download:
                // The wait dialog is shown before the worker starts so that the finish message has
                // a dialog to dismiss.
                showWaitDialog(0);
                excuteCmd(Msg_Dev_Downloadfinish);
                break;

            // Formatting starts only after the user confirms in the yes/no dialog. The wait dialog
            // is shown before the format thread starts.
            case R.id.lay_format_sd: {
                final YesNoDialog mYesNoDialog = new YesNoDialog(
                        SettingsActivity.this, R.style.yes_no_dialog);
                mYesNoDialog.show();
                String mTitle = getResources().getString(
                        R.string.format_confim_text);
                mYesNoDialog.tv_title.setText(mTitle);
                mYesNoDialog.tv_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWaitDialog(1);
                        excuteCmd(Msg_Dev_Format_Finish_ok);
                        mYesNoDialog.dismiss();
                    }
                });
            }
            break;

            case R.id.lay_gsensor_sel: {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(getResources().getString(
                        R.string.setting_gsensor_hint));/* 设置对话框的标题 */

                // The list runs from high to off, the reverse of the device codes 0 (close) to 3
                // (high). A device value v therefore sits at list index 3 - v; for example, device
                // 1 (low) is preselected at index 2. Any other value leaves index 0 (high)
                // preselected.
                final String select_item[] = {
                        getResources().getString(
                                R.string.setting_gsensor_high),
                        getResources().getString(
                                R.string.setting_gsensor_middle),
                        getResources()
                                .getString(R.string.setting_gsensor_low),
                        getResources().getString(
                                R.string.setting_gsensor_close)};
                int index_def = 0;

                if (gsensor_cur == 0)
                    index_def = 3;
                else if (gsensor_cur == 1)
                    index_def = 2;
                else if (gsensor_cur == 2)
                    index_def = 1;

                dialog.setSingleChoiceItems(select_item, index_def,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The device is written only when the choice differs from the
                                // cached value, but the label is always refreshed. Re-picking the
                                // current entry therefore sends nothing.
                                if ((arg1 == 0) && (gsensor_cur != 3)) {
                                    gsensor_cur = 3;
                                    mJCarSdk.ToNetDevSetGsensorCfg(gsensor_cur);
                                } else if ((arg1 == 1) && (gsensor_cur != 2)) {
                                    gsensor_cur = 2;
                                    mJCarSdk.ToNetDevSetGsensorCfg(gsensor_cur);
                                } else if ((arg1 == 2) && (gsensor_cur != 1)) {
                                    gsensor_cur = 1;
                                    mJCarSdk.ToNetDevSetGsensorCfg(gsensor_cur);
                                } else if ((arg1 == 3) && (gsensor_cur != 0)) {
                                    gsensor_cur = 0;
                                    mJCarSdk.ToNetDevSetGsensorCfg(gsensor_cur);
                                }
                                GsensorText.setText(select_item[arg1]);
                                arg0.dismiss();
                            }
                        });
                dialog.create().show();
            }
            break;
            case R.id.lay_motion_det_sel: {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(getResources().getString(
                        R.string.setting_motion_det_hint));/* 设置对话框的标题 */

                final String select_item[] = {
                        getResources().getString(
                                R.string.setting_motion_det_high),
                        getResources().getString(
                                R.string.setting_motion_det_middle),
                        getResources().getString(R.string.setting_motion_det_low),
                        getResources().getString(
                                R.string.setting_motion_det_close)};
                int index_def = 0;

                if (motion_det_cur == 0)
                    index_def = 3;
                else if (motion_det_cur == 1)
                    index_def = 2;
                else if (motion_det_cur == 2)
                    index_def = 1;

                dialog.setSingleChoiceItems(select_item, index_def,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                if ((arg1 == 0) && (motion_det_cur != 3)) {
                                    motion_det_cur = 3;
                                    mJCarSdk.ToNetDevSetMotionDetCfg(motion_det_cur);
                                } else if ((arg1 == 1) && (motion_det_cur != 2)) {
                                    motion_det_cur = 2;
                                    mJCarSdk.ToNetDevSetMotionDetCfg(motion_det_cur);
                                } else if ((arg1 == 2) && (motion_det_cur != 1)) {
                                    motion_det_cur = 1;
                                    mJCarSdk.ToNetDevSetMotionDetCfg(motion_det_cur);
                                } else if ((arg1 == 3) && (motion_det_cur != 0)) {
                                    motion_det_cur = 0;
                                    mJCarSdk.ToNetDevSetMotionDetCfg(motion_det_cur);
                                }
                                MotionDetText.setText(select_item[arg1]);
                                arg0.dismiss();
                            }
                        });
                dialog.create().show();
            }
            break;

            case R.id.lay_resolution_sel: {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(getResources().getString(
                        R.string.setting_resolution_hint));/* 设置对话框的标题 */

                // The list offers 1440P, 1080P and 720P only, so device value 2 (1296P), or any
                // unknown value, falls back to preselecting 1080P at index 1. Confirming that
                // entry then sends 1, because the cached 2 differs from it.
                final String select_item[] = {
                        getResources().getString(
                                R.string.setting_resolution_1440P),
                        getResources().getString(
                                R.string.setting_resolution_1080P),
                        getResources().getString(
                                R.string.setting_resolution_720P)};
                int index_def = 1;

                if (resolution_cur == 3)
                    index_def = 0;
                else if (resolution_cur == 1)
                    index_def = 1;
                else if (resolution_cur == 0)
                    index_def = 2;

                dialog.setSingleChoiceItems(select_item, index_def,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                if ((arg1 == 0) && (resolution_cur != 3)) {
                                    resolution_cur = 3;
                                    mJCarSdk.ToNetDevSetResolutionCfg(resolution_cur);
                                } else if ((arg1 == 1) && (resolution_cur != 1)) {
                                    resolution_cur = 1;
                                    mJCarSdk.ToNetDevSetResolutionCfg(resolution_cur);
                                } else if ((arg1 == 2) && (resolution_cur != 0)) {
                                    resolution_cur = 0;
                                    mJCarSdk.ToNetDevSetResolutionCfg(resolution_cur);
                                }
                                ResolutionText.setText(select_item[arg1]);
                                arg0.dismiss();
                            }
                        });
                dialog.create().show();
            }
            break;
            case R.id.lay_speaker_vol: {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(getResources().getString(
                        R.string.speaker_vol_title));/* 设置对话框的标题 */

                // Volume runs from highest to mute, so device value v maps to index 4 - v; for
                // example, 1 (low) maps to index 3. A value of 4, or any unknown value, preselects
                // "highest" at index 0.
                final String select_item[] = {
                        getResources().getString(R.string.speaker_vol_highest),
                        getResources().getString(R.string.speaker_vol_high),
                        getResources().getString(R.string.speaker_vol_middle),
                        getResources().getString(R.string.speaker_vol_low),
                        getResources().getString(R.string.speaker_vol_mute)};
                int index_def = 0;

                if (speaker_vol_cur == 0)
                    index_def = 4;
                else if (speaker_vol_cur == 1)
                    index_def = 3;
                else if (speaker_vol_cur == 2)
                    index_def = 2;
                else if (speaker_vol_cur == 3)
                    index_def = 1;

                dialog.setSingleChoiceItems(select_item, index_def,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                if ((arg1 == 0) && (speaker_vol_cur != 4)) {
                                    speaker_vol_cur = 4;
                                    mJCarSdk.ToNetDevSetSpeakerVolCfg(speaker_vol_cur);
                                } else if ((arg1 == 1) && (speaker_vol_cur != 3)) {
                                    speaker_vol_cur = 3;
                                    mJCarSdk.ToNetDevSetSpeakerVolCfg(speaker_vol_cur);
                                } else if ((arg1 == 2) && (speaker_vol_cur != 2)) {
                                    speaker_vol_cur = 2;
                                    mJCarSdk.ToNetDevSetSpeakerVolCfg(speaker_vol_cur);
                                } else if ((arg1 == 3) && (speaker_vol_cur != 1)) {
                                    speaker_vol_cur = 1;
                                    mJCarSdk.ToNetDevSetSpeakerVolCfg(speaker_vol_cur);
                                } else if ((arg1 == 4) && (speaker_vol_cur != 0)) {
                                    speaker_vol_cur = 0;
                                    mJCarSdk.ToNetDevSetSpeakerVolCfg(speaker_vol_cur);
                                }
                                Speaker_vol_cur_txt.setText(select_item[arg1]);
                                arg0.dismiss();
                            }
                        });
                dialog.create().show();
            }
            break;
            case R.id.lay_wifi_pw:
                AlertDialog.Builder builder;
                LayoutInflater inflater = LayoutInflater.from(mContext);
                final View dialogView = inflater.inflate(R.layout.lay_wifi_pw, null);
                builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getResources().getString(R.string.setting_new_pw_hit));
                builder.setView(dialogView);

                builder.setPositiveButton(
                        getResources().getString(R.string.confirm_btn_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                EditText pw_edit1, pw_edit2;
                                pw_edit1 = (EditText) dialogView
                                        .findViewById(R.id.edit_wifi_text1);
                                pw_edit2 = (EditText) dialogView
                                        .findViewById(R.id.edit_wifi_text2);

                                // Both entries must match and be at least 8 characters long;
                                // otherwise setting_pw_fail is shown. This SDK call runs
                                // synchronously on the UI thread, and a return of 0 means the
                                // password was accepted.
                                if (pw_edit1.getText().toString()
                                        .equals(pw_edit2.getText().toString())) {
                                    if (pw_edit1.getText().length() < 8) {
                                        Toast.makeText(
                                                mContext,
                                                getResources().getString(
                                                        R.string.setting_pw_fail),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        String pw = pw_edit1.getText().toString();
                                        if (mJCarSdk.ToNetDevWifiPw(pw) == 0) {
                                            Toast.makeText(
                                                    mContext,
                                                    getResources().getString(
                                                            R.string.setting_pw_ok),
                                                    Toast.LENGTH_LONG).show();
                                        } else
                                            Toast.makeText(
                                                    mContext,
                                                    getResources().getString(
                                                            R.string.setting_pw_fail2),
                                                    Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(
                                            mContext,
                                            getResources().getString(
                                                    R.string.setting_pw_fail),
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                builder.setNegativeButton(
                        getResources().getString(R.string.confirm_btn_no), null);
                builder.show();
                break;
            // The title bar's back button is registered with this listener in initTitleBar.
            case R.id.titlebar_left_imagebutton:
                finish();
                break;
            case R.id.lay_park_mode2_frame_rate: {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                final String select_item[] = {
                        getResources().getString(
                                R.string.parkmode2_normal_rec),
                        getResources().getString(R.string.parkmode2_suoshiluying)};
                int index_def = 0;

                // A stored rate of 0 is normal recording. Every other value is shown as the second
                // entry, which matches how initViews labels it.
                if (ParkMode_v2_info.rec_frame_rate == 0)
                    index_def = 0;
                else
                    index_def = 1;
                dialog.setSingleChoiceItems(select_item, index_def,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // ParkMode_v2_info holds all park mode 2 fields, and every setter
                                // sends the whole structure. Changing one field here also resends
                                // the cached power-save, low-voltage and recording-time values.
                                if ((arg1 == 0)
                                        && (ParkMode_v2_info.rec_frame_rate != 0)) {
                                    ParkMode_v2_info.rec_frame_rate = 0;
                                    // set
                                    mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                                } else if ((arg1 == 1)
                                        && (ParkMode_v2_info.rec_frame_rate != 1)) {
                                    ParkMode_v2_info.rec_frame_rate = 1;
                                    // set
                                    mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                                }

                                Text_pk2_cur_frame_rate.setText(select_item[arg1]);
                                arg0.dismiss();
                            }
                        });
                dialog.create().show();
            }
            break;
            case R.id.lay_parkmode2_bat_low_valtage: {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                final String select_item[] = {
                        getResources().getString(R.string.low_voltage_116_236),
                        getResources().getString(R.string.low_voltage_118_238)};
                int index_def = 0;

                // Low-voltage code 0 is the first entry (low_voltage_116_236) and 1 is the second.
                // initViews labels any non-1 value with the first entry as well.
                if (ParkMode_v2_info.low_voltage == 0)
                    index_def = 0;
                else
                    index_def = 1;
                dialog.setSingleChoiceItems(select_item, index_def,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                if ((arg1 == 0)
                                        && (ParkMode_v2_info.low_voltage != 0)) {
                                    ParkMode_v2_info.low_voltage = 0;
                                    // set
                                    mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                                } else if ((arg1 == 1)
                                        && (ParkMode_v2_info.low_voltage != 1)) {
                                    ParkMode_v2_info.low_voltage = 1;
                                    // set
                                    mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                                }

                                Text_low_voltage.setText(select_item[arg1]);
                                arg0.dismiss();
                            }
                        });
                dialog.create().show();
            }
            break;
            case R.id.lay_parkmode2_rectime: {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                // Recording-time codes 0 to 4 match the list index one to one, so index_def equals
                // the stored code whenever it is in range.
                final String select_item[] = {
                        getResources().getString(
                                R.string.parkmode2_rec_time_15min),
                        getResources().getString(
                                R.string.parkmode2_rec_time_1hour),
                        getResources().getString(
                                R.string.parkmode2_rec_time_8hour),
                        getResources().getString(
                                R.string.parkmode2_rec_time_24hour),
                        getResources().getString(
                                R.string.parkmode2_rec_time_alwayrec)};
                int index_def = 0;

                if (ParkMode_v2_info.park_rec_time_mint == 0)
                    index_def = 0;
                else if (ParkMode_v2_info.park_rec_time_mint == 1)
                    index_def = 1;
                else if (ParkMode_v2_info.park_rec_time_mint == 2)
                    index_def = 2;
                else if (ParkMode_v2_info.park_rec_time_mint == 3)
                    index_def = 3;
                else if (ParkMode_v2_info.park_rec_time_mint == 4)
                    index_def = 4;

                dialog.setSingleChoiceItems(select_item, index_def,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                if ((arg1 == 0)
                                        && (ParkMode_v2_info.park_rec_time_mint != 0)) {
                                    ParkMode_v2_info.park_rec_time_mint = 0;
                                    // set
                                    mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                                } else if ((arg1 == 1)
                                        && (ParkMode_v2_info.park_rec_time_mint != 1)) {
                                    ParkMode_v2_info.park_rec_time_mint = 1;
                                    // set
                                    mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                                } else if ((arg1 == 2)
                                        && (ParkMode_v2_info.park_rec_time_mint != 2)) {
                                    ParkMode_v2_info.park_rec_time_mint = 2;
                                    // set
                                    mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                                } else if ((arg1 == 3)
                                        && (ParkMode_v2_info.park_rec_time_mint != 3)) {
                                    ParkMode_v2_info.park_rec_time_mint = 3;
                                    // set
                                    mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                                } else if ((arg1 == 4)
                                        && (ParkMode_v2_info.park_rec_time_mint != 4)) {
                                    ParkMode_v2_info.park_rec_time_mint = 4;
                                    // set
                                    mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                                }
                                Text_pk2_cur_rec_time.setText(select_item[arg1]);
                                arg0.dismiss();
                            }
                        });
                dialog.create().show();
            }
            break;
        }
    }


    /**
     * On RESULT_OK the "btn_sel" extra defaults to 1. The process exits only when dialog_mode is
     * non-zero and btn_sel is 0. Any other result code shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            int mCurTab = data.getIntExtra("btn_sel", 1);
            if ((dialog_mode != 0) && (mCurTab == 0)) {
                finish();
                System.exit(0);
            }
        } else {
            Toast.makeText(getApplicationContext(), "res_fail",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passing this as the listener routes the left button's clicks to onClick.
     */
    @Override
    protected void initTitleBar(TitleBar mTitleBar) {
        mTitleBar.setCenterTitle(getResources().getString(
                R.string.setting_title_text));
        mTitleBar.setLeftImageButton(R.drawable.transparent,
                R.drawable.orange_backarrow, 0, this);
    }

    /**
     * Each checkbox mirrors its state to the device as soon as it changes. Listeners are attached
     * only after the initial state has been loaded in initViews.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.setting_video_sound_checkbox:
                if (videoSoundCheck.isChecked())
                    mJCarSdk.SetAudioCfg(true);
                else
                    mJCarSdk.SetAudioCfg(false);
                break;
            case R.id.setting_mus_wel_checkbox:
                if (MusWelCheck.isChecked())
                    mJCarSdk.ToSetMusWelCfg(true);
                else
                    mJCarSdk.ToSetMusWelCfg(false);
                break;
            // Power save is one field of the shared park mode 2 structure, so the whole structure
            // is resent with the new value.
            case R.id.parkmode2_savepower_checkbox:
                if (ParkMode2PwSaveCheck.isChecked()) {
                    ParkMode_v2_info.power_save = 1;
                } else {
                    ParkMode_v2_info.power_save = 0;
                }

                // set
                mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                break;
            case R.id.eledog_checkbox:
                if (EleDogCheck.isChecked())
                    mJCarSdk.ToNetDevSetEleDogCfg(true);
                else
                    mJCarSdk.ToNetDevSetEleDogCfg(false);
                break;
            case R.id.pilaojiashi_checkbox:
                if (PiLaoJiaShiCheck.isChecked())
                    mJCarSdk.ToNetDevSetPiLaoJiaShiCfg(true);
                else
                    mJCarSdk.ToNetDevSetPiLaoJiaShiCfg(false);
                break;


        }
    }
}
