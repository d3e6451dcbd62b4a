/*
 * The background step of deleting one school activity. It posts deleteId to the server and leaves
 * the reply's message in resultMessage for DeleteHandler.
 */
package com.brileno.internpool;

import org.json.JSONObject;

/**
 * Deletes the activity in deleteId on the server: 0 done, 1 no reply, 2 refused.
 */
public class DeleteRunnable implements Runnable {
	private SchoolActivityActivity activity;

	public DeleteRunnable(SchoolActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		JSONObject result = activity.apiClient.post(activity.appContext,
				"ipapi/delete_t_s_activity", "id", activity.deleteId);
		// An empty reply leaves resultMessage unchanged.
		if (result.length() <= 0) {
			activity.deleteHandler.sendEmptyMessage(1);
			return;
		}
		activity.resultMessage = result.optString("msg");
		// Any res other than "1" counts as a refusal.
		activity.deleteHandler.sendEmptyMessage(result.optString("res").equals("1") ? 0 : 2);
	}
}
