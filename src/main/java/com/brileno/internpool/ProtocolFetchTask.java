/*
 * Runs on a worker thread: checks connectivity, then GETs the protocol endpoint. The raw body and
 * the parsed data object are stored on ProtocolActivity, and a code is posted to messageHandler.
 */
package com.brileno.internpool;

import com.brileno.internpool.util.NetworkHelper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 获取协议正文，结果交给 messageHandler：0 成功，1 网络或解析失败，4 无网络
 */
class ProtocolFetchTask implements Runnable {
	private ProtocolActivity activity;

	ProtocolFetchTask(ProtocolActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!new NetworkHelper().isNetworkAvailable(activity.appContext)) {
			activity.messageHandler.sendEmptyMessage(4);
			return;
		}
		// protocolUrl is stored on the activity before the request is made.
		activity.protocolUrl = "ipapi/get_protocol";
		try {
			HttpResponse response = activity.httpClient.get(activity.protocolUrl);
			// A non-200 status, a body that is not a JSON object, a false or missing success flag,
			// or a missing data object all end at code 1. The cast and the JSON getters throw, and
			// the catch sends them there.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				activity.protocolBody = EntityUtils.toString(response.getEntity(), "utf-8");
				JSONObject jsonData = (JSONObject) new JSONTokener(activity.protocolBody).nextValue();
				if (jsonData.getBoolean("success")) {
					activity.protocolData = jsonData.getJSONObject("data");
					activity.messageHandler.sendEmptyMessage(0);
					// This return keeps a success from also sending 1.
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.messageHandler.sendEmptyMessage(1);
	}
}
