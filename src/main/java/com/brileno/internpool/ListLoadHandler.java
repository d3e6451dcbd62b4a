/*
 * Runs on the UI thread and receives both the step messages 0 to 9 and the fetch's 100;
 * loadProgress, shared with the activity, gates them.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Draws load progress; at 100 moves the fetched rows into the list and shows it.
 */
public class ListLoadHandler extends Handler {
	private SchoolActivityActivity activity;

	public ListLoadHandler(SchoolActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Once 100 is reached every message is dropped, so a step that arrives late cannot lower
		// the bar.
		if (activity.loadProgress >= 100) {
			return;
		}
		activity.loadProgress = msg.what;
		activity.progressBar.setProgress(msg.what);
		if (activity.progressBar.getProgress() == activity.progressBar.getMax()) {
			activity.activityList.addAll(activity.fetchedList);
			activity.fetchedList.clear();
			activity.listAdapter.notifyDataSetChanged();
			activity.needsRefresh = false;
			activity.loadingLayout.setVisibility(View.INVISIBLE);
			activity.listView.setVisibility(View.VISIBLE);
		}
	}
}
