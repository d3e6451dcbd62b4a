/*
 * The positive button of the delete confirmation dialog.
 */
package com.brileno.internpool;

import android.content.DialogInterface;

/**
 * Confirms deleting the school activity in deleteId.
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private SchoolActivityActivity activity;

	public DeleteConfirmListener(SchoolActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The delete is a network call, so it runs on a new thread. DeleteRunnable reads deleteId,
		// which still holds the chosen row here.
		new Thread(activity.deleteRunnable).start();
	}
}
