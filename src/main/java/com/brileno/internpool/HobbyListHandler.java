package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;

/**
 * Ends a load of the public hobbies: 0 draws them anew, 1 and 2 are errors.
 */
public class HobbyListHandler extends Handler {
	private HobbyActivity activity;

	public HobbyListHandler(HobbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.progressDialog.dismiss();
		if (msg.what == 0) {
			activity.hobbyLayout.removeAllViews();
			activity.showHobbies();
		} else {
			activity.needReload = true;
			UserHobbyHandler.showError(activity, msg.what);
		}
	}
}
