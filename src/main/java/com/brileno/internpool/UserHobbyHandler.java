package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * Ends a load of the user's hobbies: 0 draws them anew and closes the delete panel; 1, 2 and 4
 * are errors, after which the next resume loads again.
 */
public class UserHobbyHandler extends Handler {
	private HobbyActivity activity;

	public UserHobbyHandler(HobbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.progressDialog.dismiss();
		activity.needReload = msg.what != 0;
		if (msg.what == 0) {
			activity.findViewById(R.id.bottom_panel).setVisibility(View.GONE);
			activity.userHobbyLayout.removeAllViews();
			activity.showUserHobbies();
		} else {
			showError(activity, msg.what);
		}
	}

	static void showError(HobbyActivity activity, int code) {
		String text = activity.message;
		if (code == 1) {
			text = activity.getString(R.string.network_failure);
		} else if (code == 4) {
			text = activity.getString(R.string.no_network);
		}
		Toast.makeText(activity.appContext, text, Toast.LENGTH_SHORT).show();
	}
}
