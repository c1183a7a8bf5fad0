package com.dravatec.callbacklistener;

public interface DownloadMsgListener
{
    /**
     * Gets the four values given to CallbackJniFun.downloadInfo, passed through as they arrived.
     */
    public void downloadMsg(int msgType, long arg1, long arg2, long arg3);
}
