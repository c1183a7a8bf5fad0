package com.dravatec.jni;

/**
 * Park mode 2 settings: rec_frame_rate 0 = normal, park_rec_time_mint an index 0..4,
 * power_save and low_voltage 0/1.
 */
public class JParkMode_v2_Arg {
    public int rec_frame_rate;
    public int park_rec_time_mint;
    public int power_save;
    public int low_voltage;
}
