package com.brileno.internpool;

import android.content.DialogInterface;

/**
 * Confirms deleting the marked skills.
 */
public class ConfirmDeleteListener2 implements DialogInterface.OnClickListener {
	private SkillActivity activity;

	public ConfirmDeleteListener2(SkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new Thread(activity.deleteTask).start();
	}
}
