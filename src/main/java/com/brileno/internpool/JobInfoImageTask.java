/*
 * Downloads company_logo from jobJson on a worker thread. Only a 200 status decodes the body into
 * bitmap and posts to imageHandler. Any exception is printed, so a failure posts nothing.
 */
package com.brileno.internpool;

import android.graphics.BitmapFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class JobInfoImageTask implements Runnable {
	private JobInfoActivity activity;

	public JobInfoImageTask(JobInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		HttpResponse response = activity.apiClient.get(activity.jobJson.optString("company_logo"));
		try {
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				activity.bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
				activity.imageHandler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
