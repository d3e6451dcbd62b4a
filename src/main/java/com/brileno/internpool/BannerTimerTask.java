/*
 * A timer tick that moves the banner on by one page.
 */
package com.brileno.internpool;

import java.util.TimerTask;

public class BannerTimerTask extends TimerTask {
	private CompanyInfoActivity activity;

	public BannerTimerTask(CompanyInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Timer ticks run off the UI thread, so the pager change is posted to it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With 3 titles and selectedIndex 2, (2+1)%3 wraps to page 0.
				activity.bannerPager.setCurrentItem((activity.selectedIndex + 1) % activity.bannerTitles.length);
			}
		});
	}
}
