/*
 * Callback that takes an OfflineMapItem and a delete flag when the item's status changes.
 */
package com.dravatec.callbacklistener;

import com.dravatec.ui.adpters.OfflineMapItem;

public interface OnOfflineItemStatusChangeListener 
{
	public void statusChanged(OfflineMapItem item,boolean delete);
}
