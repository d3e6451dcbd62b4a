// Stand-in for the android-crop library: picking and camera start the system apps; there is no
// crop screen, so start() crops the centre square at once and hands the result to the activity's
// onActivityResult (request 6709, RESULT_OK with the output Uri, or 404 with the error).
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class Crop {
	public static final int REQUEST_PICK = 9162;
	public static final int REQUEST_CAMERA = 9000;
	public static final int REQUEST_CROP = 6709;
	public static final int RESULT_ERROR = 404;

	private Uri source;
	private Uri destination;
	private boolean square;

	private Crop(Uri source, Uri destination) {
		this.source = source;
		this.destination = destination;
	}

	public static Crop of(Uri source, Uri destination) {
		return new Crop(source, destination);
	}

	public Crop asSquare() {
		square = true;
		return this;
	}

	/**
	 * Unlike the library, which opens a screen where the user picks the area, this crops at once
	 * on the calling thread; without asSquare the whole image is just re-encoded.
	 */
	public void start(Activity activity) {
		Intent result = new Intent();
		int resultCode = Activity.RESULT_OK;
		try {
			InputStream in = activity.getContentResolver().openInputStream(source);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				throw new IllegalArgumentException("Cannot read image " + source);
			}
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			if (square) {
				int side = Math.min(w, h);
				bitmap = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
			}
			OutputStream out = new FileOutputStream(destination.getPath());
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			result.putExtra(MediaStore.EXTRA_OUTPUT, destination);
		} catch (Exception e) {
			resultCode = RESULT_ERROR;
			result.putExtra("error", e);
		}
		try {
			Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			method.setAccessible(true);
			// The result reaches onActivityResult before start() returns, unlike the library,
			// which reports only after its crop screen closes.
			method.invoke(activity, REQUEST_CROP, resultCode, result);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void pickImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK);
	}

	/** Starts the camera, which writes camera.jpg at the external storage root. */
	public static void captureImage(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg")));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	public static Throwable getError(Intent result) {
		return (Throwable) result.getSerializableExtra("error");
	}
}
