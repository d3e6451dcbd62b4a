package com.brileno.internpool;

/**
 * Adds the typed hobby on the server: 0 added, 1 no reply, 2 refused, to addHandler.
 */
public class HobbySubmitter implements Runnable {
	private HobbyActivity activity;

	public HobbySubmitter(HobbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.lastResult = activity.httpApi.post(activity.appContext,
				"ipapi/add_trainee_hobby", "title", activity.hobbyText);
		activity.addHandler.sendEmptyMessage(PendingTask.code(activity));
	}
}
