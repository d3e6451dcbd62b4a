/*
 * The company version of the job list fragment. It supplies the row layout and its bindings, the
 * paged list path, and the intent that opens a company's details.
 */
package com.brileno.internpool;

import android.content.Intent;
import android.widget.SimpleAdapter;

import java.util.HashMap;

public class CompanyFragment extends JobListFragment {
	@Override
	SimpleAdapter createAdapter() {
		return new SimpleAdapter(getActivity(), items, R.layout.activity_company_info_job_item,
				new String[] { "company_name", "com_address", "scope" },
				new int[] { R.id.titleTextView, R.id.addressTextView, R.id.typeTextView });
	}

	@Override
	String path(int page) {
		// Page 1 sends 0 as the id bound and later pages send maxIdOnRefresh. For example, page 3
		// with maxIdOnRefresh 120 gives ipapi/get_company_list/120/0/8/3.
		return "ipapi/get_company_list/" + (page == 1 ? 0 : maxIdOnRefresh) + "/0/8/" + page;
	}

	@Override
	Intent open(HashMap<String, Object> row) {
		return new Intent(getActivity(), CompanyInfoActivity.class).putExtra("company_info_id", (String) row.get("id"));
	}
}
