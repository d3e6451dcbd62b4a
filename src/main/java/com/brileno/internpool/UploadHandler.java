/*
 * Handles UploadTask's codes on the UI thread. 1 shows a network toast, while 0 and 2 show the
 * server's msg read from resultJson.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * After an upload: 0 keeps the skill id the server gave and shows the thumbnail.
 */
public class UploadHandler extends Handler {
	private SkillAddActivity activity;

	public UploadHandler(SkillAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// No reply means resultJson holds nothing useful, so it is not read.
		if (msg.what == 1) {
			Toast.makeText(activity.appContext, R.string.network_failure, Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(activity.appContext, activity.resultJson.optString("msg"), Toast.LENGTH_SHORT).show();
		if (msg.what == 0) {
			// UploadTask sends skillId as id, so keeping the returned id makes later uploads
			// target the same record.
			activity.skillId = activity.resultJson.optString("id");
			activity.imageLoader.displayImage(activity.thumbView,
					activity.resultJson.optString("path_thumb"), R.drawable.thumb);
		}
	}
}
