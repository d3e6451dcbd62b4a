package com.brileno.internpool;

/**
 * Steps the loading bar from 0 to 9 while the fetch runs.
 */
public class ListLoadRunnable implements Runnable {
	private SchoolActivityActivity activity;

	public ListLoadRunnable(SchoolActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		for (int i = 0; i < 10; i++) {
			activity.listLoadHandler.sendEmptyMessage(i);
		}
	}
}
