package com.brileno.internpool;

/**
 * Sets the new password when the code texted to the phone matches; the reply goes to
 * resultHandler.
 */
public class SubmitRunnable implements Runnable {
	private GetPassActivity activity;

	public SubmitRunnable(GetPassActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.phoneNumber = activity.phoneEdit.getText().toString();
		activity.verifyCode = activity.codeEdit.getText().toString();
		AccountReply.send(activity.resultHandler, activity.apiClient.post(activity, "ipapi/reset_password",
				"phone", activity.phoneNumber, "code", activity.verifyCode,
				"password", activity.passwordEdit.getText().toString()));
	}
}
