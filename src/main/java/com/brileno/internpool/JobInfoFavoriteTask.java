/*
 * Adds jobId to the favorites off the UI thread and reports to dataHandler: 4 when offline, 1 for
 * an empty reply, and otherwise 3 after storing res and msg for the handler.
 */
package com.brileno.internpool;

import org.json.JSONObject;

public class JobInfoFavoriteTask implements Runnable {
	private JobInfoActivity activity;

	public JobInfoFavoriteTask(JobInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.networkHelper.isNetworkAvailable(activity.appContext)) {
			activity.dataHandler.sendEmptyMessage(4);
			return;
		}
		JSONObject reply = activity.apiClient.post(activity.appContext, "ipapi/add_job_favorite", "job_id",
				String.valueOf(activity.jobId));
		activity.responseText = reply.optString("res");
		activity.messageText = reply.optString("msg");
		activity.dataHandler.sendEmptyMessage(reply.length() <= 0 ? 1 : 3);
	}
}
