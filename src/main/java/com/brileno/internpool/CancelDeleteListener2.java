package com.brileno.internpool;

import android.content.DialogInterface;

/**
 * Drops the ids chosen for the delete; the marks stay.
 */
public class CancelDeleteListener2 implements DialogInterface.OnClickListener {
	private SkillActivity activity;

	public CancelDeleteListener2(SkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.deleteIds = "";
		activity.selectedIds = "";
		dialog.dismiss();
	}
}
