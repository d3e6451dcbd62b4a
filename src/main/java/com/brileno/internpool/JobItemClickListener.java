/*
 * Opens JobInfoActivity for the tapped row and passes that row's id from jobList as the job_id
 * extra; position indexes jobList directly.
 */
package com.brileno.internpool;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public class JobItemClickListener implements AdapterView.OnItemClickListener {
	private CompanyInfoActivity activity;

	public JobItemClickListener(CompanyInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.startActivity(new Intent(activity, JobInfoActivity.class).putExtra("job_id",
				(String) activity.jobList.get(position).get("id")));
	}
}
