package com.brileno.internpool;

/**
 * Adds the picked public hobby (pendingId) to the user's: 0 added, 1 no reply, 2 refused, to
 * resultHandler.
 */
public class PendingTask implements Runnable {
	private HobbyActivity activity;

	public PendingTask(HobbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.lastResult = activity.httpApi.post(activity.appContext,
				"ipapi/add_trainee_hobby", "hobby_id", activity.pendingId);
		activity.resultHandler.sendEmptyMessage(code(activity));
	}

	/** Reads lastResult: 1 when empty, else 0 or 2 by "res", keeping the server's text in message. */
	static int code(HobbyActivity activity) {
		if (activity.lastResult.length() <= 0) {
			return 1;
		}
		activity.message = activity.lastResult.optString("msg");
		return activity.lastResult.optString("res").equals("1") ? 0 : 2;
	}
}
