package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * After a save: on 0 flags the list for reload and closes the form; 1 and 2 keep it open.
 */
public class SaveHandler extends Handler {
	private SchoolActivityAddActivity activity;

	public SaveHandler(SchoolActivityAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.progressDialog.dismiss();
		if (msg.what == 1) {
			Toast.makeText(activity.appContext, R.string.network_failure, Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(activity.appContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		if (msg.what == 0) {
			activity.prefsStore.putString("ADD_SCHOOL_ACTIVITY_FLUSH", "1");
			activity.finish();
		}
	}
}
