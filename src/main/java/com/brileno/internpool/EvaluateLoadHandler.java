package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * Load errors: 1 network or parse failure, 2 refused (resultMessage), 4 offline. 1 and 2 use up a
 * try; onResume loads again while tries are left.
 */
public class EvaluateLoadHandler extends Handler {
	private EvaluateActivity screen;

	public EvaluateLoadHandler(EvaluateActivity screen) {
		this.screen = screen;
	}

	@Override
	public void handleMessage(Message msg) {
		String text = screen.getString(R.string.no_network);
		if (msg.what == 1) {
			text = screen.getString(R.string.network_failure);
			screen.maxRetries--;
		} else if (msg.what == 2) {
			text = screen.resultMessage;
			screen.maxRetries--;
		}
		Toast.makeText(screen.appContext, text, Toast.LENGTH_LONG).show();
		screen.needsRefresh = screen.maxRetries > 0;
		screen.loadingLayout.setVisibility(View.INVISIBLE);
	}
}
