/*
 * Starts the shared deleteTask on a new thread so the network delete stays off the UI thread. The
 * button pressed, given as which, is not checked.
 */
package com.brileno.internpool;

import android.content.DialogInterface;

/**
 * Confirms deleting the marked skills.
 */
public class SkillDeleteConfirmListener implements DialogInterface.OnClickListener {
	private SkillActivity activity;

	public SkillDeleteConfirmListener(SkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new Thread(activity.deleteTask).start();
	}
}
