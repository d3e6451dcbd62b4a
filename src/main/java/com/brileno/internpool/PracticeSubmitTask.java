package com.brileno.internpool;

/**
 * Saves the form (a new record, or the record practiceId): posts 0 done, 1 no reply, 2 refused
 * to submitHandler, the reply in response.
 */
public class PracticeSubmitTask implements Runnable {
	private AddPracticeActivity screen;

	public PracticeSubmitTask(AddPracticeActivity screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		screen.response = screen.apiClient.post(screen.context, "ipapi/save_trainee_practice",
				"id", screen.practiceId,
				"company_name", screen.companyNameEdit.getText().toString(),
				"job_name", screen.jobNameEdit.getText().toString(),
				"start_time", screen.startDate, "end_time", screen.endDate,
				"content", screen.contentEdit.getText().toString(),
				"path_thumb", screen.imagePath);
		screen.submitHandler.sendEmptyMessage(screen.response.length() <= 0 ? 1
				: screen.response.optString("res").equals("1") ? 0 : 2);
	}
}
