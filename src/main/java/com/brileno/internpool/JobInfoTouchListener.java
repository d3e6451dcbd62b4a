/*
 * Hides the soft keyboard on every touch of the view, then returns false so the touch is not
 * consumed and the view still handles it.
 */
package com.brileno.internpool;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class JobInfoTouchListener implements View.OnTouchListener {
	private JobInfoActivity activity;

	public JobInfoTouchListener(JobInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		return false;
	}
}
