/*
 * Keeps JobActivity's edge icons in step with the pager: the left icon shows only on page 0 and
 * the right only on page 1.
 */
package com.brileno.internpool;

import android.support.v4.view.ViewPager;
import android.view.View;

public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private JobActivity activity;

	public PageChangeListener(JobActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.leftIcon.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
		activity.rightIcon.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
	}
}
