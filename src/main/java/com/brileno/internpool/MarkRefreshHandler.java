/*
 * Turns each message's what value into load progress for the marks screen, on the thread that owns
 * this handler. MarkRefreshTask posts the steps that move the ring. Once the ring reaches its max,
 * the list is redrawn and either the list or the empty views are shown.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Shows the progress in loadProgress and the ring; at 100 shows the groups, or the empty message
 * when there are none.
 */
public class MarkRefreshHandler extends Handler {
	private MarkActivity screen;

	public MarkRefreshHandler(MarkActivity screen) {
		this.screen = screen;
	}

	@Override
	public void handleMessage(Message msg) {
		// After loadProgress reaches 100, every later message is dropped, so a late tick from the
		// stepping task cannot pull the ring back.
		if (screen.loadProgress >= 100) {
			return;
		}
		screen.loadProgress = msg.what;
		screen.progressBar.setProgress(msg.what);
		// Compares with the bar's own max instead of a literal, so only a what equal to that max
		// ends the load; a tick of 90 only moves the arc.
		if (screen.progressBar.getProgress() == screen.progressBar.getMax()) {
			screen.markAdapter.notifyDataSetChanged();
			screen.loadingLayout.setVisibility(View.INVISIBLE);
			// Emptiness is read after the adapter refresh. The content views hide with INVISIBLE,
			// while the empty views use GONE.
			boolean empty = screen.markItems.isEmpty();
			screen.emptyText.setText(R.string.mark_empty);
			screen.emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
			screen.emptyImage.setVisibility(empty ? View.VISIBLE : View.GONE);
			screen.contentLayout.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
			screen.markList.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
