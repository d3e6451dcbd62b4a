/*
 * Publishes a finished job fetch on the UI thread. The shown list is replaced by newJobs, newJobs
 * is emptied for the next fetch, and the refresh spinner stops.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;

public class CompanyDataHandler extends Handler {
	private CompanyInfoActivity activity;

	public CompanyDataHandler(CompanyInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.jobList.clear();
		activity.jobList.addAll(activity.newJobs);
		activity.newJobs.clear();
		activity.jobAdapter.notifyDataSetChanged();
		activity.jobListView.onRefreshComplete();
	}
}
