/*
 * Receives the download progress that CallbackJniFun.downloadInfo passes on unchanged.
 */
package com.dravatec.callbacklistener;

public interface DownloadMsgListener
{
    public void downloadMsg(int progress, long current, long total, long arg3);
}
