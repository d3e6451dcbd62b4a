package com.brileno.internpool;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An evaluation row on the practice screen's second tab; its buttons work as on a practice row.
 */
public class EvaluateListAdapter extends PracticeListAdapter {

	public EvaluateListAdapter(Context context, ArrayList<HashMap<String, Object>> rows, int resource,
			String[] from, int[] to, PracticeActivity screen) {
		super(context, rows, resource, from, to, screen);
	}
}
