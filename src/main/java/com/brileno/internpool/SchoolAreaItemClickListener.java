/*
 * Passes the clicked row's id as a string extra, so id 12 becomes "12". Then it finishes the area
 * screen so it does not stay on the back stack.
 */
package com.brileno.internpool;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 打开所选地区（行 id 即 area_id）的学校列表；学校页的返回会重新打开地区列表
 */
class SchoolAreaItemClickListener implements AdapterView.OnItemClickListener {
	private SchoolAreaActivity activity;

	SchoolAreaItemClickListener(SchoolAreaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, SchoolSelectActivity.class);
		intent.putExtra("area_id", String.valueOf(id));
		activity.startActivity(intent);
		activity.finish();
	}
}
