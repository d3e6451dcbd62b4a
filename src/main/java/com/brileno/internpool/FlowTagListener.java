/*
 * Tag taps are ignored unless the delete panel is visible.
 */
package com.brileno.internpool;

import android.view.View;

/**
 * In delete mode a tapped tag toggles its delete mark and is drawn selected or not.
 */
public class FlowTagListener implements XCFlowLayout.OnItemClickListener {
	private SkillActivity activity;

	public FlowTagListener(SkillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(View view) {
		if (activity.findViewById(R.id.skill_delete_panel).getVisibility() != View.VISIBLE) {
			return;
		}
		for (int i = 0; i < activity.flowItems.size(); i++) {
			// The tapped view's tag is matched against item ids. The loop doesn't break, so every
			// matching item is toggled.
			if (activity.flowItems.get(i).get("id").equals(view.getTag())) {
				boolean marked = activity.flowItems.get(i).get("is_delete").equals("1");
				activity.flowItems.get(i).put("is_delete", marked ? "0" : "1");
				// The background follows the old mark: a tag that was marked gets the unselected
				// look.
				view.setBackgroundDrawable(activity.getResources().getDrawable(
						marked ? R.drawable.skill_un_select : R.drawable.skill_select));
			}
		}
	}
}
