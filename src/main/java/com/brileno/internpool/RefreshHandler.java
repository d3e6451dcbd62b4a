/*
 * Runs after RefreshTask reloads both sources. The flow layout is cleared before showFlowTags so
 * tags are not added twice, then SkillListHandler redraws the list.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the reloaded tags and list.
 */
public class RefreshHandler extends Handler {
	private SkillActivity activity;

	public RefreshHandler(SkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.flowLayout.removeAllViews();
		activity.showFlowTags();
		SkillListHandler.showSkills(activity);
	}
}
