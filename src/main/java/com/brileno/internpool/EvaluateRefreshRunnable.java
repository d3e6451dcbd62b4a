/*
 * Produces paced progress steps from a background thread, one every 100 ms.
 */
package com.brileno.internpool;

/**
 * Steps the progress ring (0 to 90) while the evaluations load.
 */
public class EvaluateRefreshRunnable implements Runnable {
	private EvaluateActivity screen;

	public EvaluateRefreshRunnable(EvaluateActivity screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		// The loop stops early once loadProgress reaches 100. Only EvaluateLoadRunnable sends the
		// final 100.
		for (int step = 0; step < 100 && screen.loadProgress < 100; step += 10) {
			screen.listHandler.sendEmptyMessage(step);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt ends the stepping quietly.
				return;
			}
		}
	}
}
