package com.brileno.internpool;

/**
 * Loads the user's hobbies; success is posted to errorHandler as 0.
 */
public class UserHobbyLoader implements Runnable {
	private HobbyActivity activity;

	public UserHobbyLoader(HobbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.loadUserHobbies()) {
			activity.errorHandler.sendEmptyMessage(0);
		}
	}
}
