package com.brileno.internpool.third_party;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brileno.internpool.R;

/**
 * A popup at the bottom of the screen to pick an image source; its buttons report to the given
 * click listener (the screen), which dismisses it. The screens pass themselves again to show and
 * showPopup; the activity given at creation is the one used.
 */
public class ImagePickerDialog {
	private Activity activity;
	private View.OnClickListener listener;
	private PopupWindow popup;

	public ImagePickerDialog(Activity activity, View.OnClickListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/** Buttons tv_opencamera, tv_opengallery, tv_cancel. */
	public void show(View parent, Activity caller) {
		open(parent, R.layout.image_picker_dialog, new int[] { R.id.tv_opencamera, R.id.tv_opengallery, R.id.tv_cancel });
	}

	/** Buttons image_source_popup_photo_source_gallery, _capture, _cancel. */
	public void showPopup(View parent, Activity caller) {
		open(parent, R.layout.image_source_popup, new int[] { R.id.image_source_popup_photo_source_gallery,
				R.id.image_source_popup_photo_source_capture, R.id.image_source_popup_photo_source_cancel });
	}

	private void open(View parent, int layout, int[] buttons) {
		View view = LayoutInflater.from(activity).inflate(layout, null);
		for (int i = 0; i < buttons.length; i++) {
			view.findViewById(buttons[i]).setOnClickListener(listener);
		}
		popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void dismiss() {
		if (popup != null) popup.dismiss();
	}
}
