package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;

/**
 * Ends adding a typed hobby: 0 shows it and empties the input, 1 and 2 are errors.
 */
public class AddHandler extends Handler {
	private HobbyActivity activity;

	public AddHandler(HobbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			PickedHobbyHandler.addUserHobby(activity, activity.hobbyText);
			activity.hobbyInput.setText("");
		} else {
			UserHobbyHandler.showError(activity, msg.what);
		}
	}
}
