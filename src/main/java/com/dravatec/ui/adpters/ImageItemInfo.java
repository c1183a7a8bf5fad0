/*
 * Plain mutable holder for one image entry, with selection flag.
 */
package com.dravatec.ui.adpters;

public class ImageItemInfo {
	/**
	 * 图片路径
	 */
	public String url;
	public int index;
	public int id;
	public String Name;
	public boolean isSelected;
}
