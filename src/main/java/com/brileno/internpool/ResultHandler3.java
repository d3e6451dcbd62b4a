package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;

/**
 * After a delete: 0 reloads tags and list, 1 and 2 are errors.
 */
public class ResultHandler3 extends Handler {
	private SkillActivity activity;

	public ResultHandler3(SkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		ListLoadHandler2.showError(activity, msg.what);
		if (msg.what == 0) {
			new Thread(activity.refreshTask).start();
		}
	}
}
