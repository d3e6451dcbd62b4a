/*
 * Runs on the UI thread after EvaluateLoadTask and reads the reply that task left in
 * screen.response.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Shows the loaded interview (company, job, time), after which resumes load no more; else the
 * error.
 */
public class EvaluateInterviewHandler extends Handler {
	private AddUserEvaluateActivity screen;

	public EvaluateInterviewHandler(AddUserEvaluateActivity screen) {
		this.screen = screen;
	}

	@Override
	public void handleMessage(Message msg) {
		screen.progressDialog.dismiss();
		// Code 0 means res was "1". The reply's data object then fills the brief, and clearing
		// firstLoad marks the interview as loaded.
		if (msg.what == 0) {
			JSONObject data = screen.response.optJSONObject("data");
			screen.firstLoad = false;
			// The brief is kept in jobInterviewText as well as being shown.
			screen.jobInterviewText = screen.getString(R.string.interview_brief, data.optString("company_name"),
					data.optString("job_name"), data.optString("interview_time"));
			((TextView) screen.findViewById(R.id.interview_text)).setText(screen.jobInterviewText);
		} else {
			// Code 1 had no reply, so a fixed text is shown. Code 2 shows the server's msg from
			// the same stored reply.
			Toast.makeText(screen.context, msg.what == 1 ? screen.getString(R.string.network_failure)
					: screen.response.optString("msg"), Toast.LENGTH_SHORT).show();
		}
	}
}
