/*
 * Runs off the UI thread. It stores the upload reply in activity.response before posting a code to
 * uploadHandler, which reads that field, and it sends the current thumbnail path from prefs along
 * with the new image.
 */
package com.brileno.internpool;

/**
 * 上传裁剪后的头像，结果放在 response：1 成功，-1 服务器拒绝，0 网络异常
 */
class AvatarUploadTask implements Runnable {
	private AddUserImageActivity activity;

	AvatarUploadTask(AddUserImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.response = activity.apiClient.uploadUserImage(activity.context,
					activity.prefs.getString("USER_ID"), activity.imagePath,
					activity.action, activity.prefs.getString("USER_PATH_THUMB"));
			// A null or empty reply is treated as a network failure.
			if (activity.response == null || activity.response.length() <= 0) {
				activity.uploadHandler.sendEmptyMessage(0);
			} else if (activity.response.getString("res").equals("1")) {
				activity.uploadHandler.sendEmptyMessage(1);
			} else {
				activity.uploadHandler.sendEmptyMessage(-1);
			}
		} catch (Exception e) {
			activity.uploadHandler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}
}
