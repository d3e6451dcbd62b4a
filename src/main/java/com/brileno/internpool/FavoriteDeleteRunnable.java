/*
 * Runs off the UI thread and reports to toastHandler: 4 when offline, 1 when there is no reply, 3
 * when the server answered. The endpoint depends on which tab is selected.
 */
package com.brileno.internpool;

import com.brileno.internpool.util.NetworkHelper;

import org.json.JSONObject;

/**
 * Deletes the favourites of itemIds on the server and from the list; toastHandler shows the answer.
 */
public class FavoriteDeleteRunnable implements Runnable {
	private FavoriteActivity activity;

	public FavoriteDeleteRunnable(FavoriteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!new NetworkHelper().isNetworkAvailable(activity.appContext)) {
			activity.toastHandler.sendEmptyMessage(4);
			return;
		}
		JSONObject reply = activity.apiClient.post(activity.appContext, activity.jobTabButton.isSelected()
				? "ipapi/delete_job_favorite" : "ipapi/delete_company_favorite", "ids", activity.itemIds);
		if (reply.length() <= 0) {
			activity.toastHandler.sendEmptyMessage(1);
			return;
		}
		// returnMessage is set before code 3 is sent, so the toast can show it.
		activity.returnMessage = reply.optString("msg");
		if (reply.optString("res").equals("1")) {
			// Wrapping the list in commas makes contains match whole ids. For example, "5,12"
			// becomes ",5,12,", which contains ",12," but not ",2,".
			final String ids = "," + activity.itemIds + ",";
			// List changes are posted to the handler's thread, where the adapter is used. Because
			// they are queued before code 3, they run before the toast.
			activity.toastHandler.post(new Runnable() {
				@Override
				public void run() {
					// Walking backwards keeps the remaining indexes valid as rows are removed.
					for (int i = activity.items.size() - 1; i >= 0; i--) {
						if (ids.contains("," + activity.items.get(i).get("id") + ",")) {
							activity.items.remove(i);
						}
					}
					activity.listAdapter.notifyDataSetChanged();
				}
			});
		}
		activity.toastHandler.sendEmptyMessage(3);
	}
}
