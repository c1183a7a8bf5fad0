/*
 * Holds one playback listener and one download listener in static fields and forwards each report
 * to whichever is currently set. Reports that arrive while no listener is set are dropped.
 */
package com.dravatec.callbacklistener;

public class CallbackJniFun
{
    private static PlayBackMsgListener mPlayBackMsgListener;
    private static DownloadMsgListener mDownloadMsgListener;

    /**
     * Replaces any earlier listener. Passing null stops playback reports from being forwarded.
     */
    public static void setPlayBackMsgListener(PlayBackMsgListener listener)
    {
        CallbackJniFun.mPlayBackMsgListener = listener;
    }

    public static void setDownloadMsgListener(DownloadMsgListener listener)
    {
        CallbackJniFun.mDownloadMsgListener = listener;
    }


    public static void playbackInfo(int index, long curTime, long startTime, long endTime)
    {
        if(mPlayBackMsgListener!=null)
            mPlayBackMsgListener.playBackMsg(index, curTime, startTime, endTime);
    }

    public static void downloadInfo(int progress, long current, long total, long arg3)
    {
        if(mDownloadMsgListener!=null)
            mDownloadMsgListener.downloadMsg(progress, current, total, arg3);
    }
}
