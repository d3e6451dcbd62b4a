/*
 * One banner page: a centred text view showing the "arg" string from the fragment's arguments.
 */
package com.brileno.internpool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CompanyInfoFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView page = new TextView(getActivity());
		page.setGravity(Gravity.CENTER);
		// Callers must pass an arguments bundle holding "arg", because getArguments() is null when
		// no bundle was set.
		page.setText(getArguments().getString("arg"));
		return page;
	}
}
