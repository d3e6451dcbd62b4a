package com.brileno.internpool.image;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.brileno.internpool.net.ApiClient;

/**
 * Shows the default drawable at once, then loads the image on a thread, each time anew (the
 * verify code's url names a new image on each call), and shows it on the main thread. A url
 * without "http" is resolved against the api base.
 */
public class ImageLoader {
	private Handler handler = new Handler(Looper.getMainLooper());

	public void displayImage(final ImageView view, String url, int defaultDrawable) {
		view.setImageResource(defaultDrawable);
		if (url == null || url.length() <= 0) return;
		final String address = url;
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(new URL(ApiClient.getBaseUrl()), address).openConnection();
					InputStream in = conn.getInputStream();
					final Bitmap loaded = BitmapFactory.decodeStream(in);
					in.close();
					if (loaded == null) return;
					handler.post(new Runnable() {
						public void run() {
							view.setImageBitmap(loaded);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
