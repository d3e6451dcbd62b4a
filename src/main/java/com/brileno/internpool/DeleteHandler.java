/*
 * Reacts on the UI thread to DeleteRunnable's codes, reading the resultMessage and deleteId that
 * the runnable left on the screen.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * On 0 removes the deleted row from the list; 1 and 2 only tell the user.
 */
public class DeleteHandler extends Handler {
	private SchoolActivityActivity activity;

	public DeleteHandler(SchoolActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// With no reply there is no server message, so a fixed text is shown and the list is left
		// alone.
		if (msg.what == 1) {
			Toast.makeText(activity.appContext, R.string.network_failure, Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(activity.appContext, activity.resultMessage, Toast.LENGTH_SHORT).show();
		if (msg.what == 0) {
			// Only the first row whose id equals deleteId is removed. The loop breaks there
			// because removing a row shifts the later indexes.
			for (int i = 0; i < activity.activityList.size(); i++) {
				if (activity.activityList.get(i).get("id").equals(activity.deleteId)) {
					activity.activityList.remove(i);
					break;
				}
			}
			activity.listAdapter.notifyDataSetChanged();
		}
	}
}
