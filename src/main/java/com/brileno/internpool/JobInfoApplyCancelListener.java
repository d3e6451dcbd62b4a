/*
 * A dialog button that only dismisses its dialog; the activity passed in is not kept.
 */
package com.brileno.internpool;

import android.content.DialogInterface;

public class JobInfoApplyCancelListener implements DialogInterface.OnClickListener {
	public JobInfoApplyCancelListener(JobInfoActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
