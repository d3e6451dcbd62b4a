package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;

/**
 * Ends the tag load: 0 draws the tags anew, other codes are errors.
 */
public class FlowLoadHandler extends Handler {
	private SkillActivity activity;

	public FlowLoadHandler(SkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.progressDialog.dismiss();
		if (msg.what == 0) {
			activity.needsRefresh = false;
			activity.flowLayout.removeAllViews();
			activity.showFlowTags();
		} else {
			activity.needsRefresh = true;
			SkillListHandler.showError(activity, msg.what);
		}
	}
}
