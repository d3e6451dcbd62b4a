package com.brileno.internpool;

/**
 * Fetches the list of the selected tab; when it loaded, posts 100 (done) to refreshHandler.
 */
public class PracticeFetchTask implements Runnable {
	private PracticeActivity screen;

	public PracticeFetchTask(PracticeActivity screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		if (screen.tabOneButton.isSelected() ? screen.fetchPracticeList() : screen.fetchEvaluateList()) {
			screen.refreshHandler.sendEmptyMessage(100);
		}
	}
}
