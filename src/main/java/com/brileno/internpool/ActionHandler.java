package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;

/**
 * Ends a search: 0 shows the matches in the list, 1 and 2 are errors.
 */
public class ActionHandler extends Handler {
	private SkillActivity activity;

	public ActionHandler(SkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			SkillListHandler.showSkills(activity);
		} else {
			SkillListHandler.showError(activity, msg.what);
		}
	}
}
