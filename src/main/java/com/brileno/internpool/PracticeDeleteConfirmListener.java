package com.brileno.internpool;

import android.content.DialogInterface;

/**
 * Confirms the delete dialog: deletes the row of pendingDeleteId on a thread.
 */
public class PracticeDeleteConfirmListener implements DialogInterface.OnClickListener {
	private PracticeActivity screen;

	public PracticeDeleteConfirmListener(PracticeActivity screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new Thread(screen.deleteTask).start();
	}
}
