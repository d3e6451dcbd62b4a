/*
 * Opens the detail screen for a tapped favourite row: the job details while the job tab is
 * selected, otherwise the company page.
 */
package com.brileno.internpool;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

public class UserJobsOnItemClickListener implements AdapterView.OnItemClickListener {
	private FavoriteActivity activity;

	public UserJobsOnItemClickListener(FavoriteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are maps, read by key below.
		Map<?, ?> row = (Map<?, ?>) parent.getItemAtPosition(position);
		if (row == null) {
			return; // the loading footer
		}
		// The tab button's selected state chooses both the screen and the key that is read, job_id
		// or user_company_info_id.
		Intent intent = activity.jobTabButton.isSelected()
				? new Intent(activity, JobInfoActivity.class).putExtra("job_id", (String) row.get("job_id"))
				: new Intent(activity, CompanyInfoActivity.class).putExtra("company_info_id",
						(String) row.get("user_company_info_id"));
		activity.startActivity(intent);
	}
}
