/*
 * Rows are recycled, so each getView resets the checkbox from this row's own is_edit and is_select
 * values.
 */
package com.brileno.internpool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Favourite rows; in edit mode each shows a checkbox tagged with the row's id for onCheckedChanged.
 */
public class FavoriteJobAdapter extends SimpleAdapter {
	private FavoriteActivity activity;

	public FavoriteJobAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, FavoriteActivity activity) {
		super(context, data, resource, from, to);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Map<?, ?> row = (Map<?, ?>) getItem(position);
		CheckBox select = (CheckBox) view.findViewById(R.id.select);
		// The listener is detached first, so setting the checked state from the data doesn't fire
		// onCheckedChanged with a recycled view's old tag.
		select.setOnCheckedChangeListener(null);
		// "1".equals(...) tolerates a missing key: the box is then hidden and unchecked.
		select.setVisibility("1".equals(row.get("is_edit")) ? View.VISIBLE : View.GONE);
		select.setChecked("1".equals(row.get("is_select")));
		// The tag is set before the listener is reattached, so callbacks see this row's id.
		select.setTag(row.get("id"));
		select.setOnCheckedChangeListener(activity);
		return view;
	}
}
