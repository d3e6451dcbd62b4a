package com.brileno.internpool;

import android.content.DialogInterface;

/**
 * Drops the ids chosen for the delete; the marks stay.
 */
public class SkillDeleteCancelListener implements DialogInterface.OnClickListener {
	private SkillActivity activity;

	public SkillDeleteCancelListener(SkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.deleteIds = "";
		activity.selectedIds = "";
		dialog.dismiss();
	}
}
