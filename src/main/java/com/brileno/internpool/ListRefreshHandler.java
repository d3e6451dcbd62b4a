package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * Load errors: 1 network or parse failure and 2 server refusal use up a try, 4 is no network.
 * While tries are left, the next resume loads again.
 */
public class ListRefreshHandler extends Handler {
	private SchoolActivityActivity activity;

	public ListRefreshHandler(SchoolActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		String text = "";
		switch (msg.what) {
		case 1:
			text = activity.getString(R.string.network_failure);
			activity.maxRetries--;
			break;
		case 2:
			text = activity.resultMessage;
			activity.maxRetries--;
			break;
		case 4:
			text = activity.getString(R.string.no_network);
			break;
		}
		Toast.makeText(activity.appContext, text, Toast.LENGTH_LONG).show();
		activity.needsRefresh = activity.maxRetries > 0;
		activity.loadingLayout.setVisibility(View.INVISIBLE);
		activity.listView.setVisibility(View.VISIBLE);
	}
}
