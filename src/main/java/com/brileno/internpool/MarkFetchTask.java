package com.brileno.internpool;

/**
 * Fetches the marks of the selected tab; when loaded, posts 100 (done) to refreshHandler.
 */
public class MarkFetchTask implements Runnable {
	private MarkActivity screen;

	public MarkFetchTask(MarkActivity screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		if (screen.fetchMarks()) {
			screen.refreshHandler.sendEmptyMessage(100);
		}
	}
}
