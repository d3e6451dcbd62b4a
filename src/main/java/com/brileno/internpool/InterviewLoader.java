package com.brileno.internpool;

/**
 * Loads the interview interviewId: status and message from the reply, then posts 0 done, 1 no
 * reply, 2 refused to statusHandler.
 */
public class InterviewLoader implements Runnable {
	private InterviewEndInfoActivity screen;

	public InterviewLoader(InterviewEndInfoActivity screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		screen.lastResult = screen.httpApi.post(screen.appContext, "ipapi/get_job_interview",
				"id", String.valueOf(screen.interviewId));
		screen.status = screen.lastResult.optString("res");
		screen.message = screen.lastResult.optString("msg");
		screen.statusHandler.sendEmptyMessage(screen.lastResult.length() <= 0 ? 1 : screen.status.equals("1") ? 0 : 2);
	}
}
