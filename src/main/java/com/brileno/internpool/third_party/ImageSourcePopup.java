package com.brileno.internpool.third_party;

import android.app.Activity;
import android.view.View;

/** The gallery / capture / cancel popup (showPopup) of AddUserImageActivity. */
public class ImageSourcePopup extends ImagePickerDialog {
	public ImageSourcePopup(Activity activity, View.OnClickListener listener) {
		super(activity, listener);
	}
}
