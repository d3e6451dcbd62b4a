/*
 * Fetches jobId's details and posts a code to dataHandler: 4 when offline and 1 for an empty
 * reply. A false success posts 2 with message stored as messageText; otherwise it posts 0 after
 * storing the data object as jobJson.
 */
package com.brileno.internpool;

import org.json.JSONObject;

public class JobInfoLoadTask implements Runnable {
	private JobInfoActivity activity;

	public JobInfoLoadTask(JobInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.networkHelper.isNetworkAvailable(activity.appContext)) {
			activity.dataHandler.sendEmptyMessage(4);
			return;
		}
		JSONObject reply = activity.apiClient.post(activity.appContext, "ipapi/get_job_info", "job_id",
				String.valueOf(activity.jobId));
		if (reply.length() <= 0) {
			activity.dataHandler.sendEmptyMessage(1);
		} else if (!reply.optBoolean("success")) {
			activity.messageText = reply.optString("message");
			activity.dataHandler.sendEmptyMessage(2);
		} else {
			activity.jobJson = reply.optJSONObject("data");
			activity.dataHandler.sendEmptyMessage(0);
		}
	}
}
