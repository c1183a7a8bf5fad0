/*
 * Collects the app's shared constants: folder paths, file suffixes, map service keys, and integer
 * codes for device capabilities, connection state, sensitivity levels, park-mode recording length,
 * low-voltage thresholds, speaker volume and video size. Every folder path is concatenated onto
 * Icar_RootDir and ends in a slash, so editing the root moves all of them, and a file name plus
 * Suffix_Video or Suffix_Image can be appended directly. The capability codes use each value from
 * 0 to 12 exactly once, although they are declared out of order. The connection states are offsets
 * from CONN_STATE_SUSS, which gives 0 to 3.
 */
package com.dravatec.constants;

/**
 * Every member is static, so the class serves only as a namespace and holds no instance state. The
 * G-sensor, ADAS and motion-detection level codes each run from 0 for the close setting to 3 for
 * high. The park-mode length codes and the speaker volume codes each run from 0 to 4.
 */
public class ConstantVar
{
    /**
     * App根目录
     */
    public static final String Icar_RootDir = "/BlackQu/";

    /**
     * 视频保存路径
     */
    public static final String Icar_Videos = Icar_RootDir + "BlackQu_video/";

    /**
     * 抓拍图片保存路径
     */
    public static final String Icar_Images = Icar_RootDir + "BlackQu_pic/";

    /**
     * 缓存路径
     */
    public static final String Icar_Cached = Icar_RootDir + ".cached/";

    /**
     * 小图路径
     */
    public static final String Icar_SmallImages = Icar_RootDir + ".thumbpic/";

    /**
     * 地图缓存路径
     */
    public static final String Icar_MapsCached = Icar_RootDir + "MapCached/";

    /**
     * 更新程序路径
     */
    public static final String Icar_Upgrade = Icar_RootDir + ".upgrade/";

    /**
     * GPS行车数据保存路径
     */
    public static final String Icar_GpsData = Icar_RootDir + "GpsData/";

    /**
     * 视频后缀名称
     */
    public static final String Suffix_Video = ".mp4";

    /**
     * 图片后缀名称
     */
    public static final String Suffix_Image = ".jpg";

    /**
     * 高德网络地图秘钥
     */
    public static final String GaoDeWebKey = "YOUR_GAODE_WEB_KEY";

    /**
     * 高德Android地图秘钥
     */
    public static final String GaoDeAndroidKey = "YOUR_GAODE_ANDROID_KEY";

    /**
     * 录像保存属性
     */
    public static final int REC_FILE_TYPE_NORMAL = 0x01;

    /**
     * The recording file type codes are distinct single bits, 0x01 and 0x02. A value holding both
     * is 0x03, and each type can still be tested in it with a bitwise AND.
     */
    public static final int REC_FILE_TYPE_GSENSOR = 0x02;

    /**
     * 音乐欢迎
     */
    public static final int DEV_CAP_MUS_WEL = 0;

    /**
     * 是否支持GSensor
     */
    public static final int DEV_CAP_GSENSOR = 1;

    /**
     * 是否支持设置WIFI密码
     */
    public static final int DEV_CAP_WIFI_PW = 4;

    /**
     * 是否支持SD格式化
     */
    public static final int DEV_CAP_SD_FORMAT = 3;

    /**
     * 是否支持录像分辨率格式化
     */
    public static final int DEV_CAP_REC_RESOLUTION = 2;

    /**
     * 是否支持设置ADAS
     */
    public static final int DEV_CAP_ADAS = 5;

    /**
     * 是否支持停车录像
     */
    public static final int DEV_CAP_PARK_MODE = 6;

    /**
     * 是否支持移动侦测
     */
    public static final int DEV_CAP_MOTION_DET = 7;

    /**
     * 是否支持电子狗
     */
    public static final int DEV_CAP_ELEDOG = 9;

    /**
     * 是否支持喇叭音量
     */
    public static final int DEV_CAP_SPEAKER_VOL = 8;

    /**
     * 是否支持疲劳驾驶
     */
    public static final int DEV_CAP_PILAOJIASHI = 10;

    /**
     * 是否支持停车模式2
     */
    public static final int DEV_CAP_PARKMODE_V2 = 11;

    /**
     * 是否支持系统低压
     */
    public static final int DEV_CAP_BAT_VOLTAGE_FUNC = 12;


    /**
     * wifi连接成功
     */
    public static final int  CONN_STATE_SUSS = 0;

    /**
     * wifi未打开
     */
    public static final int CONN_STATE_NOWIFI = CONN_STATE_SUSS+1;

    /**
     * wifi未连接
     */
    public static final int CONN_STATE_NOTCONN = CONN_STATE_SUSS+2;

    /**
     * wifi无效连接
     */
    public static final int CONN_STATE_INVALIDWIFI = CONN_STATE_SUSS+3;

    /**
     * gsensor关闭
     */
    public static final int GSENSOR_LEVEL_CLOSE = 0;

    /**
     * gsensor低敏感度
     */
    public static final int GSENSOR_LEVEL_LOW = 1;

    /**
     * gsensor中敏感度
     */
    public static final int GSENSOR_LEVEL_MIDDLE = 2;

    /**
     * gsensor高敏感度
     */
    public static final int GSENSOR_LEVEL_HIGH = 3;

    /**
     * adas 关闭
     */
    public static final int ADAS_LEVEL_CLOSE = 0;

    /**
     * adas 低灵敏
     */
    public static final int ADAS_LEVEL_LOW = 1;

    /**
     * adas 中灵敏
     */
    public static final int ADAS_LEVEL_MIDDLE = 2;

    /**
     * adas 高灵敏
     */
    public static final int ADAS_LEVEL_HIGH = 3;

    /**
     * 移动侦测关闭
     */
    public static final int MOTION_DET_LEVEL_CLOSE = 0;

    /**
     * 低灵敏
     */
    public static final int MOTION_DET_LEVEL_LOW = 1;

    /**
     * 中灵敏
     */
    public static final int MOTION_DET_LEVEL_MIDDLE = 2;

    /**
     * 高灵敏
     */
    public static final int MOTION_DET_LEVEL_HIGH = 3;

    /**
     * 停车模式录像长度：15分钟
     */
    public static final int PARKMODE2_REC_TIME_15min = 0;

    /**
     * 停车模式录像长度：1小时
     */
    public static final int PARKMODE2_REC_TIME_1hour = 1;

    /**
     * 停车模式录像长度：8小时
     */
    public static final int PARKMODE2_REC_TIME_8hour = 2;

    /**
     * 停车模式录像长度：24小时
     */
    public static final int PARKMODE2_REC_TIME_24hour = 3;

    /**
     * 持续录像
     */
    public static final int PARKMODE2_REC_TIME_alwayrec = 4;

    /**
     * 系统低压阈值
     */
    public static final int BAT_LOW_VOLTAGE_116V_236V = 0;
    /**
     * This is the second low-voltage threshold code, value 1. It has no Javadoc of its own, so the
     * block comment above the first threshold code, value 0, covers both.
     */
    public static final int BAT_LOW_VOLTAGE_118V_238V = 1;

    /**
     * 喇叭静音
     */
    public static final int SPEAKER_VOL_LEVEL_MUTE = 0;

    /**
     * 喇叭低音量
     */
    public static final int SPEAKER_VOL_LEVEL_LOW = 1;

    /**
     * 喇叭中音量
     */

    public static final int SPEAKER_VOL_LEVEL_MIDDLE = 2;

    /**
     * 喇叭高音量
     */
    public static final int SPEAKER_VOL_LEVEL_HIGH = 3;

    /**
     * 喇叭最高音量
     */
    public static final int SPEAKER_VOL_LEVEL_HIGHEST = 4;

    /**
     * 视频尺寸720P
     */
    public static final int VIDEO_SIZE_720P = 0;

    /**
     * 视频尺寸1080P
     */
    public static final int VIDEO_SIZE_1080P = VIDEO_SIZE_720P + 1;


    /**
     * Video sizes are offsets from VIDEO_SIZE_720P: 720P is 0, 1080P is 1, 1296P is 2 and 1440P is
     * 3. Changing the 720P base shifts all four codes together.
     */
    public static final int VIDEO_SIZE_1296P = VIDEO_SIZE_720P + 2;

    /**
     * 720P + 3 gives 3, the largest video size code declared here.
     */
    public static final int VIDEO_SIZE_1440P = VIDEO_SIZE_720P + 3;


    /**
     * This is the only field in the class that is not final, so its value can be changed at run
     * time and is shared across the whole process. It starts at 1.
     */
    public static int mEnableHwDecode = 1;
}
