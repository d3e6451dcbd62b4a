package com.brileno.internpool;

import android.os.Message;

import org.json.JSONObject;

/**
 * Stores the activity with the wheel's date (an update when activityId is set). Posts 0 done,
 * 1 no reply, 2 refused, with the server's text as obj.
 */
public class SaveRunnable implements Runnable {
	private SchoolActivityAddActivity activity;

	public SaveRunnable(SchoolActivityAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.activityTitle = activity.titleEdit.getText().toString();
		activity.activityTime = activity.datePicker.getDate();
		JSONObject result = activity.apiClient.post(activity.appContext,
				"ipapi/save_t_s_activity", "id", activity.activityId,
				"title", activity.activityTitle,
				"content", activity.contentEdit.getText().toString(),
				"activity_time", activity.activityTime);
		Message msg = activity.saveHandler.obtainMessage(1);
		if (result.length() > 0) {
			msg.what = result.optString("res").equals("1") ? 0 : 2;
			msg.obj = result.optString("msg");
		}
		activity.saveHandler.sendMessage(msg);
	}
}
