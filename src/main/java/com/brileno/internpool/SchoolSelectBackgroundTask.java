/*
 * Feeds callbackHandler the partial progress values 0 to 90 in steps of ten, so the bar moves
 * while the fetch runs.
 */
package com.brileno.internpool;

/**
 * 加载进度的步骤 0 到 90，100 由获取成功时发出
 */
class SchoolSelectBackgroundTask implements Runnable {
	private SchoolSelectActivity activity;

	SchoolSelectBackgroundTask(SchoolSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// i stays below 100, so these steps alone never reach the value that shows the list.
		for (int i = 0; i < 100; i += 10)
			activity.callbackHandler.sendEmptyMessage(i);
	}
}
