package com.brileno.internpool;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keeps touches on the bottom panel from reaching the list below and hides the keyboard.
 */
public class PanelTouchListener implements View.OnTouchListener {
	private SkillActivity activity;

	public PanelTouchListener(SkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		return true;
	}
}
