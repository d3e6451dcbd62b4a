/*
 * On the hobby screen's overlay, any touch event hides both the overlay and the add panel.
 */
package com.brileno.internpool;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the overlay closes the add panel.
 */
public class OverlayTouchListener implements View.OnTouchListener {
	private HobbyActivity activity;

	public OverlayTouchListener(HobbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.overlayLayout.setVisibility(View.GONE);
		activity.findViewById(R.id.add_panel).setVisibility(View.GONE);
		// Returning true consumes the event, so views beneath the overlay do not get it.
		return true;
	}
}
