package com.brileno.internpool;

/**
 * Loads the public hobbies; success is posted to hobbyHandler as 0.
 */
public class HobbyLoader implements Runnable {
	private HobbyActivity activity;

	public HobbyLoader(HobbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.loadHobbies()) {
			activity.hobbyHandler.sendEmptyMessage(0);
		}
	}
}
