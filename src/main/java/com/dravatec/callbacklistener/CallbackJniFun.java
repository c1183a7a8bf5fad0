package com.dravatec.callbacklistener;

/**
 * Static bridge that forwards playback and download messages to whichever listener was registered
 * last.
 */
public class CallbackJniFun
{
    /**
     * Only one listener of each kind is held, and a new registration replaces the old one.
     */
    private static PlayBackMsgListener mPlayBackMsgListener;
    private static DownloadMsgListener mDownloadMsgListener;

    public static void setPlayBackMsgListener(PlayBackMsgListener mPlayBackMsgListener)
    {
        // Passing null clears the listener, and later playback messages are dropped.
        CallbackJniFun.mPlayBackMsgListener = mPlayBackMsgListener;
    }

    public static void setDownloadMsgListener(DownloadMsgListener mDownloadMsgListener)
    {
        CallbackJniFun.mDownloadMsgListener = mDownloadMsgListener;
    }


    public static void playbackInfo(int msgType, long arg1, long arg2, long arg3)
    {
        // With no listener registered the message is silently discarded.
        if(mPlayBackMsgListener!=null)
            mPlayBackMsgListener.playBackMsg(msgType, arg1, arg2, arg3);
    }

    public static void downloadInfo(int msgType, long arg1, long arg2, long arg3)
    {
        if(mDownloadMsgListener!=null)
            mDownloadMsgListener.downloadMsg(msgType, arg1, arg2, arg3);
    }
}
