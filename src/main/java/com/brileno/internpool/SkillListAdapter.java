package com.brileno.internpool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds a skill row; in edit mode (is_edit "1") its check box shows is_select and reports to the
 * screen with the row id as tag.
 */
public class SkillListAdapter extends SimpleAdapter {
	private SkillActivity activity;

	public SkillListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, SkillActivity activity) {
		super(context, data, resource, from, to);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
		CheckBox check = (CheckBox) view.findViewById(R.id.skill_check);
		check.setOnCheckedChangeListener(null);
		check.setTag(item.get("id"));
		check.setChecked(item.get("is_select").equals("1"));
		check.setVisibility(item.get("is_edit").equals("1") ? View.VISIBLE : View.GONE);
		check.setOnCheckedChangeListener(activity);
		return view;
	}
}
