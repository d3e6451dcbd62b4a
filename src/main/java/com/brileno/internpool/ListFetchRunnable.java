package com.brileno.internpool;

/**
 * Fetches the activities; on success posts progress 100 to listLoadHandler, which merges them.
 */
public class ListFetchRunnable implements Runnable {
	private SchoolActivityActivity activity;

	public ListFetchRunnable(SchoolActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.requestActivityList()) {
			activity.listLoadHandler.sendEmptyMessage(100);
		}
	}
}
