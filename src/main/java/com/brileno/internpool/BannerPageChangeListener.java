/*
 * Keeps the company banner's dots in step with the pager. Each page change stores the index in
 * selectedIndex, which BannerTimerTask reads to advance, and lights only the matching dot.
 */
package com.brileno.internpool;

import android.support.v4.view.ViewPager;

public class BannerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private CompanyInfoActivity activity;

	public BannerPageChangeListener(CompanyInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.selectedIndex = position;
		for (int i = 0; i < activity.indicatorViews.length; i++) {
			activity.indicatorViews[i].setBackgroundResource(i == position ? R.drawable.circle_enable
					: R.drawable.circle_disable);
		}
	}
}
