/*
 * Handles the codes AvatarUploadTask posts. It reads the reply that task left in
 * activity.response, so that field must be set before the message arrives, and it writes the new
 * avatar paths into activity.prefs.
 */
package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 上传成功时保存头像路径并设置 USER_PATH_FLUSH，让显示头像的页面重新加载；提示服务器消息
 */
class AvatarUploadHandler extends Handler {
	private AddUserImageActivity activity;

	AvatarUploadHandler(AddUserImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Both paths come from the same reply, so the full image and its thumbnail stay
			// matched in prefs.
			activity.prefs.putString("USER_PATH", activity.response.optString("path"));
			activity.prefs.putString("USER_PATH_THUMB", activity.response.optString("path_thumb"));
			activity.prefs.putString("USER_PATH_FLUSH", "1");
			// 个人信息页（action 为 add_image）重启时读取新头像文件
			if (activity.action.equals("add_image"))
				activity.prefs.putString("ADD_USER_IMAGE_PATH", activity.imagePath);
			// 继续到 -1，提示服务器消息
		case -1:
			Toast.makeText(activity.context, activity.response.optString("msg"), Toast.LENGTH_SHORT).show();
			break;
		// Code 0 covers both an empty reply and an exception thrown inside the task.
		case 0:
			Toast.makeText(activity.context, R.string.msgNetworkFailure, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
