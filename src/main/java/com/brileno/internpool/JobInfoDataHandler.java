/*
 * Receives codes from the job load and favorite tasks on the UI thread, always closing the
 * progress dialog first. A nonzero code toasts and returns. Code 0 copies jobJson fields into the
 * views and stores the phone and company id as view tags. It then adds the job's tags and starts
 * the logo download.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobInfoDataHandler extends Handler {
	private JobInfoActivity activity;

	public JobInfoDataHandler(JobInfoActivity activity) {
		this.activity = activity;
	}

	/**
	 * Copies id, title and is_delete from each tag object as strings, and a missing key yields an
	 * empty string; list must not be null.
	 */
	static ArrayList<HashMap<String, Object>> tags(JSONArray list) {
		ArrayList<HashMap<String, Object>> tags = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < list.length(); i++) {
			HashMap<String, Object> tag = new HashMap<String, Object>();
			for (String key : new String[] { "id", "title", "is_delete" }) {
				tag.put(key, list.optJSONObject(i).optString(key));
			}
			tags.add(tag);
		}
		return tags;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.progressDialog.dismiss();
		if (msg.what != 0) {
			Toast.makeText(activity.appContext, msg.what == 1 ? activity.getString(R.string.msgNetworkFailure)
					: msg.what == 4 ? activity.getString(R.string.msgNoNetwork) : activity.messageText,
					Toast.LENGTH_SHORT).show();
			// Code 3 comes from the favorite task: a res of "1" selects the icon, and any other
			// res leaves it as it is.
			if (msg.what == 3 && activity.responseText.equals("1")) {
				activity.favoriteIcon.setSelected(true);
			}
			return;
		}
		JSONObject job = activity.jobJson;
		TextView[] views = { activity.jobNameText, activity.salaryText, activity.cityText, activity.educationText,
				activity.experienceText, activity.numberText, activity.companyNameText, activity.addressText,
				activity.dateText, activity.contentText, activity.requirementText };
		String[] keys = { "title", "salary", "city", "education", "experience", "number", "company_name", "address",
				"add_time_format", "content", "requirement" };
		// views and keys are paired by index, so both arrays must keep the same order and length.
		for (int i = 0; i < keys.length; i++) {
			views[i].setText(job.optString(keys[i]));
		}
		activity.callButton.setTag(job.optString("tel"));
		activity.companyLayout.setTag(job.optString("company_info_id"));
		activity.imageLoader.displayImage(activity.thumbImage, job.optString("path_thumb"), R.drawable.image_loading);
		activity.tagList.addAll(tags(job.optJSONArray("tag_list")));
		activity.addTags();
		// The image task reads jobJson, so it can start only after this success path.
		new Thread(activity.imageTask).start();
	}
}
