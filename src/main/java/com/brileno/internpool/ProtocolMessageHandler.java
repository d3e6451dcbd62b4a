/*
 * Handles ProtocolFetchTask's codes on the handler's thread. The dialog check lets it run whether
 * or not a progress dialog exists or still shows.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 关闭加载框，显示协议正文或错误提示
 */
class ProtocolMessageHandler extends Handler {
	private ProtocolActivity activity;

	ProtocolMessageHandler(ProtocolActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing())
			activity.progressDialog.dismiss();
		switch (msg.what) {
		case 0:
			// optString gives an empty string when content is absent, so a success without content
			// clears the text.
			activity.protocolText.setText(activity.protocolData.optString("content"));
			break;
		case 1:
			Toast.makeText(activity.appContext, R.string.msgNetworkFailure, Toast.LENGTH_LONG).show();
			break;
		case 4:
			Toast.makeText(activity.appContext, R.string.msgNoNetwork, Toast.LENGTH_LONG).show();
			break;
		// Any other code only closes the dialog.
		default:
			break;
		}
	}
}
