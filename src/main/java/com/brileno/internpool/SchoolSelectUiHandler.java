/*
 * Handles load failures on the UI thread. Each known code shows a long toast and then reveals the
 * list in place of the loading layout.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * 提示：1 网络失败（还有次数时重新获取），2 服务器消息，4 无网络；不再获取时显示（空）列表
 */
class SchoolSelectUiHandler extends Handler {
	private SchoolSelectActivity activity;

	SchoolSelectUiHandler(SchoolSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Toast.makeText(activity.context, R.string.msgNetworkFailure, Toast.LENGTH_LONG).show();
			// Predecrement: with maxRetries 3, the first two failures leave 2 and 1 and start a
			// new fetch, and the third reaches 0 and shows the list. A retry returns early, so the
			// loading view stays up.
			if (--activity.maxRetries > 0) {
				new Thread(new SchoolSelectLoadTask(activity)).start();
				return;
			}
			break;
		case 2:
			Toast.makeText(activity.context, activity.resultMessage, Toast.LENGTH_LONG).show();
			break;
		case 4:
			Toast.makeText(activity.context, R.string.msgNoNetwork, Toast.LENGTH_LONG).show();
			break;
		// Any other code is ignored and leaves the loading view as it is.
		default:
			return;
		}
		activity.loadingLayout.setVisibility(View.INVISIBLE);
		activity.listView.setVisibility(View.VISIBLE);
	}
}
