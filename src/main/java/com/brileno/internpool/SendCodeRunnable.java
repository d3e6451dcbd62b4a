package com.brileno.internpool;

/**
 * Asks the server to text a code to the phone number; the reply goes to the screen's handler.
 */
public class SendCodeRunnable implements Runnable {
	private GetPassActivity activity;

	public SendCodeRunnable(GetPassActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.phoneNumber = activity.phoneEdit.getText().toString();
		AccountReply.send(activity.handler,
				activity.apiClient.post(activity, "ipapi/send_code", "phone", activity.phoneNumber));
	}
}
