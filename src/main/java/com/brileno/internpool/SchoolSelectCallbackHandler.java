/*
 * Advances the progress bar with each posted step value on the handler's thread. When the bar
 * reaches its max, it appends fetchedSchools to schoolRows and swaps the loading layout for the
 * list.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 画出加载进度；进度满时把获取的学校并入列表并显示列表
 */
class SchoolSelectCallbackHandler extends Handler {
	private SchoolSelectActivity activity;

	SchoolSelectCallbackHandler(SchoolSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Once loadProgress is 100, later step messages, such as a late 90 from the background
		// task, are dropped.
		if (activity.loadProgress >= 100) return;
		activity.progressBar.setProgress(msg.what);
		if (activity.progressBar.getProgress() == activity.progressBar.getMax()) {
			// Setting loadProgress before appending keeps this branch to one run, so the schools
			// are not added twice.
			activity.loadProgress = 100;
			activity.schoolRows.addAll(activity.fetchedSchools);
			activity.adapter.notifyDataSetChanged();
			activity.loadingLayout.setVisibility(View.INVISIBLE);
			activity.listView.setVisibility(View.VISIBLE);
		}
	}
}
