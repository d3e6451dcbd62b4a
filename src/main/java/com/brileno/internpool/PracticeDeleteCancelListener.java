/*
 * Handles the dialog's negative button by resetting pendingDeleteId to an empty string, so no row
 * id stays set after a cancel.
 */
package com.brileno.internpool;

import android.content.DialogInterface;

/**
 * Cancels the delete dialog and forgets the row.
 */
public class PracticeDeleteCancelListener implements DialogInterface.OnClickListener {
	private PracticeActivity screen;

	public PracticeDeleteCancelListener(PracticeActivity screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screen.pendingDeleteId = "";
	}
}
