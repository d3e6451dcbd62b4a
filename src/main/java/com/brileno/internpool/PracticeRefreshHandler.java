package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Shows the progress in loadProgress and the ring; at 100 moves the fetched rows into the list and
 * shows it.
 */
public class PracticeRefreshHandler extends Handler {
	private PracticeActivity screen;

	public PracticeRefreshHandler(PracticeActivity screen) {
		this.screen = screen;
	}

	@Override
	public void handleMessage(Message msg) {
		if (screen.loadProgress >= 100) {
			return;
		}
		screen.loadProgress = msg.what;
		screen.progressBar.setProgress(msg.what);
		if (screen.progressBar.getProgress() == screen.progressBar.getMax()) {
			screen.practiceItems.addAll(screen.fetchedItems);
			screen.listAdapter.notifyDataSetChanged();
			screen.loadingLayout.setVisibility(View.INVISIBLE);
			screen.practiceList.setVisibility(View.VISIBLE);
		}
	}
}
