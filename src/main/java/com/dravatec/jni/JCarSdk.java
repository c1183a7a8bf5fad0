/*
 * Wraps the native "icar-jni" library as a process-wide singleton that drives a networked camera:
 * initialisation and connection, live view, recorded-file search, playback and download, photo
 * listing and snapshots, device settings, GPS data and firmware upgrade. The static flags isInit,
 * isConn, isSearchOpen and isImgOpen record which stage has succeeded, and most public wrappers
 * check one of them before calling native code. Otherwise they return -1, 0, false or null. The
 * expected order is InitSdk, ConnectDev, then live view, search or image calls, and DeInitSdk
 * last. Wrappers also translate between ConstantVar codes and the raw numbers the device uses.
 */
package com.dravatec.jni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.dravatec.constants.ConstantVar;
import com.dravatec.tools.IcarFiles;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class JCarSdk {
    private String TAG = "JCarSdk";

    private static JCarSdk mJCarSdk = null;
    private static Context mContext = null;
    /**
     * These flags are static, so every caller of the singleton shares them; they change only
     * through the wrapper methods below, and getConnectState can also reset isConn from the
     * device.
     */
    private static boolean isInit = false;
    private static boolean isConn = false;
    private static boolean isSearchOpen = false;
    private static boolean isImgOpen = false;
    static {
        // If the library fails to load, the error is only printed, so the class still loads and
        // the first native call later throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("icar-jni");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Direct buffer that the native side is given once through init_dir_buf; it stays null until
     * to_init_dir_buf runs.
     */
    private ByteBuffer dir_buf;
    private static boolean isDirBufOk = false;
    /**
     * Private so instances come only from getInstance; the constructor also clears the static
     * isInit and isDirBufOk flags.
     */
    private JCarSdk() {
        isInit = false;
        isDirBufOk = false;
    }

    private synchronized native void init_dir_buf(ByteBuffer mbuf);

    /**
     * Double-checked creation under the class lock, so concurrent first callers get one shared
     * instance.
     */
    public static JCarSdk getInstance() {
        if (mJCarSdk == null) {
            synchronized (JCarSdk.class) {
                if (mJCarSdk == null) {
                    mJCarSdk = new JCarSdk();
                }
            }
        }
        return mJCarSdk;
    }

    public ByteBuffer get_dir_buffer() {
        return dir_buf;
    }

    /**
     * Fills a 1024-byte probe buffer with 2, 4, 7 and logs it through get and through its array,
     * then hands a 500 KiB direct buffer to native code on the first call only; it returns 1024
     * whatever length is passed.
     */
    public int to_init_dir_buf(int dir_iamge_path_len) {
        ByteBuffer tb1 = ByteBuffer.allocateDirect(1024);
        tb1.put((byte) 2);
        tb1.put((byte) 4);
        tb1.put((byte) 7);
        tb1.isDirect();
        Log.d(TAG, " tb1=" + tb1.get(0) + " " +tb1.get(1) + " " + tb1.get(2));

        ((Buffer) tb1).clear();
        byte[] bt = tb1.array();
        Log.d(TAG, " bx=" + bt[0] + " " +bt[1] + " " + bt[2]);

        // isDirBufOk keeps dir_buf and the native side bound to the same buffer; without the
        // guard, later calls would replace the buffer the native code was given.
        if (!isDirBufOk) {
            dir_buf = ByteBuffer.allocateDirect(500 * 1024);
            init_dir_buf(dir_buf);
            Log.d(TAG, " dir buf=" + dir_buf.get(0) + " " +dir_buf.get(1) + " " + dir_buf.get(2));

            isDirBufOk = true;
        }

        return 1024;
     }

    private synchronized native int live_view_get_data(ByteBuffer mbuf);
    /**
     * Passes the caller's buffer straight to native code without checking any state flag; the
     * native return value is given back unchanged.
     */
    public int to_live_view_get_data(ByteBuffer mbuf) {
        return live_view_get_data(mbuf);
    }

    /**
     * Init(Width) runs only until it first returns 0, so Width takes effect only on the first
     * successful call, and a failed Init is retried on the next call. isConn is cleared every
     * time, so a connection must be made again afterwards.
     */
    public boolean InitSdk(Context ctx, int Width) {
        mContext = ctx;
        isConn = false;
        if (!isInit) {
            isInit = Init(Width) == 0;
        }
        Log.i(TAG, " InitSdk result=" + isInit);

        return isInit;
    }

    /**
     * The device is disconnected before DeInit. All flags, the open search and image sessions
     * included, are cleared even when the SDK was never initialised.
     */
    public void DeInitSdk() {
        if (isInit) {
            DisconnectDev();
            DeInit();
        }
        isInit = isConn = isSearchOpen = isImgOpen = false;
    }

    /**
     * Requires a successful InitSdk; native 0 means connected and sets isConn, which later gates
     * live view, search and image calls.
     */
    public boolean ConnectDev(String usrname) {
        if (isInit) {
            isConn = Connect(usrname) == 0;
            Log.e(TAG, "sdk connect =" + isConn);
            return isConn;
        }
        Log.e(TAG, "sdk not init, so connect failed!!!");
        return false;
    }

    /**
     * Re-reads the device state and overwrites isConn, so a dropped link closes the isConn gate
     * for later calls.
     */
    public boolean getConnectState(){
        isConn = SdkGetConState() == 0 ;
        Log.i(TAG, "sdk connect state=" + isConn);
        return isConn;
    }

    public void DisconnectDev() {
        Disconnect();
    }

    /**
     * Maps a ConstantVar capability code to the name string the native check expects; an unknown
     * code sends nothing and yields false. Only a native result of exactly 1 counts as supported,
     * e.g. DEV_CAP_ADAS sends "adas" and returns true only on 1.
     */
    public boolean ToCheckDevCap(int cap)
    {
        int ret = 0;

        if (cap == ConstantVar.DEV_CAP_MUS_WEL) {
            ret = CheckDevCap("mus_wel");
        } else if (cap == ConstantVar.DEV_CAP_GSENSOR) {
            ret = CheckDevCap("gsensor");
        } else if (cap == ConstantVar.DEV_CAP_REC_RESOLUTION) {
            ret = CheckDevCap("resolution");
        } else if (cap == ConstantVar.DEV_CAP_SD_FORMAT) {
            ret = CheckDevCap("format");
        } else if (cap == ConstantVar.DEV_CAP_WIFI_PW) {
            ret = CheckDevCap("wifipw");
        } else if (cap == ConstantVar.DEV_CAP_ADAS) {
            ret = CheckDevCap("adas");
        } else if (cap == ConstantVar.DEV_CAP_PARK_MODE) {
            ret = CheckDevCap("park_mode");
        } else if (cap == ConstantVar.DEV_CAP_MOTION_DET) {
            ret = CheckDevCap("motion_det");
        }  else if (cap == ConstantVar.DEV_CAP_SPEAKER_VOL) {
            ret = CheckDevCap("speaker_vol");
        } else if (cap == ConstantVar.DEV_CAP_ELEDOG) {
            ret = CheckDevCap("eledog");
        } else if (cap == ConstantVar.DEV_CAP_PILAOJIASHI) {
            ret = CheckDevCap("pilaojiashi");
        } else if (cap == ConstantVar.DEV_CAP_PARKMODE_V2) {
            ret = CheckDevCap("parkmode_v2");
        } else if (cap == ConstantVar.DEV_CAP_BAT_VOLTAGE_FUNC) {
            ret = CheckDevCap("bat_voltage");
        }

        return ret == 1;
    }

    /**
     * Gated on isInit only, not on a connection.
     */
    public boolean ToUpdateSurface(Object surface)
    {
        if (isInit) {
            return UpdateSurface(surface) == 0;
        }
        Log.e(TAG, "sdk not init, so ToUpdateSurface failed!!!");
        return false;
    }

    /**
     * Gated on isConn rather than isInit, so ConnectDev must have succeeded; native 0 means the
     * stream started.
     */
    public boolean ToStartLive(Object surface)
    {
        if (isConn) {
            return StartLive(surface) == 0;
        }
        Log.e(TAG, "sdk not init, so ToStartLive failed!!!");
        return false;
    }

    /**
     * Gated on isInit, so it can be called after the connection has dropped.
     */
    public boolean ToStopLive()
    {
        if (isInit) {
            return StopLive() == 0;
        }
        Log.e(TAG, "sdk not init, so ToStopLive failed!!!");
        return false;
    }

    /** play back stuff
     *
     */
    public boolean ToStartSearch(Object surface) {
        // StartSearchExt runs only while connected and no search is open, so repeated calls return
        // the cached open state without reopening; a failed start leaves isSearchOpen false for a
        // retry.
        if (isConn && !isSearchOpen) {
            isSearchOpen = StartSearchExt(surface) == 0;
        }
        Log.e(TAG, " StartSearch ret:" + isSearchOpen);

        return isSearchOpen;
    }

    private synchronized native int StartSearchExt(Object surface);

    /**
     * Calls the native stop without checking any flag, then closes the isSearchOpen gate used by
     * the playback, seek and download wrappers.
     */
    public void ToStopSearch() {
        StopSearch();
        isSearchOpen = false;
    }

    /**
     * Returns 0 without native work when no search is open.
     */
    public int ToRecFileFresh() {
        if (isSearchOpen) {
            return RecFileFresh();
        } else {
            return 0;
        }
    }

    /**
     * Yields 0 rather than an error code while search is closed, so callers see an empty list.
     */
    public int GetRecordFileCount() {
        if (isSearchOpen) {
            return GetRecFileCount();
        }else{
            return 0;
        }
    }
    /**
     * Returns null while search is closed. Any type other than REC_FILE_TYPE_GSENSOR is rewritten
     * to REC_FILE_TYPE_NORMAL, so callers see only those two values.
     */
    public JTime GetRecordFileInfo(int idx) {
        if (isSearchOpen) {
            JTime info = (JTime) GetRecFileInfo(idx);
            if (info.rec_type == ConstantVar.REC_FILE_TYPE_GSENSOR) {
                info.rec_type = ConstantVar.REC_FILE_TYPE_GSENSOR;
            } else {
                info.rec_type = ConstantVar.REC_FILE_TYPE_NORMAL;
            }
            return info;
        }
        else{
            return null;
        }
    }

    /**
     * prog is handed to native code as is; -1 means no search is open.
     */
    public int RecordSeek(int []prog) {
        if (isSearchOpen) {
            return RecSeek(prog);
        }
        else{
            return -1;
        }
    }

    /**
     * Short-circuits, so RecPlayCtrl is not called when search is closed; true only when native
     * returns 0.
     */
    public boolean RecordPlayCtrl(int state) {
        return isSearchOpen && RecPlayCtrl(state) == 0;
    }

    /**
     * Sends 1 to the native decoder setting whatever mode is given, and returns true without
     * checking the native result.
     */
    public boolean ToSetHwDecMode(int mode) {

        SetHwDecMode(1);

        return true;
    }

    public boolean CheckHwPlayBackMode() {
        return true;
    }

    /**
     * Opening a download needs an open search; -1 otherwise.
     */
    public int RecordFileDownloadOpen() {
        if (isSearchOpen){
            return RecFileDownloadOpen();
        }
        else {
            return -1;
        }

    }

    /**
     * Closing checks isConn instead of isSearchOpen, so it still runs after ToStopSearch.
     */
    public int RecordFileDownloadClose() {
        if(isConn) {
            return RecFileDownloadClose();
        }
        else {
            return -1;
        }
    }

    /**
     * Passes null as the native path argument, so only filename and the two time arrays name the
     * file.
     */
    public int RecordFileDownloadStart(int[] startTime, int[] endTime, String filename) {
        if (isSearchOpen) {
            return RecFileDownloadStart(startTime, endTime, filename, null);
        }else{
            return -1;
        }
    }

    /**
     * Gated on isSearchOpen like the other download calls; -1 when closed.
     */
    public int RecordFileDownloadCanncel() {
        if (isSearchOpen) {
            return RecFileDownloadCanncel();
        }else{
            return -1;
        }
    }

    /**
     * Opens the image session once per connection; a repeat call returns the cached state, and a
     * failed open can be retried.
     */
    public boolean ToImageOpen() {
        if (isConn && !isImgOpen) {
            isImgOpen = ImageOpen() == 0;
        }
        return isImgOpen;
    }

    /**
     * ToImageRefresh and ToImageGetCount need an open image session; -1 otherwise.
     */
    public int ToImageRefresh() {
        if (isImgOpen){
            return ImageRefresh();
        } else {
            return -1;
        }
    }
    public int ToImageGetCount() {
        if (isImgOpen){
        return ImageGetCount();
        }else{
            return -1;
        }
    }

    /**
     * Unlike refresh and count, info, file and id lookups need only a connection, not an open
     * image session.
     */
    public int ToImageGetInfo(int idx) {

        if (isConn) {
            return ImageGetInfo(idx);
        }
        else {
            return -1;
        }
    }

    /**
     * buffer and bufferSize go to native code unchanged; thumb is forwarded as given.
     */
    public int ToImageGetFile(int idx, byte[] buffer, int bufferSize, int thumb){
        Log.d("wcl", "ToImageGetFile:idx=" +idx +", thum=" + thumb);
        if (isConn){
            return ImageGetFile(idx, buffer, bufferSize, thumb);
        }
        else {
            return -1;
        }
    }

    public int ToImageIdToNum(int id, byte[] buffer, int bufferSize){
        if (isConn){
            return ImageIdToNum(id, buffer, bufferSize);
        }
        else {
            return -1;
        }
    }
    public boolean ToImageClose() {
        if (isConn && isImgOpen) {
            // The flag stays true when ImageClose returns nonzero, so a failed close leaves the
            // session marked open.
            isImgOpen = ImageClose() != 0;
        }
        return isImgOpen;
    }

    public int ToImageSnap() {
        if (isConn) {
            // hh is the 12-hour clock with no AM/PM marker, so 1 pm and 1 am give the same name,
            // e.g. "2023-05-01 01:00:00.jpg" under ImagesPath.
            String time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date(System.currentTimeMillis()));
            return ImageSnap(IcarFiles.ImagesPath + time + ".jpg" );
        }
        else {
            return -1;
        }
    }

    /**
     * Builds a compact yyMMddhhmmss name and returns the full path only when ImageSnap returns a
     * positive value; null when not connected or on any other result.
     */
    @SuppressLint("SimpleDateFormat")
    public String ImageSnap() {
        if (isConn) {
            String time = new SimpleDateFormat("yyMMddhhmmss").format(new Date(System.currentTimeMillis()));
            Log.i("find1","JCarSdk.java: imageSnap:" + time);
            if(ImageSnap(IcarFiles.ImagesPath + time + ".jpg" )>0){
                return IcarFiles.ImagesPath + time + ".jpg";
            }
        }
        return null;
    }
    /**
     * Returns -1 without a native call when not connected or fpath is null; otherwise the raw
     * native result.
     */
    public int ToImageSnap(String fpath) {

        if (isConn && fpath != null) {
            return ImageSnap(fpath);
        }
        else {
            return -1;
        }
    }

    /**
     * Casts whatever object native code returns to JSoftVersion; no state flag is checked.
     */
    public JSoftVersion getDevSoftVer(){

        return (JSoftVersion)GetDevSoftVer();

    }
    /**
     * A null file name gives -1 without a native call.
     */
    public int updateFileToCamera(String LocalFileName){
        if (LocalFileName == null)
            return -1;
        else
            return UpdateFileToCamera(LocalFileName);

    }

    public JServerVersion getServerSoftVer(){
        return (JServerVersion)GetServerSoftVer();
    }

    /**
     * Type 0 downloads Camera.bin and type 1 ICar.apk, both into IcarFiles.UpgradePath; any other
     * type gives -1 without a native call.
     */
    public int downloadUpdateFile(int FileType){
        if(FileType == 0){
            return DownloadUpdateFile(0,IcarFiles.UpgradePath+"Camera.bin");
        }else if(FileType== 1){
            return DownloadUpdateFile(1,IcarFiles.UpgradePath+"ICar.apk");
        }else {
            return -1;
        }

    }

    public int upgradeCamera(){
        return UpgradeCamera();
    }

    /**
     * Converts the boolean to 1 or 0 for the device; the result is the native code unchanged.
     */
    public int SetAudioCfg(boolean onOff){
        if(onOff){
            return NetDevSetAudioCfg(1);
        }
        else {
            return NetDevSetAudioCfg(0);
        }
    }

    public int GetAudioCfg(){
        return NetDevGetAudioCfg();
    }

    /**
     * true sends 1 and false sends 0; the native result is returned unchanged.
     */
    public int ToSetMusWelCfg(boolean onOff)
    {
        int devCfg;
        if (onOff)
        {
            devCfg = 1;
        }
        else
        {
            devCfg = 0;
        }

        return NetDevSetMusWelCfg(devCfg);
    }

    public int ToGetMusWelCfg()
    {
        int cfg;

        cfg = NetDevGetMusWelCfg();
        // Any value other than 1, including a negative error, reads as off (0), so a failed read
        // cannot be told apart from off.
        if (1 == cfg)
            cfg = 1;
        else
            cfg = 0;

        return cfg;
    }

    /**
     * Translates a ConstantVar size into pixel height, e.g. VIDEO_SIZE_1080P sends 1080; an
     * unknown code returns -1 without contacting the device.
     */
    public int ToNetDevSetResolutionCfg(int cfg)
    {
        int devCfg;

        if (cfg == ConstantVar.VIDEO_SIZE_720P)
            devCfg = 720;
        else if (cfg == ConstantVar.VIDEO_SIZE_1080P)
            devCfg = 1080;
        else if (cfg == ConstantVar.VIDEO_SIZE_1296P)
            devCfg = 1296;
        else if (cfg == ConstantVar.VIDEO_SIZE_1440P)
            devCfg = 1440;
        else
            return -1;

        return NetDevSetResolutionCfg(devCfg);
    }

    /**
     * Reverse of the setter: 1296 from the device becomes VIDEO_SIZE_1296P, and any unlisted
     * height, errors included, becomes -1.
     */
    public int ToNetDevGetResolutionCfg()
    {
        int cfg;

        cfg = NetDevGetResolutionCfg();
        if (cfg == 720)
            cfg = ConstantVar.VIDEO_SIZE_720P;
        else if (cfg == 1080)
            cfg = ConstantVar.VIDEO_SIZE_1080P;
        else if (cfg == 1296)
            cfg = ConstantVar.VIDEO_SIZE_1296P;
        else if (cfg == 1440)
            cfg = ConstantVar.VIDEO_SIZE_1440P;
        else
            cfg = -1;

        return cfg;
    }

    /**
     * G-sensor levels close, low, middle and high map to device values 0 to 3; other codes return
     * -1 without a native call.
     */
    public int ToNetDevSetGsensorCfg(int cfg)
    {
        int devCfg;

        if (cfg == ConstantVar.GSENSOR_LEVEL_CLOSE)
            devCfg = 0;
        else if (cfg == ConstantVar.GSENSOR_LEVEL_LOW)
            devCfg = 1;
        else if (cfg == ConstantVar.GSENSOR_LEVEL_MIDDLE)
            devCfg = 2;
        else if (cfg == ConstantVar.GSENSOR_LEVEL_HIGH)
            devCfg = 3;
        else
            return -1;

        return NetDevSetGsensorCfg(devCfg);
    }

    /**
     * Device values 0 to 3 map back to the four G-sensor level constants; anything else becomes
     * -1.
     */
    public int ToNetDevGetGsensorCfg()
    {
        int cfg;

        cfg = NetDevGetGsensorCfg();
        if (cfg == 0)
            cfg = ConstantVar.GSENSOR_LEVEL_CLOSE;
        else if (cfg == 1)
            cfg = ConstantVar.GSENSOR_LEVEL_LOW;
        else if (cfg == 2)
            cfg = ConstantVar.GSENSOR_LEVEL_MIDDLE;
        else if (cfg == 3)
            cfg = ConstantVar.GSENSOR_LEVEL_HIGH;
        else
            cfg = -1;

        return cfg;
    }

    /**
     * Same 0 to 3 level scheme as the G-sensor setter, applied to ADAS.
     */
    public int ToNetDevSetAdasCfg(int cfg)
    {
        int devCfg;

        if (cfg == ConstantVar.ADAS_LEVEL_CLOSE)
            devCfg = 0;
        else if (cfg == ConstantVar.ADAS_LEVEL_LOW)
            devCfg = 1;
        else if (cfg == ConstantVar.ADAS_LEVEL_MIDDLE)
            devCfg = 2;
        else if (cfg == ConstantVar.ADAS_LEVEL_HIGH)
            devCfg = 3;
        else
            return -1;

        return NetDevSetAdasCfg(devCfg);
    }

    /**
     * Unlisted device values, errors included, become -1.
     */
    public int ToNetDevGetAdasCfg()
    {
        int cfg;

        cfg = NetDevGetAdasCfg();
        if (cfg == 0)
            cfg = ConstantVar.ADAS_LEVEL_CLOSE;
        else if (cfg == 1)
            cfg = ConstantVar.ADAS_LEVEL_LOW;
        else if (cfg == 2)
            cfg = ConstantVar.ADAS_LEVEL_MIDDLE;
        else if (cfg == 3)
            cfg = ConstantVar.ADAS_LEVEL_HIGH;
        else
            cfg = -1;

        return cfg;
    }

    /**
     * true sends 1, false sends 0.
     */
    public int ToSetParkModeCfg(boolean onOff)
    {
        int devCfg;
        if (onOff)
        {
            devCfg = 1;
        }
        else
        {
            devCfg = 0;
        }

        return NetDevSetParkModeCfg(devCfg);
    }

    /**
     * Only an exact 1 reads as on; errors read as off.
     */
    public int ToGetParkModeCfg()
    {
        int cfg;

        cfg = NetDevGetParkModeCfg();
        if (1 == cfg)
            cfg = 1;
        else
            cfg = 0;

        return cfg;
    }

    /**
     * Motion detection uses the same four-level 0 to 3 encoding; unknown codes return -1 without a
     * native call.
     */
    public int ToNetDevSetMotionDetCfg(int cfg)
    {
        int devCfg;

        if (cfg == ConstantVar.MOTION_DET_LEVEL_CLOSE)
            devCfg = 0;
        else if (cfg == ConstantVar.MOTION_DET_LEVEL_LOW)
            devCfg = 1;
        else if (cfg == ConstantVar.MOTION_DET_LEVEL_MIDDLE)
            devCfg = 2;
        else if (cfg == ConstantVar.MOTION_DET_LEVEL_HIGH)
            devCfg = 3;
        else
            return -1;

        return NetDevSetMotionDetCfg(devCfg);
    }

    /**
     * Device values 0 to 3 map to the motion-detection constants; others become -1.
     */
    public int ToNetDevGetMotionDetCfg()
    {
        int cfg;

        cfg = NetDevGetMotionDetCfg();
        if (cfg == 0)
            cfg = ConstantVar.MOTION_DET_LEVEL_CLOSE;
        else if (cfg == 1)
            cfg = ConstantVar.MOTION_DET_LEVEL_LOW;
        else if (cfg == 2)
            cfg = ConstantVar.MOTION_DET_LEVEL_MIDDLE;
        else if (cfg == 3)
            cfg = ConstantVar.MOTION_DET_LEVEL_HIGH;
        else
            cfg = -1;

        return cfg;
    }

    /**
     * Collapses every nonzero native result to -1, so specific error codes are lost.
     */
    public int ToNetDevFormatSd(int sdcard)
    {
        int ret;

        ret = NetDevFormatSd(sdcard);
        if (ret == 0)
            ret = 0;
        else
            ret = -1;

        return ret;
    }

    /**
     * pwd goes to native code unchanged; any nonzero result becomes -1.
     */
    public int ToNetDevWifiPw(String pwd)
    {
        int ret;

        ret = NetDevWifiPw(pwd);
        if (ret == 0)
        {
            ret = 0;
        }
        else
        {
            ret = -1;
        }

        return ret;
    }

    /**
     * Slot 0 = 0 selects drag and slots 1 and 2 hold the offset; the rest stay 0. The native
     * result is ignored and 0 returned.
     */
    public int ToVideoDrag(int x, int y)
    {
        int val[] = new int[6];

        val[0] = 0;/*drag*/
        val[1] = x;
        val[2] = y;
        VideoZoom(val);

        return 0;
    }

    /**
     * Slot 0 = 1 selects zoom with the rectangle in slots 1 to 4; slot 5 stays 0, and 0 is
     * returned whatever VideoZoom reports.
     */
    public int ToVideoZoom(int x, int y, int w, int h)
    {
        int val[] = new int[6];

        val[0] = 1;/*zoom*/
        val[1] = x;
        val[2] = y;
        val[3] = w;
        val[4] = h;
        VideoZoom(val);

        return 0;
    }

    /**
     * Native code returns rows of ints, each row at least six values: row 0 is the start time and
     * row 1 the end time, six fields each.
     */
    public JGps ToGetGpsInfo(String path)
    {
        int [][]rows;
        JGps gps = null;

        rows = (int[][])NetDevGetGpsInfo(path);
        if (rows == null) {
            return null;
        }

        // Fewer than three rows means no point after the two time rows, so null is returned
        // instead of an empty track.
        if (rows.length < 3) {
            return null;
        }

        // WritePoint receives the whole array including the two time rows, with rows.length as the
        // count.
        gps = new JGps();
        /* for start and end time */
        gps.WriteTime(rows[0][0], rows[0][1], rows[0][2],
                rows[0][3], rows[0][4], rows[0][5],
                rows[1][0], rows[1][1], rows[1][2],
                rows[1][3], rows[1][4], rows[1][5]);

        /* copy gps point info */
        gps.WritePoint(rows, rows.length);

        return gps;
    }

    public int ToNetDevGpsFileRefresh()
    {
        return NetDevGpsFileRefresh();
    }

    /**
     * A null dir returns null without a native call; otherwise the native file name, or null, is
     * passed through.
     */
    public String ToNetDevGpsOldestFileDownload(String dir)
    {
        String fileName = null;

        if (dir == null) {
            return null;
        }

        fileName = NetDevGpsOldestFileDownload(dir);
        if (fileName == null) {
            return null;
        }

        return fileName;
    }

    /**
     * Speaker volume has five device levels, 0 to 4, from mute to highest; anything else becomes
     * -1.
     */
    public int ToNetDevGetSpeakerVolCfg()
    {
        int cfg;

        cfg = NetDevGetSpeakerVolCfg();
        if (cfg == 0)
            cfg = ConstantVar.SPEAKER_VOL_LEVEL_MUTE;
        else if (cfg == 1)
            cfg = ConstantVar.SPEAKER_VOL_LEVEL_LOW;
        else if (cfg == 2)
            cfg = ConstantVar.SPEAKER_VOL_LEVEL_MIDDLE;
        else if (cfg == 3)
            cfg = ConstantVar.SPEAKER_VOL_LEVEL_HIGH;
        else if (cfg == 4)
             cfg = ConstantVar.SPEAKER_VOL_LEVEL_HIGHEST;
        else
            cfg = -1;

        return cfg;
    }

    /**
     * Reverse of the getter, e.g. SPEAKER_VOL_LEVEL_HIGH sends 3; unknown codes return -1 without
     * a native call.
     */
    public int ToNetDevSetSpeakerVolCfg(int cfg)
    {
        int devCfg;

        if (cfg == ConstantVar.SPEAKER_VOL_LEVEL_MUTE)
            devCfg = 0;
        else if (cfg == ConstantVar.SPEAKER_VOL_LEVEL_LOW)
            devCfg = 1;
        else if (cfg == ConstantVar.SPEAKER_VOL_LEVEL_MIDDLE)
            devCfg = 2;
        else if (cfg == ConstantVar.SPEAKER_VOL_LEVEL_HIGH)
            devCfg = 3;
        else if (cfg == ConstantVar.SPEAKER_VOL_LEVEL_HIGHEST)
            devCfg = 4;
        else
            return -1;

        return NetDevSetSpeakerVolCfg(devCfg);
    }

    /**
     * true sends 1 and false sends 0.
     */
    public int ToNetDevSetEleDogCfg(boolean onOff)
    {
        int devCfg;
        if (onOff)
        {
            devCfg = 1;
        }
        else
        {
            devCfg = 0;
        }

        return NetDevSetEleDogCfg(devCfg);
    }

    /**
     * Only an exact 1 reads as on.
     */
    public int ToNetDevGetEleDogCfg()
    {
        int cfg;

        cfg = NetDevGetEleDogCfg();
        if (1 == cfg)
            cfg = 1;
        else
            cfg = 0;

        return cfg;
    }

    /**
     * Boolean toggle sent to the device as 1 or 0.
     */
    public int ToNetDevSetPiLaoJiaShiCfg(boolean onOff)
    {
        int devCfg;
        if (onOff)
        {
            devCfg = 1;
        }
        else
        {
            devCfg = 0;
        }

        return NetDevSetPiLaoJiaShiCfg(devCfg);
    }

    /**
     * Only an exact 1 reads as on; errors read as off.
     */
    public int ToNetDevGetPiLaoJiaShiCfg()
    {
        int cfg;

        cfg = NetDevGetPiLaoJiaShiCfg();
        if (1 == cfg)
            cfg = 1;
        else
            cfg = 0;

        return cfg;
    }

    /**
     * The frame rate and power-save values are sent as given. The record-time code becomes minutes
     * (15, 60, 480, 1440, or 65535 for always), and an unknown code keeps the 1440 default.
     * Voltage is 118 for the 118V/238V constant and 116 otherwise.
     */
    public int ToNetDevSetParkMode_V2_Cfg(JParkMode_v2_Arg cfg)
    {
        int framerate = 1;
        int rectime = 1440;
        int power = 1;
        int volt = 116;
        int ret = -1;

        framerate = cfg.rec_frame_rate;

        if (cfg.park_rec_time_mint == ConstantVar.PARKMODE2_REC_TIME_15min)
           rectime = 15;
        else if (cfg.park_rec_time_mint == ConstantVar.PARKMODE2_REC_TIME_1hour)
            rectime = 60;
        else if (cfg.park_rec_time_mint == ConstantVar.PARKMODE2_REC_TIME_8hour)
            rectime = 480;
        else if (cfg.park_rec_time_mint == ConstantVar.PARKMODE2_REC_TIME_24hour)
            rectime = 1440;
        else if (cfg.park_rec_time_mint == ConstantVar.PARKMODE2_REC_TIME_alwayrec)
            rectime = 65535;

        power = cfg.power_save;
        if (cfg.low_voltage == ConstantVar.BAT_LOW_VOLTAGE_118V_238V)
            volt = 118;
        else
            volt = 116;

        // Any nonzero native result becomes -1.
        ret = NetDevSetParkMode_V2_Cfg(framerate, rectime, power, volt);
        if (ret == 0)
            return 0;
        else
            return- 1;
     }

    /**
     * Reads a 32-byte reply whose first eight bytes hold four big-endian 16-bit values: frame
     * rate, record minutes, power save and low voltage.
     */
    public JParkMode_v2_Arg ToNetDevGetParkMode_V2_Cfg()
    {
        int ret;
        byte rdbuf[] = new byte[32];
        JParkMode_v2_Arg cfg = new JParkMode_v2_Arg();

        ret = NetDevGetParkMode_V2_Cfg(rdbuf);
        if (ret == 0 )
        {/*get success*/
            int rated_1 = rdbuf[1]&0xff;
            int rated_0 = rdbuf[0]&0xff;
            // Big-endian decode, e.g. bytes 0x05, 0xA0 give 5 * 256 + 160 = 1440 minutes, which
            // maps to PARKMODE2_REC_TIME_24hour.
            int rectime = ((rdbuf[2]&0xff)<<8)|(rdbuf[3]&0xff);
            int power = ((rdbuf[4]&0xff)<<8)|(rdbuf[5]&0xff);
            int rvoltage_low = ((rdbuf[6]&0xff)<<8)|(rdbuf[7]&0xff);

            // rated_0 * 256 + rated_1 is the same big-endian decode as the other fields, e.g.
            // 0x00, 0x02 gives 2.
            cfg.rec_frame_rate = rated_0 * 256 + rated_1/*rcv value*/;

            // Minute counts the setter can send map back to their constants; any other count falls
            // back to 24 hours.
            if (rectime == 15)
                cfg.park_rec_time_mint = ConstantVar.PARKMODE2_REC_TIME_15min;
            else if (rectime == 60)
                cfg.park_rec_time_mint = ConstantVar.PARKMODE2_REC_TIME_1hour;
            else if (rectime == 480)
                cfg.park_rec_time_mint = ConstantVar.PARKMODE2_REC_TIME_8hour;
            else if (rectime == 1440)
                cfg.park_rec_time_mint = ConstantVar.PARKMODE2_REC_TIME_24hour;
            else if (rectime == 65535)
                cfg.park_rec_time_mint = ConstantVar.PARKMODE2_REC_TIME_alwayrec;
             else
                cfg.park_rec_time_mint = ConstantVar.PARKMODE2_REC_TIME_24hour;

            cfg.power_save = power;

             if (rvoltage_low == 118)
                 cfg.low_voltage = ConstantVar.BAT_LOW_VOLTAGE_118V_238V;
             else
                 cfg.low_voltage = ConstantVar.BAT_LOW_VOLTAGE_116V_236V;
        }
        else
        {
            // On a failed read the same defaults the setter starts from are returned, so callers
            // always get a filled object, never null.
            cfg.rec_frame_rate = 1;
            cfg.park_rec_time_mint = ConstantVar.PARKMODE2_REC_TIME_24hour;
            cfg.power_save = 1;
            cfg.low_voltage = ConstantVar.BAT_LOW_VOLTAGE_116V_236V;
        }

        return cfg;
    }

    /**
     * A zero or negative reading is reported as -1; positive values pass through unscaled.
     */
    public int ToNetDevGetBatVoltage()
    {
        int voltage;
        voltage = NetDevGetBatVoltage();
        if (voltage <= 0)
            voltage = -1;

        return voltage;
    }

    /**
     * All native methods are synchronized instance methods, so calls through the singleton hold
     * its lock and run one at a time across threads.
     */
    private synchronized native int Init(int Width);
    private synchronized native void DeInit();

    private synchronized native int SdkGetConState();
    private synchronized native int Connect(String name);
    private synchronized native void Disconnect();

    private synchronized native int CheckDevCap(String cap);

    private synchronized native int UpdateSurface(Object surface);
    private synchronized native int StartLive(Object surface);
    private synchronized native int StopLive();

    /** play back stuff
     *
     */
    private synchronized native int GetRecFileCount();
    /**
     * Returns an untyped object that GetRecordFileInfo casts to JTime.
     */
    private synchronized native Object GetRecFileInfo(int idx);

    private synchronized native int StartSearch(Object surface);
    private synchronized native void StopSearch();

    private synchronized native int RecFileFresh();
    private synchronized native int RecSeek(int []prog);
    private synchronized native int RecPlayCtrl(int state);
    private synchronized native int SetHwDecMode(int mode);

    private synchronized native int RecFileDownloadCanncel();
    private synchronized native int RecFileDownloadClose();
    private synchronized native int RecFileDownloadOpen();
    /**
     * Both time arrays and the strings go to native code unchanged.
     */
    private synchronized native int RecFileDownloadStart(int[]startTime,int[]endTime,String filename,String path);

    private synchronized native int ImageOpen();
    private synchronized native int ImageRefresh();
    private synchronized native int ImageGetCount();
    private synchronized native int ImageGetInfo(int idx);
    private synchronized native int ImageGetFile(int idx, byte[] buffer, int bufferSize, int thumb);
    private synchronized native int ImageIdToNum(int id, byte[] buffer, int bufferSize);
    private synchronized native int ImageClose();
    private synchronized native int ImageSnap(String fpath);

    private synchronized native int VideoZoom(int params[]);

    private synchronized native int NetDevSetAudioCfg(int cfg);
    private synchronized native int NetDevGetAudioCfg();

    private synchronized native int NetDevSetMusWelCfg(int cfg);
    private synchronized native int NetDevGetMusWelCfg();

    private synchronized native int NetDevSetResolutionCfg(int cfg);
    private synchronized native int NetDevGetResolutionCfg();

    private synchronized native int NetDevSetGsensorCfg(int cfg);
    private synchronized native int NetDevGetGsensorCfg();

    private synchronized native int NetDevSetAdasCfg(int cfg);
    private synchronized native int NetDevGetAdasCfg();

    private synchronized native int NetDevSetParkModeCfg(int cfg);
    private synchronized native int NetDevGetParkModeCfg();

    private synchronized native int NetDevSetMotionDetCfg(int cfg);
    private synchronized native int NetDevGetMotionDetCfg();

    private synchronized native int NetDevFormatSd(int sd);

    private synchronized native int NetDevWifiPw(String pwd);

    /**
     * Declared as Object[] but read by ToGetGpsInfo as int[][], one row per record.
     */
    private synchronized native Object[] NetDevGetGpsInfo(String path);

    private synchronized native int NetDevGpsFileRefresh();

    private synchronized native String NetDevGpsOldestFileDownload(String path);

    private synchronized native int NetDevSetSpeakerVolCfg(int cfg);
    private synchronized native int NetDevGetSpeakerVolCfg();

    private synchronized native int NetDevSetEleDogCfg(int cfg);
    private synchronized native int NetDevGetEleDogCfg();

    private synchronized native int NetDevSetPiLaoJiaShiCfg(int cfg);
    private synchronized native int NetDevGetPiLaoJiaShiCfg();

    private synchronized native int NetDevSetParkMode_V2_Cfg(int framerate, int rectime, int power, int volt);
    /**
     * Fills the caller's buffer; ToNetDevGetParkMode_V2_Cfg passes 32 bytes and reads the first
     * eight.
     */
    private synchronized native int NetDevGetParkMode_V2_Cfg(byte rdbuf[]);

    private synchronized native int NetDevGetBatVoltage();

    private synchronized native Object GetDevSoftVer();
    private synchronized native int GetDevType();
    private synchronized native int UpdateFileToCamera(String LocalFileName);
    private synchronized native Object GetServerSoftVer();
    /**
     * FileType selects the upgrade target and mPath is the local destination built by
     * downloadUpdateFile.
     */
    private synchronized native int DownloadUpdateFile(int FileType, String mPath);
    private synchronized native int UpgradeCamera();
}
