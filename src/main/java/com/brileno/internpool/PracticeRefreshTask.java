/*
 * Runs on a worker thread and posts steps 0, 10, ..., 90 to the practice screen's refreshHandler
 * about every 100 ms.
 */
package com.brileno.internpool;

/**
 * Steps the progress ring (0 to 90) while the list loads.
 */
public class PracticeRefreshTask implements Runnable {
	private PracticeActivity screen;

	public PracticeRefreshTask(PracticeActivity screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		// Stops at ten steps, once loadProgress hits 100, or on interrupt; step never reaches 100.
		for (int step = 0; step < 100 && screen.loadProgress < 100; step += 10) {
			screen.refreshHandler.sendEmptyMessage(step);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
