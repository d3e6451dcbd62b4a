package com.brileno.internpool;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pulling the jobs list runs JobListLoader: newer jobs at the top, the next page at the end.
 */
public class JobsRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	private CompanyInfoActivity activity;

	public JobsRefreshListener(CompanyInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// a pull can come from the end only when the list is scrolled away from its top
		activity.loadMode = refreshView.getRefreshableView().getFirstVisiblePosition() > 0 ? 2 : 1;
		if (!activity.netChecker.isNetworkAvailable(activity.appContext)) {
			activity.errorHandler.sendEmptyMessage(4);
		} else {
			activity.new JobListLoader().execute();
		}
	}
}
