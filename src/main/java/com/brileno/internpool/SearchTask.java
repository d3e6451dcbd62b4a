/*
 * Runs on a worker thread. It sends a GET with the URL-encoded keyword and the stored session id,
 * parses the JSON body and refills the shared skillItems list before signalling actionHandler.
 */
package com.brileno.internpool;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server for the trainee's skills matching searchKeyword into skillItems; posts
 * 0 found, 1 network or parse failure, 2 refused to actionHandler.
 */
public class SearchTask implements Runnable {
	private SkillActivity activity;

	public SearchTask(SkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			// The keyword is UTF-8 URL-encoded so spaces and non-ASCII text survive in the query
			// string. The session id goes out with a sid- prefix.
			HttpResponse response = activity.apiClient.get("ipapi/search_trainee_skill?keyword="
					+ URLEncoder.encode(activity.searchKeyword, "utf-8") + "&sid=sid-"
					+ activity.prefs.getString("USER_SESSION_ID"));
			// Any status other than 200 counts as a network failure, and the body is not read.
			if (response.getStatusLine().getStatusCode() != 200) {
				activity.actionHandler.sendEmptyMessage(1);
				return;
			}
			JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8"));
			// On a refusal, field and message are kept for the handler's error toast. A missing
			// key throws and ends as code 1.
			if (!json.getBoolean("success")) {
				activity.resultStatus = json.getString("field");
				activity.resultMessage = json.getString("message");
				activity.actionHandler.sendEmptyMessage(2);
				return;
			}
			JSONArray list = json.getJSONObject("data").getJSONArray("item_list");
			// The list is cleared only once the reply has parsed, so any failure before this point
			// leaves the previous results in place.
			activity.skillItems.clear();
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", item.getString("id"));
				map.put("title", item.getString("title"));
				map.put("grade_name", item.getString("grade_name"));
				// New rows start unselected and out of edit mode. SkillListHandler.showSkills
				// later sets is_edit from the edit panel.
				map.put("is_select", "0");
				map.put("is_edit", "0");
				activity.skillItems.add(map);
			}
			activity.actionHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			activity.actionHandler.sendEmptyMessage(1);
		}
	}
}
