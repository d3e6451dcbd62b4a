package com.brileno.internpool;

/**
 * Deletes the marked hobbies of the user on the server, then loads the user's hobbies again;
 * a refusal goes to errorHandler as 2, no reply as 1.
 */
public class HobbyDeleteTask implements Runnable {
	private HobbyActivity activity;

	public HobbyDeleteTask(HobbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String ids = "";
		for (int i = 0; i < activity.userHobbies.size(); i++) {
			if (activity.userHobbies.get(i).get("is_delete").equals("1")) {
				ids = ids + activity.userHobbies.get(i).get("id") + ",";
			}
		}
		if (!ids.equals("")) {
			ids = ids.substring(0, ids.length() - 1);
		}
		activity.lastResult = activity.httpApi.post(activity.appContext,
				"ipapi/delete_trainee_hobby", "ids", ids);
		int code = PendingTask.code(activity);
		if (code != 0) {
			activity.errorHandler.sendEmptyMessage(code);
		} else if (activity.loadUserHobbies()) {
			activity.errorHandler.sendEmptyMessage(0);
		}
	}
}
