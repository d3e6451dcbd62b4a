/*
 * Loads the company's first page of jobs off the UI thread. When offline it posts 4 to
 * errorHandler; a successful fetchJobs posts 1 to dataHandler.
 */
package com.brileno.internpool;

public class JobsLoadRunnable implements Runnable {
	private CompanyInfoActivity activity;

	public JobsLoadRunnable(CompanyInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.netChecker.isNetworkAvailable(activity.appContext)) {
			activity.errorHandler.sendEmptyMessage(4);
		} else if (activity.fetchJobs(activity.companyId, 0, 0, 0, 0, 0, 0, activity.pageSize, 1, true, 0)) {
			activity.dataHandler.sendEmptyMessage(1);
		}
	}
}
