package com.brileno.internpool;

import java.util.TimerTask;

/**
 * One second of the send-code countdown; stops itself at zero. The button is redrawn by the
 * screen's handler, message 0.
 */
public class CountdownTask extends TimerTask {
	private GetPassActivity activity;

	public CountdownTask(GetPassActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (--activity.countdownSeconds <= 0) {
			cancel();
		}
		activity.handler.sendEmptyMessage(0);
	}
}
