package com.brileno.internpool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Account calls answer {"res":"1"|..,"msg":..}. Their tasks post 1 when no reply came, 2 with the
 * server's message when it refused and 3 with the reply when it agreed; screens post 4 when offline.
 */
class AccountReply {
	static void send(Handler handler, JSONObject reply) {
		if (reply == null || reply.length() <= 0) {
			handler.sendEmptyMessage(1);
		} else if (reply.optString("res").equals("1")) {
			handler.obtainMessage(3, reply).sendToTarget();
		} else {
			handler.obtainMessage(2, reply.optString("msg")).sendToTarget();
		}
	}

	/** Shows the toast of codes 1, 2 and 4 and tells whether the message was one of them. */
	static boolean failed(Context context, Message msg) {
		if (msg.what == 1) {
			Toast.makeText(context, R.string.warning_network_error, Toast.LENGTH_SHORT).show();
		} else if (msg.what == 2) {
			Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
		} else if (msg.what == 4) {
			Toast.makeText(context, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		} else {
			return false;
		}
		return true;
	}
}
