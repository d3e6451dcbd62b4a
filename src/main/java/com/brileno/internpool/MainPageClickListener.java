package com.brileno.internpool;

import android.content.Intent;
import android.view.View;

/**
 * Start button of every guide page: remembers that the guide was seen and opens the login.
 */
public class MainPageClickListener implements View.OnClickListener {
	private MainActivity activity;

	public MainPageClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.prefs.putString("FIRST_START_GO", "1");
		activity.startActivity(new Intent(activity.appContext, LoginActivity.class));
		activity.finish();
	}
}
