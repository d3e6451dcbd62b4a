/*
 * Reports each share outcome with a short toast on the application context: done on result, failed
 * on error, cancelled on cancel. The platform argument and the error are not used.
 */
package com.brileno.internpool;

import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class JobInfoShareListener implements UMShareListener {
	private JobInfoActivity activity;

	public JobInfoShareListener(JobInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(SHARE_MEDIA platform) {
		Toast.makeText(activity.appContext, R.string.share_done, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(SHARE_MEDIA platform, Throwable t) {
		Toast.makeText(activity.appContext, R.string.share_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		Toast.makeText(activity.appContext, R.string.share_cancelled, Toast.LENGTH_SHORT).show();
	}
}
