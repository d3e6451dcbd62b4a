/*
 * Sends the marked tags and checked rows as one comma list in a single delete call. The reply goes
 * to resultJson and its message to resultMessage, for resultHandler to read.
 */
package com.brileno.internpool;

/**
 * Deletes the marked tags and checked rows on the server: 0 done, 1 no reply, 2 refused.
 */
public class DeleteTask implements Runnable {
	private SkillActivity activity;

	public DeleteTask(SkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String ids = activity.deleteIds;
		// Only non-empty parts are joined. deleteIds "3,4" with selectedIds "7" gives "3,4,7"; an
		// empty deleteIds gives just "7".
		if (!activity.selectedIds.equals("")) {
			ids = ids.equals("") ? activity.selectedIds : ids + "," + activity.selectedIds;
		}
		activity.resultJson = activity.apiClient.post(activity.appContext,
				"ipapi/delete_trainee_skill", "ids", ids);
		if (activity.resultJson.length() <= 0) {
			activity.resultHandler.sendEmptyMessage(1);
			return;
		}
		activity.resultMessage = activity.resultJson.optString("msg");
		activity.resultHandler.sendEmptyMessage(activity.resultJson.optString("res").equals("1") ? 0 : 2);
	}
}
