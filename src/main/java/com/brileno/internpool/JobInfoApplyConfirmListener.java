/*
 * On confirm, applies for jobId on a new thread so the network call stays off the UI thread. It
 * posts 4 to applyHandler when offline; otherwise it stores the reply's msg and posts 1 for an
 * empty reply and 0 for any other.
 */
package com.brileno.internpool;

import android.content.DialogInterface;

import org.json.JSONObject;

public class JobInfoApplyConfirmListener implements DialogInterface.OnClickListener {
	private JobInfoActivity activity;

	public JobInfoApplyConfirmListener(JobInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!activity.networkHelper.isNetworkAvailable(activity.appContext)) {
					activity.applyHandler.sendEmptyMessage(4);
					return;
				}
				JSONObject reply = activity.apiClient.post(activity.appContext, "ipapi/apply_job", "job_id",
						String.valueOf(activity.jobId));
				activity.messageText = reply.optString("msg");
				activity.applyHandler.sendEmptyMessage(reply.length() <= 0 ? 1 : 0);
			}
		}).start();
	}
}
