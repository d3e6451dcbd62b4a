/*
 * Any click on the left menu view switches the view pager back to its first page.
 */
package com.brileno.internpool;

import android.view.View;

public class LeftMenuClickListener implements View.OnClickListener {
	private JobActivity activity;

	public LeftMenuClickListener(JobActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.viewPager.setCurrentItem(0);
	}
}
