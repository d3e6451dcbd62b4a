/*
 * When a platform is picked on the share board, shares to it with the job name shown on screen as
 * the title and a fixed share text, reporting the outcome to shareListener.
 */
package com.brileno.internpool;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class JobInfoShareBoardListener implements ShareBoardlistener {
	private JobInfoActivity activity;

	public JobInfoShareBoardListener(JobInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media) {
		new ShareAction(activity).setPlatform(media).setCallback(activity.shareListener)
				.withTitle(activity.jobNameText.getText().toString())
				.withText(activity.getString(R.string.share_text)).share();
	}
}
