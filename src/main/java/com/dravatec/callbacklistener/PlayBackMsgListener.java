/*
 * Receives the playback position reports that CallbackJniFun.playbackInfo passes on unchanged.
 */
package com.dravatec.callbacklistener;

public interface PlayBackMsgListener
{
    public void playBackMsg(int index, long curTime, long startTime, long endTime);
}
