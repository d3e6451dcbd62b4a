package com.brileno.internpool;

/**
 * Sends username and password to the server; the reply goes to loginHandler.
 */
public class LoginTask implements Runnable {
	private LoginActivity activity;

	public LoginTask(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.usernameValue = activity.usernameEdit.getText().toString();
		activity.passwordValue = activity.passwordEdit.getText().toString();
		AccountReply.send(activity.loginHandler, activity.apiClient.post(activity.appContext, "ipapi/login",
				"username", activity.usernameValue, "password", activity.passwordValue));
	}
}
