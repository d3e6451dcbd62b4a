/*
 * Adds no behaviour to SimpleAdapter.
 */
package com.brileno.internpool;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 学校列表适配器：school_name 填入每行的名称
 */
class SchoolSimpleAdapter extends SimpleAdapter {
	/**
	 * Each from key is bound to the view id at the same index in to.
	 */
	SchoolSimpleAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
