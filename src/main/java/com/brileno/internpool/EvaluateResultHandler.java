package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Shows the progress in loadProgress and the ring; at 100 moves the loaded evaluations into the
 * list and shows it.
 */
public class EvaluateResultHandler extends Handler {
	private EvaluateActivity screen;

	public EvaluateResultHandler(EvaluateActivity screen) {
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
			screen.evaluations.addAll(screen.newEvaluations);
			screen.adapter.notifyDataSetChanged();
			screen.loadingLayout.setVisibility(View.INVISIBLE);
			screen.listView.setVisibility(View.VISIBLE);
		}
	}
}
