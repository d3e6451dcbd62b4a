package com.brileno.internpool;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Resume attachments of the personal info screen, one title per row.
 */
public class AttachListAdapter extends SimpleAdapter {
	public AttachListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
