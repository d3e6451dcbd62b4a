/*
 * Switches JobActivity's pager to page 1, where PageChangeListener shows the right icon.
 */
package com.brileno.internpool;

import android.view.View;

public class RightMenuClickListener implements View.OnClickListener {
	private JobActivity activity;

	public RightMenuClickListener(JobActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.viewPager.setCurrentItem(1);
	}
}
