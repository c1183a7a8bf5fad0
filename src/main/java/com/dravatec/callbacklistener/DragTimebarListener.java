package com.dravatec.callbacklistener;

public interface DragTimebarListener
{
    /**
     * Gets the view width, the horizontal offset and a position in a single call.
     */
    public void moveEvent(int viewWidth,int offsetX,int position);
}
