/*
 * Turns an apply result code into a short toast: 1 is a network failure, 4 is no network, and any
 * other code shows the messageText stored before the post.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class JobInfoApplyHandler extends Handler {
	private JobInfoActivity activity;

	public JobInfoApplyHandler(JobInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		String text = msg.what == 1 ? activity.getString(R.string.msgNetworkFailure)
				: msg.what == 4 ? activity.getString(R.string.msgNoNetwork) : activity.messageText;
		Toast.makeText(activity.appContext, text, Toast.LENGTH_SHORT).show();
	}
}
