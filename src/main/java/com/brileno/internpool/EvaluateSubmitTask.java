package com.brileno.internpool;

/**
 * Sends the rating and the text for the interview: posts 0 answered or 1 no reply to
 * submitHandler, the reply in response.
 */
public class EvaluateSubmitTask implements Runnable {
	private AddUserEvaluateActivity screen;

	public EvaluateSubmitTask(AddUserEvaluateActivity screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		screen.evaluateText = screen.contentEdit.getText().toString();
		screen.response = screen.apiClient.post(screen.context, "ipapi/submit_interview_evaluate",
				"job_interview_id", String.valueOf(screen.jobInterviewId),
				"rating", String.valueOf(screen.rating), "content", screen.evaluateText);
		screen.submitHandler.sendEmptyMessage(screen.response.length() <= 0 ? 1 : 0);
	}
}
