package com.dravatec.ui.customview.pulltorefresh;

/**
 * 下拉刷新的接口
 */
public interface Pullable {
	/**
	 * 判断是否可以下拉
	 * 
	 * @return true：可以
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉
	 * 
	 * @return true：可以
	 */
	boolean canPullUp();
}
