package com.brileno.internpool;

/**
 * Loads the interview jobInterviewId: posts 0 done, 1 no reply, 2 refused to loadHandler, the
 * reply in response.
 */
public class EvaluateLoadTask implements Runnable {
	private AddUserEvaluateActivity screen;

	public EvaluateLoadTask(AddUserEvaluateActivity screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		screen.response = screen.apiClient.post(screen.context, "ipapi/get_job_interview",
				"id", String.valueOf(screen.jobInterviewId));
		screen.loadHandler.sendEmptyMessage(screen.response.length() <= 0 ? 1
				: screen.response.optString("res").equals("1") ? 0 : 2);
	}
}
