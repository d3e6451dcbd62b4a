/*
 * Opens a share board for the company page and shares the company's name and description to the
 * platform picked. run may be called from any thread because it switches to the UI thread. The
 * same object serves as the board's click callback.
 */
package com.brileno.internpool;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareRunnable implements Runnable, ShareBoardlistener {
	private CompanyInfoActivity activity;

	public ShareRunnable(CompanyInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The board is a UI element, so it is built and opened on the activity's UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new ShareAction(activity).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
						SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).setShareboardclickCallback(ShareRunnable.this).open();
			}
		});
	}

	@Override
	public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media) {
		// Title and text are read from the on-screen views at click time, not when the board was
		// opened.
		new ShareAction(activity).setPlatform(media).withTitle(activity.nameText.getText().toString())
				.withText(activity.descriptionText.getText().toString()).share();
	}
}
