/*
 * Plain mutable holder for one local video entry and selection state.
 */
package com.dravatec.ui.adpters;

public class LocalVideoItemInfo {
    public String url;
    public String Name;
    public String fileSize;
    public String fileDate;
    public boolean isSelected;
}
