package com.dravatec.callbacklistener;

public interface DragTimebarListener
{
    /**
     * Gets the left bar's x, the right bar's x and the bar length in a single call.
     */
    public void moveEvent(int left,int right,int barLen);
}
