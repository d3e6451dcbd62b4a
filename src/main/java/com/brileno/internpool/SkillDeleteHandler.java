package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;

/**
 * After a delete: 0 reloads tags and list, 1 and 2 are errors.
 */
public class SkillDeleteHandler extends Handler {
	private SkillActivity activity;

	public SkillDeleteHandler(SkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		SkillListHandler.showError(activity, msg.what);
		if (msg.what == 0) {
			new Thread(activity.refreshTask).start();
		}
	}
}
