/*
 * Shows the bitmap decoded by the image task in avatarImage; a null bitmap leaves the view
 * unchanged.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;

public class JobInfoImageHandler extends Handler {
	private JobInfoActivity activity;

	public JobInfoImageHandler(JobInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.bitmap != null) {
			activity.avatarImage.setImageBitmap(activity.bitmap);
		}
	}
}
