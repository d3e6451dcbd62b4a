package com.brileno.internpool;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a row opens or closes it, as its expand button does.
 */
public class PracticeItemClickListener implements AdapterView.OnItemClickListener {
	private PracticeActivity screen;

	public PracticeItemClickListener(PracticeActivity screen) {
		this.screen = screen;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		View button = view.findViewById(R.id.bt_practice_item_close);
		// header and footer have no button
		if (button != null) {
			screen.onClick(button);
		}
	}
}
