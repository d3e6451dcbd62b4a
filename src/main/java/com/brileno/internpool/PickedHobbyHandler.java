package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Ends adding a public hobby: 0 shows it among the user's hobbies, 1 and 2 are errors.
 */
public class PickedHobbyHandler extends Handler {
	private HobbyActivity activity;

	public PickedHobbyHandler(HobbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			addUserHobby(activity, activity.pendingTitle);
		} else {
			UserHobbyHandler.showError(activity, msg.what);
		}
	}

	/** Appends the hobby the server just added (its id is in lastResult) and redraws. */
	static void addUserHobby(HobbyActivity activity, String title) {
		HashMap<String, Object> hobby = new HashMap<String, Object>();
		hobby.put("id", activity.lastResult.optString("id"));
		hobby.put("title", title);
		hobby.put("is_delete", "0");
		activity.userHobbies.add(hobby);
		activity.userHobbyLayout.removeAllViews();
		activity.showUserHobbies();
		Toast.makeText(activity.appContext, activity.message, Toast.LENGTH_SHORT).show();
	}
}
