/*
 * Runs the settings screen for a connected camera device. On creation it asks the JCarSdk
 * singleton which capabilities the device reports, shows the rows for those capabilities, and
 * fills each row with the value read back from the device. Tapping a row opens a single-choice
 * dialog. The pick is cached in a field and written through the SDK only when it differs from that
 * cache, while checkbox toggles are written straight away. Slow jobs (version queries, update
 * download, SD format) run on a new thread started by excuteCmd, which posts results to mHandler
 * so that views and toasts are touched on the thread that built the activity. The park-mode rows
 * share one JParkMode_v2_Arg object, which each of their edits changes and then resends whole.
 */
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

import com.dravatec.constants.ConstantVar;
import com.dravatec.jni.JCarSdk;
import com.dravatec.jni.JParkMode_v2_Arg;
import com.dravatec.jni.JServerVersion;
import com.dravatec.jni.JSoftVersion;
import com.dravatec.ui.R;
import com.dravatec.ui.base.BaseTitleActivity;
import com.dravatec.ui.customview.LoadingDialog;
import com.dravatec.ui.customview.TitleBar;
import com.dravatec.ui.customview.YesNoDialog;

public class SettingsActivity extends BaseTitleActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Set in onCreate before initViews runs, because initViews queries it for every capability
     * check and every current value; all device reads and writes on this screen go through this
     * one handle.
     */
    private JCarSdk mJCarSdk; // 声明全局的Car Sdk
    private Button cameracheck;
    private Button appcheck;
    private Button download;
    private TextView softver;
    private TextView cameraver;
    /**
     * Holds the audio config read in initViews. 0 gives an enabled unchecked box, 1 an enabled
     * checked box, and any other value greys the row out and disables the box.
     */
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
    /**
     * Reused for the four park-mode hint and title rows, which only need to be made visible and
     * are never referenced again afterwards.
     */
    private RelativeLayout tmp_layout;

    private RelativeLayout layout_wifi;

    private RelativeLayout layout_cur_voltage;

    private RelativeLayout layout_low_voltage;
    private TextView Text_low_voltage;

    private CheckBox ParkMode2PwSaveCheck;
    private TextView Text_cur_voltage;

    private TextView Speaker_vol_cur_txt;
    private RelativeLayout layout_format; // 格式化SD卡
    /**
     * These codes serve two roles: excuteCmd takes 1 to 4 as jobs for its worker thread, and
     * mHandler receives 1 to 5 as results. Code 4 asks for a format, and its outcome comes back as
     * 4 for success or 5 for failure.
     */
    private final int Msg_Dev_CurVersion = 1;
    private final int Msg_Dev_ServerVersion = 2;
    private final int Msg_Dev_Downloadfinish = 3;
    private final int Msg_Dev_Format_Finish_ok = 4;
    private final int Msg_Dev_Format_Finish_fail = 5;

    /**
     * Holds the dialog most recently created by showWaitDialog; hideWaitDialog dismisses only this
     * instance, so a newer dialog replaces the reference to an older one.
     */
    private LoadingDialog mLoading;
    private Context mContext;
    /**
     * Read only by onActivityResult, where a nonzero value lets a returned btn_sel of 0 finish the
     * activity and end the process.
     */
    private int dialog_mode = 0;
    /**
     * Cached device values, -1 until initViews reads them. The choice dialogs use them to
     * preselect the current entry and to skip a write when the user picks the entry already in
     * effect.
     */
    private int gsensor_cur = -1;
    private int resolution_cur = -1;
    private int adas_cur = -1;
    private int motion_det_cur = -1;
    private int speaker_vol_cur = -1;

    /**
     * Read once in initViews. The frame-rate, record-time, low-voltage and power-save handlers
     * each change one field on this same object and send the whole object, so every write also
     * carries any earlier edits made on this screen.
     */
    private JParkMode_v2_Arg ParkMode_v2_info;

    /**
     * Created with no explicit looper, so it binds to the looper of the thread constructing the
     * activity; results posted by the excuteCmd worker threads are therefore applied on that
     * thread, where it is allowed to update views and show toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Msg_Dev_CurVersion:
                    // 显示摄像机版本
                    if (msg.obj != null) {
                        // A null obj leaves the label untouched; a version object that reports
                        // itself invalid shows the nodev string instead of a version number.
                        JSoftVersion softVersion = (JSoftVersion) msg.obj;
                        if (softVersion.isValidVersion())
                            cameraver.setText(softVersion.getStrVersion());
                        else
                            cameraver.setText(R.string.nodev);
                    }
                    break;
                case Msg_Dev_ServerVersion:
                    if (msg.obj != null) {
                        JServerVersion serverVersion = (JServerVersion) msg.obj;
                        // Shows both server versions in one long toast, for example "camera:X,
                        // app:Y"; a null result still arrives as a message but shows nothing.
                        Toast.makeText(mContext,
                                "camera:" + serverVersion.getCameraStrVersion()
                                        + ", app:" + serverVersion.getAndroidStrVersion(),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case Msg_Dev_Downloadfinish:
                    // The worker sends this after both downloads return, whatever they returned,
                    // so it only closes the wait dialog and reports no outcome.
                    hideWaitDialog();
                    break;
                case Msg_Dev_Format_Finish_ok:
                // Both format outcomes share this branch: the wait dialog is closed first, then a
                // toast says whether ToNetDevFormatSd returned success.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The context and SDK handle must be set before initViews, which reads through them; the
        // window-feature request above must come before setContentView, because Android rejects
        // feature requests once content has been added.
        mContext = this;
        mJCarSdk = JCarSdk.getInstance();
        setContentView(R.layout.activity_setting);
        initViews();
        // Fetches the camera's firmware version off the UI thread; the label is filled later when
        // mHandler receives Msg_Dev_CurVersion.
        excuteCmd(Msg_Dev_CurVersion);
    }

    /**
     * Returns this app's versionName from the package manager, or "0" if the lookup of its own
     * package throws NameNotFoundException; initViews shows it in the softver label.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo;
        String version = "0";
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Same lookup as getVersionName but returns the integer versionCode, falling back to -1 when
     * the package is not found.
     */
    private int getVersionCode() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo;
        int version = -1;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Binds the fixed views, then handles one capability at a time: if the device reports it, the
     * row is made visible, its current value is read through the SDK and mapped to a label or
     * checkbox state, and the click or check listener is attached. Rows for capabilities the
     * device does not report are left as the layout defines them.
     */
    private void initViews() {
        cameracheck = (Button) findViewById(R.id.cameracheck);
        appcheck = (Button) findViewById(R.id.appcheck);
        download = (Button) findViewById(R.id.download);
        softver = (TextView) findViewById(R.id.softver);
        cameraver = (TextView) findViewById(R.id.cameraver);
        videoSoundLay = (RelativeLayout) findViewById(R.id.setting_video_sound_lay);
        videoSoundCheck = (CheckBox) findViewById(R.id.setting_video_sound_checkbox);
        videoSoundText = (TextView) findViewById(R.id.setting_video_sound_text);

        // The app version is available at once, while the camera version label stays as the layout
        // defines it until the background query started in onCreate returns.
        softver.setText(getVersionName());
        cameracheck.setOnClickListener(this);
        appcheck.setOnClickListener(this);
        download.setOnClickListener(this);

        // 按设备能力编号显示对应的设置项
        if (mJCarSdk.ToCheckDevCap(ConstantVar.DEV_CAP_MUS_WEL)) {
            layout_mus_wel = (RelativeLayout) findViewById(R.id.lay_mus_wel);
            layout_mus_wel.setVisibility(View.VISIBLE);
            MusWelCheck = (CheckBox) findViewById(R.id.setting_mus_wel_checkbox);
            // A value of 1 means on and anything else unchecks the box. The listener is attached
            // only after setChecked, so setting the initial state does not call ToSetMusWelCfg
            // back to the device.
            if (mJCarSdk.ToGetMusWelCfg() == 1)
                MusWelCheck.setChecked(true);
            else
                MusWelCheck.setChecked(false);
            MusWelCheck.setOnCheckedChangeListener(this);
        }
        if (mJCarSdk.ToCheckDevCap(ConstantVar.DEV_CAP_GSENSOR)) {
            layout_gsensor = (RelativeLayout) findViewById(R.id.lay_gsensor_sel);
            layout_gsensor.setVisibility(View.VISIBLE);
            layout_gsensor.setOnClickListener(this);
            GsensorText = (TextView) findViewById(R.id.setting_gsensor_cur_text);
            // The four known levels map to label strings; any other value hides the row again, so
            // its dialog cannot be opened while the level is unrecognized.
            gsensor_cur = mJCarSdk.ToNetDevGetGsensorCfg();
            android.util.Log.i("set_dbg", "gsensor_cur=" + gsensor_cur);
            if (gsensor_cur == ConstantVar.GSENSOR_LEVEL_CLOSE)
                GsensorText.setText(getResources().getString(
                        R.string.setting_gsensor_close));
            else if (gsensor_cur == ConstantVar.GSENSOR_LEVEL_LOW)
                GsensorText.setText(getResources().getString(
                        R.string.setting_gsensor_low));
            else if (gsensor_cur == ConstantVar.GSENSOR_LEVEL_MIDDLE)
                GsensorText.setText(getResources().getString(
                        R.string.setting_gsensor_middle));
            else if (gsensor_cur == ConstantVar.GSENSOR_LEVEL_HIGH)
                GsensorText.setText(getResources().getString(
                        R.string.setting_gsensor_high));
            else
                layout_gsensor.setVisibility(View.GONE);
        }
        if (mJCarSdk.ToCheckDevCap(ConstantVar.DEV_CAP_MOTION_DET)) {
            RelativeLayout layout_motion_det = (RelativeLayout) findViewById(R.id.lay_motion_det_sel);
            layout_motion_det.setVisibility(View.VISIBLE);
            layout_motion_det.setOnClickListener(this);
            MotionDetText = (TextView) findViewById(R.id.setting_motion_det_cur_text);
            // Same rule as the G-sensor row: an unrecognized motion-detection level hides the row,
            // so the dialog below only ever starts from a known level or the -1 default.
            motion_det_cur = mJCarSdk.ToNetDevGetMotionDetCfg();
            if (motion_det_cur == ConstantVar.MOTION_DET_LEVEL_CLOSE)
                MotionDetText.setText(getResources().getString(
                        R.string.setting_motion_det_close));
            else if (motion_det_cur == ConstantVar.MOTION_DET_LEVEL_LOW)
                MotionDetText.setText(getResources().getString(
                        R.string.setting_motion_det_low));
            else if (motion_det_cur == ConstantVar.MOTION_DET_LEVEL_MIDDLE)
                MotionDetText.setText(getResources().getString(
                        R.string.setting_motion_det_middle));
            else if (motion_det_cur == ConstantVar.MOTION_DET_LEVEL_HIGH)
                MotionDetText.setText(getResources().getString(
                        R.string.setting_motion_det_high));
            else
                layout_motion_det.setVisibility(View.GONE);
        }
        if (mJCarSdk.ToCheckDevCap(ConstantVar.DEV_CAP_REC_RESOLUTION)) {
            layout_resolution = (RelativeLayout) findViewById(R.id.lay_resolution_sel);
            ResolutionText = (TextView) findViewById(R.id.setting_resolution_cur_text);
            layout_resolution.setVisibility(View.VISIBLE);
            layout_resolution.setOnClickListener(this);
            // Four sizes have labels here (720P, 1080P, 1296P, 1440P) and any other value hides
            // the row. The dialog offers only three of them, so a device at 1296P shows that label
            // but the dialog preselects 1080P.
            resolution_cur = mJCarSdk.ToNetDevGetResolutionCfg();
            android.util.Log.i("set_dbg", "resolution_cur=" + resolution_cur);
            if (resolution_cur == ConstantVar.VIDEO_SIZE_720P)
                ResolutionText.setText(getResources().getString(
                        R.string.setting_resolution_720P));
            else if (resolution_cur == ConstantVar.VIDEO_SIZE_1080P)
                ResolutionText.setText(getResources().getString(
                        R.string.setting_resolution_1080P));
            else if (resolution_cur == ConstantVar.VIDEO_SIZE_1296P)
                ResolutionText.setText(getResources().getString(
                        R.string.setting_resolution_1296P));
            else if (resolution_cur == ConstantVar.VIDEO_SIZE_1440P)
                ResolutionText.setText(getResources().getString(
                        R.string.setting_resolution_1440P));
            else
                layout_resolution.setVisibility(View.GONE);
        }
        // Tapping this row opens a yes/no confirmation, and the format itself only starts from
        // that dialog's OK button.
        if (mJCarSdk.ToCheckDevCap(ConstantVar.DEV_CAP_SD_FORMAT)) {
            layout_format = (RelativeLayout) findViewById(R.id.lay_format_sd);
            layout_format.setVisibility(View.VISIBLE);
            layout_format.setOnClickListener(this);
        }
        if (mJCarSdk.ToCheckDevCap(ConstantVar.DEV_CAP_WIFI_PW)) {
            layout_wifi = (RelativeLayout) findViewById(R.id.lay_wifi_pw);
            layout_wifi.setVisibility(View.VISIBLE);
            layout_wifi.setOnClickListener(this);
        }

        // Unlike most rows, the video sound row is configured without a capability check. Its look
        // depends on this value, with 0 and 1 as the only enabled states.
        videosoundCfg = mJCarSdk.GetAudioCfg();

        if (videosoundCfg == 0) {
            videoSoundLay.setBackgroundColor(getResources().getColor(
                    R.color.white));
            videoSoundCheck.setEnabled(true);
            videoSoundCheck.setChecked(false);
            videoSoundText.setTextColor(getResources().getColor(R.color.black));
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
        if (mJCarSdk.ToCheckDevCap(ConstantVar.DEV_CAP_SPEAKER_VOL)) {
            layout_speaker_vol = (RelativeLayout) findViewById(R.id.lay_speaker_vol);
            Speaker_vol_cur_txt = (TextView) findViewById(R.id.speaker_vol_cur_text);

            layout_speaker_vol.setVisibility(View.VISIBLE);
            layout_speaker_vol.setOnClickListener(this);

            // Unlike the G-sensor and motion rows, an unrecognized volume value leaves this row
            // visible with whatever text the layout gives it; the dialog then preselects the
            // highest entry.
            speaker_vol_cur = mJCarSdk.ToNetDevGetSpeakerVolCfg();
            android.util.Log.i("set_dbg", "speaker_vol_cur=" + speaker_vol_cur);
            if (speaker_vol_cur == ConstantVar.SPEAKER_VOL_LEVEL_MUTE)
                Speaker_vol_cur_txt.setText(getResources().getString(
                        R.string.speaker_vol_mute));
            else if (speaker_vol_cur == ConstantVar.SPEAKER_VOL_LEVEL_LOW)
                Speaker_vol_cur_txt.setText(getResources().getString(
                        R.string.speaker_vol_low));
            else if (speaker_vol_cur == ConstantVar.SPEAKER_VOL_LEVEL_MIDDLE)
                Speaker_vol_cur_txt.setText(getResources().getString(
                        R.string.speaker_vol_middle));
            else if (speaker_vol_cur == ConstantVar.SPEAKER_VOL_LEVEL_HIGH)
                Speaker_vol_cur_txt.setText(getResources().getString(
                        R.string.speaker_vol_high));
            else if (speaker_vol_cur == ConstantVar.SPEAKER_VOL_LEVEL_HIGHEST)
                Speaker_vol_cur_txt.setText(getResources().getString(
                        R.string.speaker_vol_highest));
        }
        if (mJCarSdk.ToCheckDevCap(ConstantVar.DEV_CAP_ELEDOG)) {
            layout_eledog = (RelativeLayout) findViewById(R.id.lay_eledog);
            layout_eledog.setVisibility(View.VISIBLE);
            EleDogCheck = (CheckBox) findViewById(R.id.eledog_checkbox);
            // A value of 1 checks the box. As with the other checkboxes, the listener is attached
            // after the initial state is set, so no write happens during setup.
            if (mJCarSdk.ToNetDevGetEleDogCfg() == 1)
                EleDogCheck.setChecked(true);
            else
                EleDogCheck.setChecked(false);
            EleDogCheck.setOnCheckedChangeListener(this);
        }
        if (mJCarSdk.ToCheckDevCap(ConstantVar.DEV_CAP_PILAOJIASHI)) {
            layout_pilaojiashi = (RelativeLayout) findViewById(R.id.lay_pilaojiashi);
            layout_pilaojiashi.setVisibility(View.VISIBLE);
            PiLaoJiaShiCheck = (CheckBox) findViewById(R.id.pilaojiashi_checkbox);
            // Same pattern: 1 checks the box, anything else unchecks it, and the listener is
            // attached afterwards so setup sends nothing.
            if (mJCarSdk.ToNetDevGetPiLaoJiaShiCfg() == 1)
                PiLaoJiaShiCheck.setChecked(true);
            else
                PiLaoJiaShiCheck.setChecked(false);
            PiLaoJiaShiCheck.setOnCheckedChangeListener(this);
        }
        // Reveals the park-mode hint rows and three editable rows (frame rate, record time, power
        // save). Values are filled, and the power-save listener attached, only when the config
        // read below returns non-null.
        if (mJCarSdk.ToCheckDevCap(ConstantVar.DEV_CAP_PARKMODE_V2)) {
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

            // The object returned here is kept and reused by the later park-mode handlers, so its
            // fields track what this screen has last sent.
            ParkMode_v2_info = mJCarSdk.ToNetDevGetParkMode_V2_Cfg();
            if (ParkMode_v2_info != null) {
                if (ParkMode_v2_info.power_save == 1)
                    ParkMode2PwSaveCheck.setChecked(true);
                else
                    ParkMode2PwSaveCheck.setChecked(false);
                ParkMode2PwSaveCheck.setOnCheckedChangeListener(this);

                // A rec_frame_rate of 0 means normal recording; any nonzero value shows the other
                // label, matching the dialog, which preselects index 1 for any nonzero value.
                if (ParkMode_v2_info.rec_frame_rate == 0) {
                    Text_pk2_cur_frame_rate.setText(getResources().getString(
                            R.string.parkmode2_normal_rec));
                } else {
                    Text_pk2_cur_frame_rate.setText(getResources().getString(
                            R.string.parkmode2_suoshiluying));
                }

                // Five record-time constants have labels. Any other value leaves the layout's
                // text, and the dialog then preselects the first entry.
                if (ParkMode_v2_info.park_rec_time_mint == ConstantVar.PARKMODE2_REC_TIME_15min) {
                    Text_pk2_cur_rec_time.setText(getResources().getString(
                            R.string.parkmode2_rec_time_15min));
                } else if (ParkMode_v2_info.park_rec_time_mint == ConstantVar.PARKMODE2_REC_TIME_1hour) {
                    Text_pk2_cur_rec_time.setText(getResources().getString(
                            R.string.parkmode2_rec_time_1hour));
                } else if (ParkMode_v2_info.park_rec_time_mint == ConstantVar.PARKMODE2_REC_TIME_8hour) {
                    Text_pk2_cur_rec_time.setText(getResources().getString(
                            R.string.parkmode2_rec_time_8hour));
                } else if (ParkMode_v2_info.park_rec_time_mint == ConstantVar.PARKMODE2_REC_TIME_24hour) {
                    Text_pk2_cur_rec_time.setText(getResources().getString(
                            R.string.parkmode2_rec_time_24hour));
                } else if (ParkMode_v2_info.park_rec_time_mint == ConstantVar.PARKMODE2_REC_TIME_alwayrec) {
                    Text_pk2_cur_rec_time.setText(getResources().getString(
                            R.string.parkmode2_rec_time_alwayrec));
                }

            }

            // Nested inside the park-mode block, so the voltage rows appear only when the device
            // reports both the park-mode-v2 and the battery-voltage capabilities.
            if (mJCarSdk.ToCheckDevCap(ConstantVar.DEV_CAP_BAT_VOLTAGE_FUNC)) {
                layout_cur_voltage = (RelativeLayout) findViewById(R.id.lay_parkmode2_bat_cur_valtage);
                layout_cur_voltage.setVisibility(View.VISIBLE);
                Text_cur_voltage = (TextView) findViewById(R.id.parkmode2_bat_cur_valtage_text);
                // 电压值以0.1V为单位
                int bat_v = mJCarSdk.ToNetDevGetBatVoltage();
                String string_v;
                // The reading is in 0.1 V steps, so the valid range is 4 to 400 (0.4 V to 40.0 V).
                // For example 124 gives 12.4, shown as "12.4V", while 3 or 401 shows "---".
                if (bat_v <= 3 || bat_v > 400)
                    string_v = String.format("---");
                else
                    string_v = String.format("%2.1fV", bat_v / 10.0);
                Text_cur_voltage.setText(string_v);
                layout_low_voltage = (RelativeLayout) findViewById(R.id.lay_parkmode2_bat_low_valtage);
                layout_low_voltage.setVisibility(View.VISIBLE);
                layout_low_voltage.setOnClickListener(this);
                Text_low_voltage = (TextView) findViewById(R.id.parkmode2_bat_low_valtage_text);

                // Only the 11.8/23.8 constant selects its label and any other value shows the
                // 11.6/23.6 label; the low-voltage dialog tests the other constant but agrees for
                // both known values.
                if (ParkMode_v2_info.low_voltage == ConstantVar.BAT_LOW_VOLTAGE_118V_238V) {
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
     * Mode 0 shows the download message and any other mode shows the format message. A new dialog
     * is created on each call and replaces the mLoading reference.
     */
    private void showWaitDialog(int mode) {
        if (mode == 0)
            mLoading = new LoadingDialog(mContext, R.string.download_note);
        else
            mLoading = new LoadingDialog(mContext, R.string.format_waiting);
        mLoading.show();
    }

    private void hideWaitDialog() {
        // Guards against a hide arriving before any dialog was created, or after the current one
        // was already dismissed.
        if (mLoading != null && mLoading.isShow()) {
            mLoading.dismiss();
        }
    }

    /**
     * Starts a new thread for each call, with no queue or check for a job already running, and the
     * worker reports through mHandler. A code outside 1 to 4 starts a thread that does nothing.
     */
    private void excuteCmd(final int cmd) {
        new Thread() {
            public void run() {
                Message message;
                switch (cmd) {
                    case Msg_Dev_CurVersion:
                        // 获取摄像机版本信息
                        JSoftVersion softVersion = mJCarSdk.getDevSoftVer();

                        Message msg = Message.obtain();
                        msg.what = Msg_Dev_CurVersion;
                        msg.obj = softVersion;
                        mHandler.sendMessage(msg);
                        break;
                    case Msg_Dev_ServerVersion:
                        // 获取服务器上摄像机板的版本
                        JServerVersion serverVersion = mJCarSdk.getServerSoftVer();

                        // The null check guards only this log line; the message is sent either
                        // way, and the handler performs its own null check.
                        if (serverVersion != null)
                            Log.i("wcl", "v1:" + serverVersion.getCameraStrVersion());
                        message = Message.obtain();
                        message.what = Msg_Dev_ServerVersion;
                        message.obj = serverVersion;
                        // 在handler里面解析Obj的数据结构
                        mHandler.sendMessage(message);
                        break;
                    case Msg_Dev_Downloadfinish:
                        // 下载更新
                        mJCarSdk.downloadUpdateFile(0);
                        mJCarSdk.downloadUpdateFile(1);
                        mHandler.sendEmptyMessage(Msg_Dev_Downloadfinish);
                        break;
                    case Msg_Dev_Format_Finish_ok:
                        // 格式化SD卡
                        if (mJCarSdk.ToNetDevFormatSd(0) == 0)
                            mHandler.sendEmptyMessage(Msg_Dev_Format_Finish_ok);
                        else
                            mHandler.sendEmptyMessage(Msg_Dev_Format_Finish_fail);
                        break;
                }
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and returns true so the event is consumed; other keys
        // fall through to the default handling.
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

        // Dispatches taps from the fixed buttons, from the capability rows that initViews
        // registered, and from the title bar's left button registered in initTitleBar.
        switch (v.getId()) {
            // Both check buttons run the same server-version query and show the same combined
            // toast.
            case R.id.appcheck:
                excuteCmd(Msg_Dev_ServerVersion);
                break;
            case R.id.cameracheck:
                excuteCmd(Msg_Dev_ServerVersion);
                break;
            case R.id.download:
                // The wait dialog is shown before the worker starts, so the handler's
                // hideWaitDialog has a dialog to dismiss when the downloads return.
                showWaitDialog(0);
                excuteCmd(Msg_Dev_Downloadfinish);
                break;

            case R.id.lay_format_sd: {
                // The dialog is shown before its title view is set, and only its OK view gets a
                // listener. Confirming shows the format wait dialog, starts the format job, then
                // closes the confirmation.
                final YesNoDialog yesNoDialog = new YesNoDialog(
                        SettingsActivity.this, R.style.yes_no_dialog);
                yesNoDialog.show();
                yesNoDialog.tv_title.setText(getResources().getString(
                        R.string.format_confim_text));
                yesNoDialog.tv_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWaitDialog(1);
                        excuteCmd(Msg_Dev_Format_Finish_ok);
                        yesNoDialog.dismiss();
                    }
                });
            }
            break;

            case R.id.lay_gsensor_sel: {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(getResources().getString(
                        R.string.setting_gsensor_hint));/* 设置对话框的标题 */

                // Entries run from high to close; their positions are the which values the click
                // handler below maps back to levels.
                final String select_item[] = {
                        getResources().getString(
                                R.string.setting_gsensor_high),
                        getResources().getString(
                                R.string.setting_gsensor_middle),
                        getResources()
                                .getString(R.string.setting_gsensor_low),
                        getResources().getString(
                                R.string.setting_gsensor_close)};
                // Defaults to 0, so both HIGH and any value not tested below preselect the high
                // entry.
                int index_def = 0;

                if (gsensor_cur == ConstantVar.GSENSOR_LEVEL_CLOSE)
                    index_def = 3;
                else if (gsensor_cur == ConstantVar.GSENSOR_LEVEL_LOW)
                    index_def = 2;
                else if (gsensor_cur == ConstantVar.GSENSOR_LEVEL_MIDDLE)
                    index_def = 1;

                dialogBuilder.setSingleChoiceItems(select_item, index_def,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each position writes its level only if it differs from the
                                // cache, and the cache is updated before the SDK call. For
                                // example, with gsensor_cur at MIDDLE, tapping index 1 sends
                                // nothing but still resets the label to the middle text.
                                if ((which == 0) && (gsensor_cur != ConstantVar.GSENSOR_LEVEL_HIGH)) {
                                    gsensor_cur = ConstantVar.GSENSOR_LEVEL_HIGH;
                                    mJCarSdk.ToNetDevSetGsensorCfg(gsensor_cur);
                                } else if ((which == 1) && (gsensor_cur != ConstantVar.GSENSOR_LEVEL_MIDDLE)) {
                                    gsensor_cur = ConstantVar.GSENSOR_LEVEL_MIDDLE;
                                    mJCarSdk.ToNetDevSetGsensorCfg(gsensor_cur);
                                } else if ((which == 2) && (gsensor_cur != ConstantVar.GSENSOR_LEVEL_LOW)) {
                                    gsensor_cur = ConstantVar.GSENSOR_LEVEL_LOW;
                                    mJCarSdk.ToNetDevSetGsensorCfg(gsensor_cur);
                                } else if ((which == 3) && (gsensor_cur != ConstantVar.GSENSOR_LEVEL_CLOSE)) {
                                    gsensor_cur = ConstantVar.GSENSOR_LEVEL_CLOSE;
                                    mJCarSdk.ToNetDevSetGsensorCfg(gsensor_cur);
                                }
                                // The label is set from the tapped entry whether or not a write
                                // happened, and the setter's return value is not checked.
                                GsensorText.setText(select_item[which]);
                                dialog.dismiss();
                            }
                        });
                dialogBuilder.create().show();
            }
            break;
            case R.id.lay_motion_det_sel: {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(getResources().getString(
                        R.string.setting_motion_det_hint));/* 设置对话框的标题 */

                // Same four-level order as the G-sensor dialog, so index 0 is high and index 3 is
                // close.
                final String select_item[] = {
                        getResources().getString(
                                R.string.setting_motion_det_high),
                        getResources().getString(
                                R.string.setting_motion_det_middle),
                        getResources().getString(R.string.setting_motion_det_low),
                        getResources().getString(
                                R.string.setting_motion_det_close)};
                // Defaults to 0, so HIGH and any unrecognized motion level preselect the high
                // entry.
                int index_def = 0;

                if (motion_det_cur == ConstantVar.MOTION_DET_LEVEL_CLOSE)
                    index_def = 3;
                else if (motion_det_cur == ConstantVar.MOTION_DET_LEVEL_LOW)
                    index_def = 2;
                else if (motion_det_cur == ConstantVar.MOTION_DET_LEVEL_MIDDLE)
                    index_def = 1;

                dialogBuilder.setSingleChoiceItems(select_item, index_def,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Writes ToNetDevSetMotionDetCfg only when the picked level
                                // differs from motion_det_cur, then updates the label and closes
                                // the dialog.
                                if ((which == 0) && (motion_det_cur != ConstantVar.MOTION_DET_LEVEL_HIGH)) {
                                    motion_det_cur = ConstantVar.MOTION_DET_LEVEL_HIGH;
                                    mJCarSdk.ToNetDevSetMotionDetCfg(motion_det_cur);
                                } else if ((which == 1) && (motion_det_cur != ConstantVar.MOTION_DET_LEVEL_MIDDLE)) {
                                    motion_det_cur = ConstantVar.MOTION_DET_LEVEL_MIDDLE;
                                    mJCarSdk.ToNetDevSetMotionDetCfg(motion_det_cur);
                                } else if ((which == 2) && (motion_det_cur != ConstantVar.MOTION_DET_LEVEL_LOW)) {
                                    motion_det_cur = ConstantVar.MOTION_DET_LEVEL_LOW;
                                    mJCarSdk.ToNetDevSetMotionDetCfg(motion_det_cur);
                                } else if ((which == 3) && (motion_det_cur != ConstantVar.MOTION_DET_LEVEL_CLOSE)) {
                                    motion_det_cur = ConstantVar.MOTION_DET_LEVEL_CLOSE;
                                    mJCarSdk.ToNetDevSetMotionDetCfg(motion_det_cur);
                                }
                                MotionDetText.setText(select_item[which]);
                                dialog.dismiss();
                            }
                        });
                dialogBuilder.create().show();
            }
            break;

            case R.id.lay_resolution_sel: {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(getResources().getString(
                        R.string.setting_resolution_hint));/* 设置对话框的标题 */

                final String select_item[] = {
                        getResources().getString(
                                R.string.setting_resolution_1440P),
                        getResources().getString(
                                R.string.setting_resolution_1080P),
                        getResources().getString(
                                R.string.setting_resolution_720P)};
                // Defaults to 1, so 1080P is preselected for any value not listed, including
                // 1296P; picking 1080P from that state does write, because the cache still holds
                // 1296P.
                int index_def = 1;

                if (resolution_cur == ConstantVar.VIDEO_SIZE_1440P)
                    index_def = 0;
                else if (resolution_cur == ConstantVar.VIDEO_SIZE_1080P)
                    index_def = 1;
                else if (resolution_cur == ConstantVar.VIDEO_SIZE_720P)
                    index_def = 2;

                dialogBuilder.setSingleChoiceItems(select_item, index_def,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is 1440P, 1 is 1080P and 2 is 720P. A pick equal to
                                // resolution_cur only refreshes the label.
                                if ((which == 0) && (resolution_cur != ConstantVar.VIDEO_SIZE_1440P)) {
                                    resolution_cur = ConstantVar.VIDEO_SIZE_1440P;
                                    mJCarSdk.ToNetDevSetResolutionCfg(resolution_cur);
                                } else if ((which == 1) && (resolution_cur != ConstantVar.VIDEO_SIZE_1080P)) {
                                    resolution_cur = ConstantVar.VIDEO_SIZE_1080P;
                                    mJCarSdk.ToNetDevSetResolutionCfg(resolution_cur);
                                } else if ((which == 2) && (resolution_cur != ConstantVar.VIDEO_SIZE_720P)) {
                                    resolution_cur = ConstantVar.VIDEO_SIZE_720P;
                                    mJCarSdk.ToNetDevSetResolutionCfg(resolution_cur);
                                }
                                ResolutionText.setText(select_item[which]);
                                dialog.dismiss();
                            }
                        });
                dialogBuilder.create().show();
            }
            break;
            case R.id.lay_speaker_vol: {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(getResources().getString(
                        R.string.speaker_vol_title));/* 设置对话框的标题 */

                // Five entries run from highest to mute; this is the reverse of the order in which
                // initViews tests the levels.
                final String select_item[] = {
                        getResources().getString(R.string.speaker_vol_highest),
                        getResources().getString(R.string.speaker_vol_high),
                        getResources().getString(R.string.speaker_vol_middle),
                        getResources().getString(R.string.speaker_vol_low),
                        getResources().getString(R.string.speaker_vol_mute)};
                // Defaults to 0, so HIGHEST and any unrecognized volume value preselect the
                // highest entry.
                int index_def = 0;

                if (speaker_vol_cur == ConstantVar.SPEAKER_VOL_LEVEL_MUTE)
                    index_def = 4;
                else if (speaker_vol_cur == ConstantVar.SPEAKER_VOL_LEVEL_LOW)
                    index_def = 3;
                else if (speaker_vol_cur == ConstantVar.SPEAKER_VOL_LEVEL_MIDDLE)
                    index_def = 2;
                else if (speaker_vol_cur == ConstantVar.SPEAKER_VOL_LEVEL_HIGH)
                    index_def = 1;

                dialogBuilder.setSingleChoiceItems(select_item, index_def,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each index maps to one volume level, and
                                // ToNetDevSetSpeakerVolCfg is called only when that level differs
                                // from speaker_vol_cur.
                                if ((which == 0) && (speaker_vol_cur != ConstantVar.SPEAKER_VOL_LEVEL_HIGHEST)) {
                                    speaker_vol_cur = ConstantVar.SPEAKER_VOL_LEVEL_HIGHEST;
                                    mJCarSdk.ToNetDevSetSpeakerVolCfg(speaker_vol_cur);
                                } else if ((which == 1) && (speaker_vol_cur != ConstantVar.SPEAKER_VOL_LEVEL_HIGH)) {
                                    speaker_vol_cur = ConstantVar.SPEAKER_VOL_LEVEL_HIGH;
                                    mJCarSdk.ToNetDevSetSpeakerVolCfg(speaker_vol_cur);
                                } else if ((which == 2) && (speaker_vol_cur != ConstantVar.SPEAKER_VOL_LEVEL_MIDDLE)) {
                                    speaker_vol_cur = ConstantVar.SPEAKER_VOL_LEVEL_MIDDLE;
                                    mJCarSdk.ToNetDevSetSpeakerVolCfg(speaker_vol_cur);
                                } else if ((which == 3) && (speaker_vol_cur != ConstantVar.SPEAKER_VOL_LEVEL_LOW)) {
                                    speaker_vol_cur = ConstantVar.SPEAKER_VOL_LEVEL_LOW;
                                    mJCarSdk.ToNetDevSetSpeakerVolCfg(speaker_vol_cur);
                                } else if ((which == 4) && (speaker_vol_cur != ConstantVar.SPEAKER_VOL_LEVEL_MUTE)) {
                                    speaker_vol_cur = ConstantVar.SPEAKER_VOL_LEVEL_MUTE;
                                    mJCarSdk.ToNetDevSetSpeakerVolCfg(speaker_vol_cur);
                                }
                                Speaker_vol_cur_txt.setText(select_item[which]);
                                dialog.dismiss();
                            }
                        });
                dialogBuilder.create().show();
            }
            break;
            case R.id.lay_wifi_pw:
                AlertDialog.Builder builder;
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // The dialog body is inflated from a layout that holds the two password fields;
                // they are looked up inside this view when OK is pressed.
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

                                // The two entries must match and be at least 8 characters. For
                                // example "abc12345" typed twice is sent, while "abc1234" or two
                                // different strings show setting_pw_fail. The SDK returning 0
                                // shows setting_pw_ok and anything else setting_pw_fail2.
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
                // A null listener means the negative button just closes the dialog with no further
                // action.
                builder.setNegativeButton(
                        getResources().getString(R.string.confirm_btn_no), null);
                builder.show();
                break;
            // The title bar's back arrow is wired to this listener in initTitleBar and behaves
            // like the back key.
            case R.id.titlebar_left_imagebutton:
                finish();
                break;
            case R.id.lay_park_mode2_frame_rate: {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                final String select_item[] = {
                        getResources().getString(
                                R.string.parkmode2_normal_rec),
                        getResources().getString(R.string.parkmode2_suoshiluying)};
                int index_def = 0;

                // A rec_frame_rate of 0 preselects index 0 and any nonzero value index 1; a pick
                // stores exactly 0 or 1 back into the shared object.
                if (ParkMode_v2_info.rec_frame_rate == 0)
                    index_def = 0;
                else
                    index_def = 1;
                dialogBuilder.setSingleChoiceItems(select_item, index_def,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the changed field is edited, but ToNetDevSetParkMode_V2_Cfg
                                // sends the whole shared object, including any earlier
                                // record-time, voltage or power-save edits.
                                if ((which == 0)
                                        && (ParkMode_v2_info.rec_frame_rate != 0)) {
                                    ParkMode_v2_info.rec_frame_rate = 0;
                                    // set
                                    mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                                } else if ((which == 1)
                                        && (ParkMode_v2_info.rec_frame_rate != 1)) {
                                    ParkMode_v2_info.rec_frame_rate = 1;
                                    // set
                                    mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                                }

                                Text_pk2_cur_frame_rate.setText(select_item[which]);
                                dialog.dismiss();
                            }
                        });
                dialogBuilder.create().show();
            }
            break;
            case R.id.lay_parkmode2_bat_low_valtage: {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                final String select_item[] = {
                        getResources().getString(R.string.low_voltage_116_236),
                        getResources().getString(R.string.low_voltage_118_238)};
                int index_def = 0;

                // The 11.6/23.6 constant preselects index 0 and any other value index 1, so an
                // unknown threshold shows as 11.8/23.8.
                if (ParkMode_v2_info.low_voltage == ConstantVar.BAT_LOW_VOLTAGE_116V_236V)
                    index_def = 0;
                else
                    index_def = 1;
                dialogBuilder.setSingleChoiceItems(select_item, index_def,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores the picked threshold constant in the shared park-mode
                                // object and resends the whole object only when the threshold
                                // actually changes.
                                if ((which == 0)
                                        && (ParkMode_v2_info.low_voltage != ConstantVar.BAT_LOW_VOLTAGE_116V_236V)) {
                                    ParkMode_v2_info.low_voltage = ConstantVar.BAT_LOW_VOLTAGE_116V_236V;
                                    // set
                                    mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                                } else if ((which == 1)
                                        && (ParkMode_v2_info.low_voltage != ConstantVar.BAT_LOW_VOLTAGE_118V_238V)) {
                                    ParkMode_v2_info.low_voltage = ConstantVar.BAT_LOW_VOLTAGE_118V_238V;
                                    // set
                                    mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                                }

                                Text_low_voltage.setText(select_item[which]);
                                dialog.dismiss();
                            }
                        });
                dialogBuilder.create().show();
            }
            break;
            case R.id.lay_parkmode2_rectime: {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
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

                // The five record-time constants map to indexes 0 to 4 in the same order as the
                // entries; an unknown value keeps the default of 0 (15 minutes).
                if (ParkMode_v2_info.park_rec_time_mint == ConstantVar.PARKMODE2_REC_TIME_15min)
                    index_def = 0;
                else if (ParkMode_v2_info.park_rec_time_mint == ConstantVar.PARKMODE2_REC_TIME_1hour)
                    index_def = 1;
                else if (ParkMode_v2_info.park_rec_time_mint == ConstantVar.PARKMODE2_REC_TIME_8hour)
                    index_def = 2;
                else if (ParkMode_v2_info.park_rec_time_mint == ConstantVar.PARKMODE2_REC_TIME_24hour)
                    index_def = 3;
                else if (ParkMode_v2_info.park_rec_time_mint == ConstantVar.PARKMODE2_REC_TIME_alwayrec)
                    index_def = 4;

                dialogBuilder.setSingleChoiceItems(select_item, index_def,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Each index writes its constant into park_rec_time_mint and
                                // resends the whole object, but only when that field differs from
                                // the pick.
                                if ((which == 0)
                                        && (ParkMode_v2_info.park_rec_time_mint != ConstantVar.PARKMODE2_REC_TIME_15min)) {
                                    ParkMode_v2_info.park_rec_time_mint = ConstantVar.PARKMODE2_REC_TIME_15min;
                                    // set
                                    mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                                } else if ((which == 1)
                                        && (ParkMode_v2_info.park_rec_time_mint != ConstantVar.PARKMODE2_REC_TIME_1hour)) {
                                    ParkMode_v2_info.park_rec_time_mint = ConstantVar.PARKMODE2_REC_TIME_1hour;
                                    // set
                                    mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                                } else if ((which == 2)
                                        && (ParkMode_v2_info.park_rec_time_mint != ConstantVar.PARKMODE2_REC_TIME_8hour)) {
                                    ParkMode_v2_info.park_rec_time_mint = ConstantVar.PARKMODE2_REC_TIME_8hour;
                                    // set
                                    mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                                } else if ((which == 3)
                                        && (ParkMode_v2_info.park_rec_time_mint != ConstantVar.PARKMODE2_REC_TIME_24hour)) {
                                    ParkMode_v2_info.park_rec_time_mint = ConstantVar.PARKMODE2_REC_TIME_24hour;
                                    // set
                                    mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                                } else if ((which == 4)
                                        && (ParkMode_v2_info.park_rec_time_mint != ConstantVar.PARKMODE2_REC_TIME_alwayrec)) {
                                    ParkMode_v2_info.park_rec_time_mint = ConstantVar.PARKMODE2_REC_TIME_alwayrec;
                                    // set
                                    mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                                }
                                Text_pk2_cur_rec_time.setText(select_item[which]);
                                dialog.dismiss();
                            }
                        });
                dialogBuilder.create().show();
            }
            break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // btn_sel falls back to 1 when absent, which never triggers the exit. Only a nonzero
        // dialog_mode together with btn_sel 0 finishes the activity and then ends the process with
        // System.exit.
        if (resultCode == Activity.RESULT_OK) {
            int selectedButton = data.getIntExtra("btn_sel", 1);
            if ((dialog_mode != 0) && (selectedButton == 0)) {
                finish();
                System.exit(0);
            }
        } else {
            // Any result other than RESULT_OK, including a cancel, shows a short "res_fail" toast.
            Toast.makeText(getApplicationContext(), "res_fail",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initTitleBar(TitleBar titleBar) {
        // Sets the screen title and a back-arrow button whose click listener is this activity,
        // handled in onClick by the titlebar_left_imagebutton case.
        titleBar.setCenterTitle(getResources().getString(
                R.string.setting_title_text));
        titleBar.setLeftImageButton(R.drawable.transparent,
                R.drawable.orange_backarrow, View.VISIBLE, this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Fires on user toggles, and on any programmatic change made after a listener is attached.
        // Each case reads its checkbox field, which matches isChecked, and forwards the state to
        // the SDK.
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
            case R.id.parkmode2_savepower_checkbox:
                // Power save is stored as 1 or 0 in the shared park-mode object, which is then
                // sent whole along with any earlier frame-rate, record-time or voltage edits.
                if (ParkMode2PwSaveCheck.isChecked()) {
                    ParkMode_v2_info.power_save = 1;
                } else {
                    ParkMode_v2_info.power_save = 0;
                }

                // set
                mJCarSdk.ToNetDevSetParkMode_V2_Cfg(ParkMode_v2_info);
                break;
            case R.id.eledog_checkbox:
                // Passes the box's new state straight to the SDK, with no cached value and no
                // return check.
                if (EleDogCheck.isChecked())
                    mJCarSdk.ToNetDevSetEleDogCfg(true);
                else
                    mJCarSdk.ToNetDevSetEleDogCfg(false);
                break;
            case R.id.pilaojiashi_checkbox:
                // Same direct forwarding as the EleDog box: the checked state goes to
                // ToNetDevSetPiLaoJiaShiCfg as a boolean.
                if (PiLaoJiaShiCheck.isChecked())
                    mJCarSdk.ToNetDevSetPiLaoJiaShiCfg(true);
                else
                    mJCarSdk.ToNetDevSetPiLaoJiaShiCfg(false);
                break;


        }
    }
}
