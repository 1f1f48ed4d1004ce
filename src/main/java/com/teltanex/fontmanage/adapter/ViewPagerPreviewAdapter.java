/*
 * Behaves exactly like CategoryViewPagerAdapter, serving the given views as pages.
 */
package com.teltanex.fontmanage.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 预览页的三个页面：预览图、缩略图、推荐应用
 */
public class ViewPagerPreviewAdapter extends CategoryViewPagerAdapter {

	public ViewPagerPreviewAdapter(List<View> viewList, Context context) {
		super(viewList);
	}
}
