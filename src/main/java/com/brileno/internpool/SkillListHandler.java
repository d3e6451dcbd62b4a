package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * Ends the list load: 0 shows skillItems in the list, 1, 2 and 4 are errors.
 */
public class SkillListHandler extends Handler {
	private SkillActivity activity;

	public SkillListHandler(SkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			showSkills(activity);
		} else {
			showError(activity, msg.what);
		}
	}

	/** Moves skillItems into the adapter's list, in edit mode when the edit panel shows. */
	static void showSkills(SkillActivity activity) {
		activity.editItems.clear();
		String edit = activity.editPanel.getVisibility() == View.VISIBLE ? "1" : "0";
		for (int i = 0; i < activity.skillItems.size(); i++) {
			activity.skillItems.get(i).put("is_edit", edit);
		}
		activity.editItems.addAll(activity.skillItems);
		activity.skillAdapter.notifyDataSetChanged();
	}

	static void showError(SkillActivity activity, int code) {
		String text = activity.resultMessage;
		if (code == 1) {
			text = activity.getString(R.string.network_failure);
		} else if (code == 4) {
			text = activity.getString(R.string.no_network);
		}
		Toast.makeText(activity.appContext, text, Toast.LENGTH_SHORT).show();
	}
}
