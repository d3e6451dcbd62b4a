package com.brileno.internpool;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brileno.internpool.util.PreferenceStore;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

/**
 * Login reply: a logged-in user is stored and routed as MainActivity routes a later start.
 */
public class LoginResultHandler extends Handler {
	private LoginActivity activity;

	public LoginResultHandler(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		if (!AccountReply.failed(activity, msg)) {
			enter(activity, (JSONObject) msg.obj);
		}
	}

	/**
	 * Stores the reply's user fields as USER_<FIELD> ("user_id" as USER_ID, "sid" as
	 * USER_SESSION_ID), then opens the job home when the personal info passed the audit and the
	 * personal info otherwise.
	 */
	static void enter(Activity screen, JSONObject reply) {
		PreferenceStore prefs = new PreferenceStore(screen);
		JSONObject data = reply.optJSONObject("data");
		for (Iterator<String> keys = data.keys(); keys.hasNext();) {
			String key = keys.next();
			String name = key.equals("user_id") ? "ID" : key.equals("sid") ? "SESSION_ID" : key.toUpperCase(Locale.US);
			prefs.putString("USER_" + name, data.optString(key));
		}
		if (prefs.getString("USER_INFO_AUDIT").equals("1")) {
			screen.startActivity(new Intent(screen, JobActivity.class));
		} else {
			Toast.makeText(screen, R.string.personinfonoapply, Toast.LENGTH_SHORT).show();
			screen.startActivity(new Intent(screen, AddUserInfoActivity.class));
		}
		screen.finish();
	}
}
