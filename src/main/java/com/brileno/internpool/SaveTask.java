/*
 * Saves a skill on a worker thread for SkillAddActivity. The title and grade inputs are copied
 * into draftName and draftDescription and posted with skillId. The reply is kept in resultJson,
 * and its code goes to saveHandler.
 */
package com.brileno.internpool;

/**
 * Stores title and grade on the skill the thumbnail upload created: 0 done, 1 no reply, 2 refused.
 */
public class SaveTask implements Runnable {
	private SkillAddActivity activity;

	public SaveTask(SkillAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.draftName = activity.titleInput.getText().toString();
		activity.draftDescription = activity.gradeInput.getText().toString();
		activity.resultJson = activity.apiClient.post(activity.appContext,
				"ipapi/save_trainee_skill", "id", activity.skillId,
				"title", activity.draftName, "grade_name", activity.draftDescription);
		// An empty JSON object means no reply; any res other than "1" counts as refused.
		if (activity.resultJson.length() <= 0) {
			activity.saveHandler.sendEmptyMessage(1);
		} else {
			activity.saveHandler.sendEmptyMessage(activity.resultJson.optString("res").equals("1") ? 0 : 2);
		}
	}
}
