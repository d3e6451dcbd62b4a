/*
 * Receives PracticeDeleteTask's code on the handler's thread. Code 1 toasts the network-failure
 * text and the other codes toast resultMessage; only 0 restarts the load.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * Shows the delete's answer; when done, loads the list again.
 */
public class PracticeDeleteHandler extends Handler {
	private PracticeActivity screen;

	public PracticeDeleteHandler(PracticeActivity screen) {
		this.screen = screen;
	}

	@Override
	public void handleMessage(Message msg) {
		Toast.makeText(screen.appContext, msg.what == 1 ? screen.getString(R.string.network_failure)
				: screen.resultMessage, Toast.LENGTH_SHORT).show();
		if (msg.what == 0) {
			// The list is emptied and loadProgress is reset to 0 before the threads start. At 100
			// the refresh handler would drop every message, and the fetched rows would be appended
			// to the old ones.
			screen.practiceItems.clear();
			screen.listAdapter.notifyDataSetChanged();
			screen.loadProgress = 0;
			// Gives the new load three tries; PracticeMessageHandler spends one on each failure
			// coded 1 or 2.
			screen.maxRetries = 3;
			screen.loadingLayout.setVisibility(View.VISIBLE);
			screen.practiceList.setVisibility(View.INVISIBLE);
			new Thread(new PracticeFetchTask(screen)).start();
			new Thread(new PracticeRefreshTask(screen)).start();
		}
	}
}
