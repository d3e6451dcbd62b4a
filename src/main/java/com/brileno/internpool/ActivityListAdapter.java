package com.brileno.internpool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds a school activity row; its buttons carry the row id as tag and report to the screen.
 * The edit panel shows while the row's is_edit is "1".
 */
public class ActivityListAdapter extends SimpleAdapter {
	private SchoolActivityActivity activity;

	public ActivityListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, SchoolActivityActivity activity) {
		super(context, data, resource, from, to);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
		int[] buttons = { R.id.action_button, R.id.action_edit_activity,
				R.id.action_update_activity, R.id.action_delete_activity };
		for (int i = 0; i < buttons.length; i++) {
			View button = view.findViewById(buttons[i]);
			button.setTag(item.get("id").toString());
			button.setOnClickListener(activity);
		}
		view.findViewById(R.id.activity_edit_panel).setVisibility(
				item.get("is_edit").equals("1") ? View.VISIBLE : View.GONE);
		return view;
	}
}
