/*
 * Holds three stateless helpers: a connectivity check, the file path behind a file or content Uri,
 * and the app's version name. Their failure paths answer false or an empty string rather than
 * letting an exception out.
 */
package com.brileno.internpool.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 网络状态、图片路径、版本号
 */
public class NetworkHelper {

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and having no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * file:// 或 content:// 地址对应的文件路径，未知时为 ""
	 */
	public String getPathFromUri(Uri uri, Activity activity) {
		if (uri == null) return "";
		if ("file".equals(uri.getScheme())) return uri.getPath();
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				// Queries only the media DATA column, which holds the file path. The first row's
				// value is returned only when it is non-null; every other outcome falls through to
				// "".
				cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The close sits in finally so the cursor is released after the early return
				// inside try as well as after an exception.
				if (cursor != null) cursor.close();
			}
		}
		return "";
	}

	public String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
