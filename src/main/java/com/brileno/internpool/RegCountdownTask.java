package com.brileno.internpool;

import java.util.TimerTask;

/**
 * One second of the send-code countdown; stops itself at zero. The button is redrawn by
 * sendCodeHandler's message 0.
 */
public class RegCountdownTask extends TimerTask {
	private RegActivity activity;

	public RegCountdownTask(RegActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (--activity.countdownSeconds <= 0) {
			cancel();
		}
		activity.sendCodeHandler.sendEmptyMessage(0);
	}
}
