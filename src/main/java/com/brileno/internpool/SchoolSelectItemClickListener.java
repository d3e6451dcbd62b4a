/*
 * Turns a tapped row into a stored school name and closes the picker without returning a result
 * intent.
 */
package com.brileno.internpool;

import android.view.View;
import android.widget.AdapterView;

/**
 * 选中学校：名称存入 GLOBLE_SCHOOL_NAME（个人信息页重启时读取），关闭选择
 */
class SchoolSelectItemClickListener implements AdapterView.OnItemClickListener {
	private SchoolSelectActivity activity;

	SchoolSelectItemClickListener(SchoolSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used directly as an index into schoolRows, and the row's school_name value
		// is cast to String.
		activity.dataStore.putString("GLOBLE_SCHOOL_NAME", (String) activity.schoolRows.get(position).get("school_name"));
		activity.finish();
	}
}
