package com.brileno.internpool;

/**
 * Uploads the picked picture (imagePath): posts 0 done, 1 no reply, 2 refused to uploadHandler,
 * the reply in response.
 */
public class PracticeUploadTask implements Runnable {
	private AddPracticeActivity screen;

	public PracticeUploadTask(AddPracticeActivity screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		screen.response = screen.apiClient.upload(screen.context, "ipapi/upload_practice_image", screen.imagePath);
		screen.uploadHandler.sendEmptyMessage(screen.response.length() <= 0 ? 1
				: screen.response.optString("res").equals("1") ? 0 : 2);
	}
}
