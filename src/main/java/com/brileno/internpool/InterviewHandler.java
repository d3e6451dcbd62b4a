/*
 * Runs on the UI thread after a background load has stored its reply in lastResult and message. It
 * closes the progress dialog first. Code 0 then loads the logo and fills one formatted detail text
 * from the reply's data object. Any other code shows a short toast: the network-failure text for
 * 1, and the stored message otherwise.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Shows the loaded interview's details and logo, after which resumes load no more; else the error.
 */
public class InterviewHandler extends Handler {
	private InterviewEndInfoActivity screen;

	public InterviewHandler(InterviewEndInfoActivity screen) {
		this.screen = screen;
	}

	@Override
	public void handleMessage(Message msg) {
		screen.progressDialog.dismiss();
		if (msg.what == 0) {
			// Code 0 expects the reply to carry a data object, because optJSONObject returns null
			// when the key is missing.
			JSONObject data = screen.lastResult.optJSONObject("data");
			screen.needReload = false;
			screen.imageLoader.displayImage((ImageView) screen.findViewById(R.id.interview_logo),
					data.optString("path_thumb"), R.drawable.ic_logo_default);
			((TextView) screen.findViewById(R.id.interview_detail)).setText(screen.getString(
					R.string.interview_detail, data.optString("company_name"), data.optString("job_name"),
					data.optString("interview_time"), data.optString("address"), data.optString("result"),
					data.optString("remark")));
		} else {
			Toast.makeText(screen.appContext, msg.what == 1 ? screen.getString(R.string.network_failure)
					: screen.message, Toast.LENGTH_SHORT).show();
		}
	}
}
