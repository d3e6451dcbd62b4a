/*
 * Handles PracticeSubmitTask's code: the progress dialog is dismissed first. Code 1 toasts the
 * network-failure string, and 0 and 2 toast response's msg field.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows the save's answer; when saved, sets ADD_PRACTICE_FLUSH (the list reloads) and closes.
 */
public class PracticeSubmitHandler extends Handler {
	private AddPracticeActivity screen;

	public PracticeSubmitHandler(AddPracticeActivity screen) {
		this.screen = screen;
	}

	@Override
	public void handleMessage(Message msg) {
		screen.progressDialog.dismiss();
		Toast.makeText(screen.context, msg.what == 1 ? screen.getString(R.string.network_failure)
				: screen.response.optString("msg"), Toast.LENGTH_SHORT).show();
		// Only 0 writes the flag and closes; on 2 the form stays open with its input.
		if (msg.what == 0) {
			screen.prefs.putString("ADD_PRACTICE_FLUSH", "1");
			screen.finish();
		}
	}
}
