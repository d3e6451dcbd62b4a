package com.brileno.internpool.image;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.brileno.internpool.net.ApiClient;

/**
 * Shows the default drawable at once, then loads the image on a thread (kept in memory) and
 * shows it on the main thread. A url without "http" is resolved against the api base.
 */
public class ImageLoader {
	private static Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private Handler handler = new Handler(Looper.getMainLooper());

	public void displayImage(final ImageView view, String url, int defaultDrawable) {
		view.setImageResource(defaultDrawable);
		if (url == null || url.length() <= 0) return;
		final String address = url;
		Bitmap bitmap = cache.get(address);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(new URL(ApiClient.getBaseUrl()), address).openConnection();
					InputStream in = conn.getInputStream();
					final Bitmap loaded = BitmapFactory.decodeStream(in);
					in.close();
					if (loaded == null) return;
					cache.put(address, loaded);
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
