/*
 * Shows a pull-to-refresh list of jobs backed by items and a SimpleAdapter. Each load runs in an
 * AsyncTask. The background step parses the reply into rows and returns 0, or 1 on any exception,
 * or 2 with the server message. The UI step either toasts the code or merges the rows and updates
 * the paging state. pageNumber, hasNextPage and maxIdOnRefresh carry that state from one pull to
 * the next.
 */
package com.brileno.internpool;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.util.NetworkHelper;
import com.brileno.internpool.util.PreferenceStore;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page 0 of JobActivity: all companies' jobs from get_job_list, 8 a page; a tap opens the job.
 */
public class JobListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener {
	ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	PullToRefreshListView listView;
	SimpleAdapter adapter;
	String message;
	int pageNumber = 1; // the last page loaded
	int hasNextPage = 0;
	int maxIdOnRefresh = 0; // the highest id of page 1: the bound of the later pages

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = (PullToRefreshListView) inflater.inflate(R.layout.job_list, container, false);
		// BOTH lets the list be pulled at its top and at its end; onRefresh tells the two apart by
		// scroll position.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		adapter = createAdapter();
		listView.setAdapter(adapter);
		load(1);
		return listView;
	}

	SimpleAdapter createAdapter() {
		return new SimpleAdapter(getActivity(), items, R.layout.activity_company_info_job_item,
				new String[] { "title", "add_time_format", "job_address", "menu_name" },
				new int[] { R.id.titleTextView, R.id.timeTextView, R.id.addressTextView, R.id.typeTextView });
	}

	/**
	 * Page 1 sends 0 as the id bound and later pages send maxIdOnRefresh; with maxIdOnRefresh 57,
	 * page 3 gives ipapi/get_job_list/0/0/0/0/0/57/0/8/3.
	 */
	String path(int page) {
		return "ipapi/get_job_list/0/0/0/0/0/" + (page == 1 ? 0 : maxIdOnRefresh) + "/0/8/" + page;
	}

	/**
	 * Copies every key of the item into the row, then adds job_address: the first two address_list
	 * entries joined with no separator, so ["A","B","C"] gives "AB". A missing list gives an empty
	 * string.
	 */
	HashMap<String, Object> toRow(JSONObject item) throws JSONException {
		HashMap<String, Object> row = new HashMap<String, Object>();
		for (Iterator<String> keys = item.keys(); keys.hasNext();) {
			String key = keys.next();
			row.put(key, item.getString(key));
		}
		JSONArray addresses = item.optJSONArray("address_list");
		String address = "";
		for (int i = 0; addresses != null && i < addresses.length() && i < 2; i++) {
			address += addresses.get(i);
		}
		row.put("job_address", address);
		return row;
	}

	Intent open(HashMap<String, Object> row) {
		return new Intent(getActivity(), JobInfoActivity.class).putExtra("job_id", (String) row.get("id"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(open(items.get(position)));
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull can come from the end only when the list is scrolled away from its top: the end
		// loads the next page, the top reloads the first.
		if (refreshView.getRefreshableView().getFirstVisiblePosition() == 0) {
			load(1);
		} else if (hasNextPage == 1) {
			load(pageNumber + 1);
		} else {
			toast(5);
		}
	}

	/** Loads the page; the first replaces the list, a later one is appended. */
	void load(final int page) {
		if (!new NetworkHelper().isNetworkAvailable(getActivity())) {
			toast(4);
			return;
		}
		// Appends the session id saved under USER_SESSION_ID as sid=sid-<id>.
		final String url = path(page) + "?sid=sid-" + new PreferenceStore(getActivity()).getString("USER_SESSION_ID");
		new AsyncTask<Void, Void, Integer>() {
			ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
			JSONObject data;

			@Override
			protected Integer doInBackground(Void... unused) {
				try {
					JSONObject reply = new JSONObject(EntityUtils.toString(new ApiClient().get(url).getEntity(), "utf-8"));
					if (!reply.getBoolean("success")) {
						message = reply.getString("message");
						return 2;
					}
					data = reply.getJSONObject("data");
					for (int i = 0; i < data.getJSONArray("item_list").length(); i++) {
						rows.add(toRow(data.getJSONArray("item_list").getJSONObject(i)));
					}
					return 0;
				} catch (Exception e) {
					return 1;
				}
			}

			@Override
			protected void onPostExecute(Integer code) {
				if (code != 0) {
					toast(code);
					return;
				}
				// Only page 1 clears the list and recomputes maxIdOnRefresh as the largest row id,
				// so ids 12, 57 and 40 give 57. Later pages reuse that bound in their path.
				if (page == 1) {
					items.clear();
					maxIdOnRefresh = 0;
					for (HashMap<String, Object> row : rows) {
						maxIdOnRefresh = Math.max(maxIdOnRefresh, Integer.parseInt((String) row.get("id")));
					}
				}
				items.addAll(rows);
				// pageNumber moves only on success, so a failed next page is requested again on
				// the next pull.
				pageNumber = page;
				hasNextPage = data.optInt("is_next_page");
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
		}.execute();
	}

	/**
	 * Ends the refresh animation for every outcome, then maps the code: 2 shows the server
	 * message, 1 a network failure, 4 no network, and any other code, such as 5 from onRefresh, no
	 * more data.
	 */
	void toast(int code) {
		listView.onRefreshComplete();
		Toast.makeText(getActivity(), code == 2 ? message : getString(code == 1 ? R.string.msgNetworkFailure
				: code == 4 ? R.string.msgNoNetwork : R.string.msgNoMoreData), Toast.LENGTH_LONG).show();
	}
}
