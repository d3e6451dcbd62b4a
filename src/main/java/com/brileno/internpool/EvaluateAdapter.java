package com.brileno.internpool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An evaluation row: closed it shows the expand button, open ("is_open" = "1") the content, which
 * closes it when tapped. Both carry the row's "id" as tag and report to the screen.
 */
public class EvaluateAdapter extends SimpleAdapter {
	private ArrayList<HashMap<String, Object>> rows;
	private EvaluateActivity screen;

	public EvaluateAdapter(Context context, ArrayList<HashMap<String, Object>> rows, int resource,
			String[] from, int[] to, EvaluateActivity screen) {
		super(context, rows, resource, from, to);
		this.rows = rows;
		this.screen = screen;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		HashMap<String, Object> row = rows.get(position);
		boolean open = row.get("is_open").equals("1");
		View expand = view.findViewById(R.id.expandButton);
		View expanded = view.findViewById(R.id.expandedLayout);
		expand.setTag(row.get("id"));
		expanded.setTag(row.get("id"));
		expand.setOnClickListener(screen);
		expanded.setOnClickListener(screen);
		expand.setVisibility(open ? View.GONE : View.VISIBLE);
		expanded.setVisibility(open ? View.VISIBLE : View.GONE);
		return view;
	}
}
