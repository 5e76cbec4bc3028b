/*
 * Contract for a container of quote pages that fragments call to switch pages, reset the scroll
 * position, and register or clear horizontally scrolling views with their lists.
 */
package com.galrero.pbmobile.home;

import android.widget.ListView;

import com.galrero.pbmobile.customui.PbCHScrollView;

public interface HQContainer {
	/**
	 * 移动到指定位置
	 */
	public void resetToPos();

	/**
	 * 切换fragment
	 */
	public void switchHQFragment(int fragindex);

	/**
	 * 添加一个水平滚动view
	 */
	public void addHScrollView(PbCHScrollView sc);

	/**
	 * 添加水平滚动view及其列表
	 */
	public void addHViews(PbCHScrollView sc, ListView headerList);

	/**
	 * 清空水平滚动view
	 */
	public void clearHScrollView();

	/**
	 * 获取当前行情模块的分类
	 */
	public int getHQPage();

}
