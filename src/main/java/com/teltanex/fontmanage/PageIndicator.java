package com.teltanex.fontmanage;

import android.support.v4.view.ViewPager;

/**
 * Page indicator driven by a ViewPager; it also gets the pager's page-change events, which it may
 * pass on to a listener set through setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * Bind the indicator to a ViewPager.
	 */
	public void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager, starting at the given position.
	 */
	public void setViewPager(ViewPager view, int initialPosition);
	/**
	 * Set the current page of both the ViewPager and indicator.
	 */
	public void setCurrentItem(int item);
	/**
	 * Set a page change listener which will receive forwarded events.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	/**
	 * Notify the indicator that the page list has changed.
	 */
	public void notifyDataSetChanged();
}
