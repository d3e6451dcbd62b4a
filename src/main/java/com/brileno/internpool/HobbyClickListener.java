/*
 * Stores the tapped tag's id and text on the screen, then runs pendingTask on a new thread.
 */
package com.brileno.internpool;

import android.view.View;
import android.widget.TextView;

/**
 * A tapped public hobby is added to the user's.
 */
public class HobbyClickListener implements XCFlowLayout.OnItemClickListener {
	private HobbyActivity activity;

	public HobbyClickListener(HobbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(View view) {
		// Both fields are written before the thread starts, so the task reads this tap's values.
		activity.pendingId = view.getTag().toString();
		activity.pendingTitle = ((TextView) view).getText().toString();
		new Thread(activity.pendingTask).start();
	}
}
