/*
 * Pages come straight from the activity's fragments list: its order is the page order and its size
 * the page count, so it must be filled before the pager reads it.
 */
package com.brileno.internpool;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class JobPagerAdapter extends FragmentPagerAdapter {
	private JobActivity activity;

	public JobPagerAdapter(JobActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		return activity.fragments.get(position);
	}

	@Override
	public int getCount() {
		return activity.fragments.size();
	}
}
