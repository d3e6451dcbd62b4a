/*
 * Runs on a worker thread and posts steps 0, 10, ..., 90 to refreshHandler about every 100 ms.
 */
package com.brileno.internpool;

/**
 * Steps the progress ring (0 to 90) while the marks load.
 */
public class MarkRefreshTask implements Runnable {
	private MarkActivity screen;

	public MarkRefreshTask(MarkActivity screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		// Stops at ten steps, once loadProgress hits 100, or on interrupt; step never reaches 100,
		// so this task alone never finishes the load.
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
