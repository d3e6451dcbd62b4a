/*
 * Uploads the image at imagePath with the current skillId on a worker thread. The reply is stored
 * in resultJson for UploadHandler to read.
 */
package com.brileno.internpool;

/**
 * Uploads the picked picture as the skill's thumbnail: 0 done, 1 no reply, 2 refused.
 */
public class UploadTask implements Runnable {
	private SkillAddActivity activity;

	public UploadTask(SkillAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.resultJson = activity.apiClient.upload(activity.appContext,
				"ipapi/upload_skill_thumb", activity.imagePath, "id", activity.skillId);
		// An empty JSON object stands for no reply. Otherwise res "1" gives 0 and any other value
		// gives 2.
		if (activity.resultJson.length() <= 0) {
			activity.uploadHandler.sendEmptyMessage(1);
		} else {
			activity.uploadHandler.sendEmptyMessage(activity.resultJson.optString("res").equals("1") ? 0 : 2);
		}
	}
}
