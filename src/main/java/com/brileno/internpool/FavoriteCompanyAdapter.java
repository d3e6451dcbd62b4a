/*
 * Company favourites reuse the job favourite row logic, including the edit-mode checkbox tagged
 * with the row id.
 */
package com.brileno.internpool;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class FavoriteCompanyAdapter extends FavoriteJobAdapter {
	public FavoriteCompanyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, FavoriteActivity activity) {
		super(context, data, resource, from, to, activity);
	}
}
