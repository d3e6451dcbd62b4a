/*
 * Fetches one company's details off the UI thread and routes the result. Offline sends 4 and an
 * empty reply sends 1 to errorHandler, and a refusal sends 2 with its message. Success stores the
 * data in companyInfo before signalling loadHandler.
 */
package com.brileno.internpool;

import org.json.JSONObject;

public class CompanyInfoLoadRunnable implements Runnable {
	private CompanyInfoActivity activity;

	public CompanyInfoLoadRunnable(CompanyInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The network check comes first, so no post is attempted while offline.
		if (!activity.netChecker.isNetworkAvailable(activity.appContext)) {
			activity.errorHandler.sendEmptyMessage(4);
			return;
		}
		JSONObject reply = activity.httpClient.post(activity.appContext, "ipapi/get_company_info",
				"company_info_id", String.valueOf(activity.companyId));
		if (reply.length() <= 0) {
			activity.errorHandler.sendEmptyMessage(1);
		} else if (!reply.optBoolean("success")) {
			activity.resultStatus = reply.optString("field");
			activity.resultMessage = reply.optString("message");
			// the message rides along: the jobs fetch running beside this one also sets resultMessage
			activity.errorHandler.obtainMessage(2, activity.resultMessage).sendToTarget();
		} else {
			// companyInfo is written before the message is sent, so the handler finds it set.
			activity.companyInfo = reply.optJSONObject("data");
			activity.loadHandler.sendEmptyMessage(1);
		}
	}
}
