package com.brileno.internpool;

/**
 * Loads the evaluations; when loaded, posts 100 (done) to listHandler.
 */
public class EvaluateLoadRunnable implements Runnable {
	private EvaluateActivity screen;

	public EvaluateLoadRunnable(EvaluateActivity screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		if (screen.loadEvaluations()) {
			screen.listHandler.sendEmptyMessage(100);
		}
	}
}
