/*
 * Holds one recorder video's JTime, its list selection flag and its position; toInfoString passes
 * the call on to time.
 */
package com.dravatec.ui.adpters;

import com.dravatec.jni.JTime;

/**
 * 每个视频文件的信息，主要是文件名跟文件名所代表的含义以及所应文件的类型保存于JTime对象中
 */
public class VideoItemInfo {
    public JTime time;
    public boolean isSelected;
    public int index;

    public String toInfoString(){
        return time.toInfoString();
    }
}
