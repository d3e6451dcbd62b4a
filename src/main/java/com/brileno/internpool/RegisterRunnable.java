package com.brileno.internpool;

/**
 * Creates the account from phone, code and password; the reply goes to registerHandler.
 */
public class RegisterRunnable implements Runnable {
	private RegActivity activity;

	public RegisterRunnable(RegActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.phoneNumber = activity.phoneEdit.getText().toString();
		activity.verifyCode = activity.codeEdit.getText().toString();
		AccountReply.send(activity.registerHandler, activity.apiClient.post(activity, "ipapi/register",
				"phone", activity.phoneNumber, "code", activity.verifyCode,
				"password", activity.passwordEdit.getText().toString()));
	}
}
