/*
 * PagerAdapter over a fixed list of prebuilt views, where each page object is the view itself.
 */
package com.teltanex.fontmanage.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 分类页：每种语言一页
 */
public class CategoryViewPagerAdapter extends PagerAdapter {

	private List<View> viewList;

	public CategoryViewPagerAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches because instantiateItem returns the same view it added.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Views are reused, not recreated; destroyItem removes the same view so it can be added
		// again later.
		container.addView(viewList.get(position));
		return viewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(viewList.get(position));
	}
}
