/*
 * Handles the reply to the new-password request using AccountReply's codes.
 */
package com.brileno.internpool;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * New-password reply: on success the server's message is shown and the screen returns to login.
 */
public class GetPassResultHandler extends Handler {
	private GetPassActivity activity;

	public GetPassResultHandler(GetPassActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The dialog may never have been created or may already be closed, so it is dismissed only
		// while showing.
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		// failed() toasts codes 1, 2 and 4. Any other code, 3, carries the reply JSON in msg.obj.
		if (!AccountReply.failed(activity, msg)) {
			Toast.makeText(activity, ((JSONObject) msg.obj).optString("msg"), Toast.LENGTH_SHORT).show();
			activity.startActivity(new Intent(activity, LoginActivity.class));
			// finish removes this screen, so Back does not return to it from login.
			activity.finish();
		}
	}
}
