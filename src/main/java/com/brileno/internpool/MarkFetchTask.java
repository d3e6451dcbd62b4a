package com.brileno.internpool;

/**
 * Fetches the marks of the selected tab; when loaded, fetchMarks merges the rows on the UI thread
 * and posts 100 (done) to refreshHandler.
 */
public class MarkFetchTask implements Runnable {
	private MarkActivity screen;

	public MarkFetchTask(MarkActivity screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		screen.fetchMarks();
	}
}
