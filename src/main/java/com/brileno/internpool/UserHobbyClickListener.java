package com.brileno.internpool;

import android.view.View;

/**
 * A tapped hobby of the user toggles its delete mark (pink when marked) and opens the delete panel.
 */
public class UserHobbyClickListener implements XCFlowLayout.OnItemClickListener {
	private HobbyActivity activity;

	public UserHobbyClickListener(HobbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(View view) {
		for (int i = 0; i < activity.userHobbies.size(); i++) {
			if (activity.userHobbies.get(i).get("id").equals(view.getTag())) {
				boolean marked = activity.userHobbies.get(i).get("is_delete").equals("1");
				activity.userHobbies.get(i).put("is_delete", marked ? "0" : "1");
				view.setBackgroundDrawable(activity.getResources().getDrawable(
						marked ? R.drawable.label_orange : R.drawable.label_pink));
			}
		}
		activity.findViewById(R.id.bottom_panel).setVisibility(View.VISIBLE);
	}
}
