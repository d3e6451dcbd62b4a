package com.brileno.internpool;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the company's info expands the collapsed description, as its expand button does.
 */
public class ExpandTouchListener implements View.OnTouchListener {
	private CompanyInfoActivity activity;

	public ExpandTouchListener(CompanyInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		View expandButton = activity.findViewById(R.id.expandButton);
		if (event.getAction() == MotionEvent.ACTION_DOWN && expandButton.getVisibility() == View.VISIBLE) {
			activity.onClick(expandButton);
		}
		return false;
	}
}
