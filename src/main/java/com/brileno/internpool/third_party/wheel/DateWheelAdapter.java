package com.brileno.internpool.third_party.wheel;

import android.content.Context;

/** Gives the screen height the date wheels are sized by. */
public class DateWheelAdapter {
	private Context context;

	public DateWheelAdapter(Context context) {
		this.context = context;
	}

	public int getHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
