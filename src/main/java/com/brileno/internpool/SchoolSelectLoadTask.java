/*
 * Runs loadSchools on a worker thread. Nothing is sent from here when it returns false.
 */
package com.brileno.internpool;

/**
 * 获取学校列表，成功时通知 callbackHandler 进度已满（100）
 */
class SchoolSelectLoadTask implements Runnable {
	private SchoolSelectActivity activity;

	SchoolSelectLoadTask(SchoolSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// 100 is the value that makes callbackHandler merge the rows and show the list.
		if (activity.loadSchools())
			activity.callbackHandler.sendEmptyMessage(100);
	}
}
