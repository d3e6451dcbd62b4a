/*
 * Handles save result codes on the UI thread: 0 done, 1 no reply, 2 refused. The server's text is
 * read from resultJson.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * After a save: 0 flags the skill list for reload and closes the form.
 */
public class SkillSaveHandler extends Handler {
	private SkillAddActivity activity;

	public SkillSaveHandler(SkillAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.progressDialog.dismiss();
		// Code 1 means there is no reply, so there is no msg to show, and the form stays open for
		// another try.
		if (msg.what == 1) {
			Toast.makeText(activity.appContext, R.string.network_failure, Toast.LENGTH_SHORT).show();
			return;
		}
		// Both 0 and 2 show the server's msg text.
		Toast.makeText(activity.appContext, activity.resultJson.optString("msg"), Toast.LENGTH_SHORT).show();
		if (msg.what == 0) {
			// The flag is written before finish, so it is stored by the time this screen closes.
			activity.prefs.putString("ADD_SKILL_FLUSH", "1");
			activity.finish();
		}
	}
}
