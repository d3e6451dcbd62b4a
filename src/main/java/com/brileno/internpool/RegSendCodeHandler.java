package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Countdown ticks (0) and the send-code reply (AccountReply codes). At zero the button is
 * enabled again and the countdown starts over from 60.
 */
public class RegSendCodeHandler extends Handler {
	private RegActivity activity;

	public RegSendCodeHandler(RegActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			if (activity.countdownSeconds > 0) {
				activity.sendCodeButton.setText(activity.getString(R.string.count_down_seconds, activity.countdownSeconds));
			} else {
				activity.countdownSeconds = 60;
				activity.sendCodeButton.setSelected(false);
				activity.sendCodeButton.setEnabled(true);
				activity.sendCodeButton.setText(R.string.send_code);
			}
		} else if (!AccountReply.failed(activity, msg)) {
			Toast.makeText(activity, ((JSONObject) msg.obj).optString("msg"), Toast.LENGTH_SHORT).show();
		}
	}
}
