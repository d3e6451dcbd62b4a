/*
 * The UI side of EvaluateSubmitTask: it closes the progress dialog and reports the outcome in a
 * toast.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows the server's answer to the rating, or the network failure.
 */
public class EvaluateSubmitHandler extends Handler {
	private AddUserEvaluateActivity screen;

	public EvaluateSubmitHandler(AddUserEvaluateActivity screen) {
		this.screen = screen;
	}

	@Override
	public void handleMessage(Message msg) {
		screen.progressDialog.dismiss();
		// On 0, the server's msg is read from the reply the task stored, whether the rating was
		// accepted or refused. Code 1 had no reply, so a fixed text is shown.
		Toast.makeText(screen.context, msg.what == 1 ? screen.getString(R.string.network_failure)
				: screen.response.optString("msg"), Toast.LENGTH_SHORT).show();
	}
}
