package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * After an upload: shows the uploaded picture as the thumbnail and keeps its server path in
 * imagePath for the save; on failure clears imagePath.
 */
public class PracticeUploadHandler extends Handler {
	private AddPracticeActivity screen;

	public PracticeUploadHandler(AddPracticeActivity screen) {
		this.screen = screen;
	}

	@Override
	public void handleMessage(Message msg) {
		screen.imagePath = "";
		if (msg.what == 0) {
			screen.imagePath = screen.response.optString("path_thumb");
			screen.imageLoader.displayImage(screen.thumbImage, screen.imagePath, R.drawable.ic_logo_default);
		}
		Toast.makeText(screen.context, msg.what == 1 ? screen.getString(R.string.network_failure)
				: screen.response.optString("msg"), Toast.LENGTH_SHORT).show();
	}
}
