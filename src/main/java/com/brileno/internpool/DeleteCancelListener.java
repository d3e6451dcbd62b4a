/*
 * The negative button of the delete confirmation dialog.
 */
package com.brileno.internpool;

import android.content.DialogInterface;

/**
 * Drops the pending delete.
 */
public class DeleteCancelListener implements DialogInterface.OnClickListener {
	private SchoolActivityActivity activity;

	public DeleteCancelListener(SchoolActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Resetting deleteId to empty leaves no row marked for deletion.
		activity.deleteId = "";
		dialog.dismiss();
	}
}
