package com.brileno.internpool;

import org.json.JSONObject;

/**
 * Deletes the row of pendingDeleteId (a practice record on the first tab, an evaluation on the
 * second): posts 0 done, 1 no reply, 2 refused to deleteHandler, the server's text in
 * resultMessage.
 */
public class PracticeDeleteTask implements Runnable {
	private PracticeActivity screen;

	public PracticeDeleteTask(PracticeActivity screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		JSONObject reply = screen.httpClient.post(screen.appContext, screen.tabOneButton.isSelected()
				? "ipapi/delete_trainee_practice" : "ipapi/delete_user_evaluate", "id", screen.pendingDeleteId);
		screen.resultMessage = reply.optString("msg");
		screen.deleteHandler.sendEmptyMessage(reply.length() <= 0 ? 1 : reply.optString("res").equals("1") ? 0 : 2);
	}
}
