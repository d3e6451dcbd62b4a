package com.brileno.internpool;

/**
 * Asks the server to text a code to the phone number; the reply goes to sendCodeHandler.
 */
public class RegSendCodeRunnable implements Runnable {
	private RegActivity activity;

	public RegSendCodeRunnable(RegActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.phoneNumber = activity.phoneEdit.getText().toString();
		AccountReply.send(activity.sendCodeHandler,
				activity.apiClient.post(activity, "ipapi/send_code", "phone", activity.phoneNumber));
	}
}
