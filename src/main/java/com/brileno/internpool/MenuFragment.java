/*
 * Builds the sliding menu by inflating R.layout.menu and tagging its first direct children, by
 * position, with the screen classes in SCREENS. A click starts the activity whose class is in the
 * tapped child's tag.
 */
package com.brileno.internpool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * JobActivity's sliding menu: its entries, in layout order, open the user's screens.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {
	/**
	 * Order must match the layout's children: child i opens SCREENS[i], so inserting a child
	 * without an entry here shifts every following entry.
	 */
	private static final Class<?>[] SCREENS = { AddUserInfoActivity.class, ChangeSignActivity.class,
			FavoriteActivity.class, PracticeActivity.class, EvaluateActivity.class, MarkActivity.class,
			SkillActivity.class, HobbyActivity.class, SchoolActivityActivity.class, SettingActivity.class };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup menu = (ViewGroup) inflater.inflate(R.layout.menu, container, false);
		// The layout must have at least SCREENS.length direct children; any extra children get no
		// tag or listener.
		for (int i = 0; i < SCREENS.length; i++) {
			menu.getChildAt(i).setTag(SCREENS[i]);
			menu.getChildAt(i).setOnClickListener(this);
		}
		return menu;
	}

	@Override
	public void onClick(View v) {
		// Only views tagged in onCreateView reach here, since the tag is cast to a Class.
		startActivity(new Intent(getActivity(), (Class<?>) v.getTag()));
	}
}
