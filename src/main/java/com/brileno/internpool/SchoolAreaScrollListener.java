/*
 * On every scroll callback, the first visible position is mapped to its section. That section's
 * single character from indexLetters goes into headerTitle.
 */
package com.brileno.internpool;

import android.widget.AbsListView;

/**
 * 列表顶部的字母头显示第一个可见行所在的字母
 */
class SchoolAreaScrollListener implements AbsListView.OnScrollListener {
	private SchoolAreaActivity activity;

	SchoolAreaScrollListener(SchoolAreaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Nothing happens until letterIndexer exists, or while the list has no rows.
		if (activity.letterIndexer == null || totalItemCount <= 0) return;
		int section = activity.letterIndexer.getSectionForPosition(firstVisibleItem);
		// section must lie within indexLetters; section 0 gives its first letter.
		activity.headerTitle.setText(activity.indexLetters.substring(section, section + 1));
	}
}
