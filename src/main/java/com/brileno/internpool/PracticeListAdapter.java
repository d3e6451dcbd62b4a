/*
 * After SimpleAdapter's standard binding, each row is wired to PracticeActivity: all five buttons
 * get the row's id as tag and the activity as click listener. The row's is_open and is_edit flags
 * then set the expand label, the requirement text and the edit panel.
 */
package com.brileno.internpool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A practice row: its buttons carry the row's "id" as tag and report to the screen; "is_open"
 * shows the content, "is_edit" the edit buttons.
 */
public class PracticeListAdapter extends SimpleAdapter {
	/**
	 * Every id here must exist in the row layout, since getView calls setTag on each lookup
	 * without a null check.
	 */
	private static final int[] BUTTONS = { R.id.bt_practice_item_close, R.id.bt_practice_item_edit,
			R.id.bt_practice_item_save, R.id.bt_practice_item_delete, R.id.bt_practice_item_edit_data };
	/**
	 * The same list that was passed to super, kept so the row's flags can be read by position.
	 */
	private ArrayList<HashMap<String, Object>> rows;
	private PracticeActivity screen;

	public PracticeListAdapter(Context context, ArrayList<HashMap<String, Object>> rows, int resource,
			String[] from, int[] to, PracticeActivity screen) {
		super(context, rows, resource, from, to);
		this.rows = rows;
		this.screen = screen;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super may reuse convertView, so each label and visibility below is set on every call;
		// skipping one would carry over a recycled row's state.
		View view = super.getView(position, convertView, parent);
		HashMap<String, Object> row = rows.get(position);
		for (int id : BUTTONS) {
			View button = view.findViewById(id);
			button.setTag(row.get("id"));
			button.setOnClickListener(screen);
		}
		// Each row must hold is_open and is_edit. A flag counts as set only when it equals the
		// string "1", so "0" gives a closed row.
		boolean open = row.get("is_open").equals("1");
		((Button) view.findViewById(R.id.bt_practice_item_close)).setText(open ? R.string.collapse : R.string.expand);
		view.findViewById(R.id.tv_practice_item_requirement).setVisibility(open ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.practice_item_panel).setVisibility(
				row.get("is_edit").equals("1") ? View.VISIBLE : View.GONE);
		return view;
	}
}
