/*
 * Ends any failed company-screen load by closing both the progress dialog and the refresh spinner,
 * then toasting one message.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class CompanyErrorHandler extends Handler {
	private CompanyInfoActivity activity;

	public CompanyErrorHandler(CompanyInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.progressDialog.dismiss();
		activity.jobListView.onRefreshComplete();
		// Text in msg.obj comes first. Otherwise 2 reads resultMessage, 1 shows network failure
		// and 4 no network, and any other code means no more data.
		String text = msg.obj != null ? (String) msg.obj : msg.what == 2 ? activity.resultMessage
				: activity.getString(msg.what == 1 ? R.string.msgNetworkFailure
						: msg.what == 4 ? R.string.msgNoNetwork : R.string.msgNoMoreData);
		Toast.makeText(activity.appContext, text, Toast.LENGTH_LONG).show();
	}
}
