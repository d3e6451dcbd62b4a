/*
 * Shows the signed-in user's favorite jobs or favorite companies in a pull-to-refresh list,
 * switched by two tabs, and lets rows be selected for deletion. Each load resets the shared paging
 * state, binds a fresh adapter to the shared items list and starts two threads. One fetches the
 * first page and merges it on the UI thread. The other steps a progress bar and then runs a task
 * that refreshes newer rows or fetches the next page, according to loadType. The fetch helpers
 * fill pageItems and update the paging cursors, the page flag and the status fields. Failures go
 * through toastHandler, which counts them down in failLimit.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.util.NetworkHelper;
import com.brileno.internpool.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FavoriteActivity extends Activity implements OnClickListener,
		OnCheckedChangeListener {

	private Button backButton;
	/**
	 * Its selected state, not currentTab, decides which endpoint every background fetch calls.
	 */
	Button jobTabButton;
	private Button companyTabButton;
	private TextView editButton;
	private Button delButton;
	private Button cancelButton;
	PullToRefreshListView listView;
	RoundProgressBar progressBar;
	RelativeLayout loadingLayout;
	RelativeLayout noInfoLayout;
	TextView failText;
	SimpleAdapter listAdapter;

	Context appContext;
	ApiClient apiClient = null;
	PreferenceStore sps;
	/**
	 * Reloads in onResume happen only while this is true and loadProgress is below 100.
	 */
	boolean isFirst = false;

	/**
	 * Rows shown by the adapter. Each map holds the display keys, "id", and the
	 * "is_edit"/"is_select" flags as "0" or "1" strings. In the code here it is changed only on
	 * the UI thread.
	 */
	ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	/**
	 * Scratch buffer for the last fetched page. Each fetch helper clears it first, and it is
	 * written from background threads.
	 */
	ArrayList<HashMap<String, Object>> pageItems = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set to 100 once the first page has been fetched. networkRunnable fetches only while it is
	 * below 100, and loadJobs/loadCompanies reset it to 0.
	 */
	int loadProgress = 0;

	// remaining failed attempts before loading gives up
	int failLimit = 3;

	private NetworkHelper networkHelper = null;

	/**
	 * Set by the fetch helpers: "success" on success, or the server's "field" value on a rejected
	 * request. returnMessage supplies the toast text for codes 2 and 3.
	 */
	String returnStatus = "";
	String returnMessage = "";
	// "is_next_page" flag of the last page request
	private int hasNextPage = 0;
	/**
	 * Largest row id of the first page; passed as topId when fetching the next page.
	 */
	int lastTopId = 0;
	/**
	 * Largest row id seen in any fetch; passed as bottomId when refreshing for newer rows.
	 */
	private int lastBottomId = 0;
	/**
	 * Rows per request for the first page and for next pages; refreshes ask for 100.
	 */
	int pageSize = 50;
	/**
	 * Page number for the next-page request. The fetch helpers advance it only when the server
	 * reports another page.
	 */
	int pageIndex = 1;

	// 1 = refresh newer items, 2 = load next page
	int loadType = 0;

	/**
	 * Comma-joined ids of the selected rows, rebuilt on each delete click.
	 */
	String itemIds = "";

	/**
	 * 1 = jobs tab, 2 = companies tab. A tab click reloads only when it changes this value.
	 */
	private int currentTab = 1;

	private AdapterView.OnItemClickListener itemListener = new UserJobsOnItemClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_collect);

		appContext = this.getApplicationContext();

		PushAgent.getInstance(appContext).onAppStart();

		apiClient = new ApiClient();
		networkHelper = new NetworkHelper();
		sps = new PreferenceStore(this.getApplicationContext());

		backButton = (Button) this.findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		jobTabButton = (Button) findViewById(R.id.btn_job_tab);
		// The job tab starts selected, matching currentTab 1, so the first load below targets job
		// favorites.
		jobTabButton.setSelected(true);
		companyTabButton = (Button) findViewById(R.id.btn_company_tab);
		jobTabButton.setOnClickListener(this);
		companyTabButton.setOnClickListener(this);
		this.editButton = (TextView) findViewById(R.id.btn_tab_edit);
		this.editButton.setOnClickListener(this);
		this.delButton = (Button) findViewById(R.id.btn_delete);
		this.delButton.setOnClickListener(this);
		this.cancelButton = (Button) findViewById(R.id.btn_cancel);
		this.cancelButton.setOnClickListener(this);
		RelativeLayout mainLayout = (RelativeLayout) this
				.findViewById(R.id.mainLayout);
		// hide the soft keyboard when the layout is touched
		mainLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);
				}
				return false;
			}
		});
		progressBar = (RoundProgressBar) this.findViewById(R.id.loadProgress);
		loadingLayout = (RelativeLayout) this.findViewById(R.id.loadingLayout);
		noInfoLayout = (RelativeLayout) findViewById(R.id.noInfoLayout);
		failText = (TextView) this.findViewById(R.id.failText);
		listView = (PullToRefreshListView) this.findViewById(R.id.listView);
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Mode.BOTH: a pull at the top refreshes (loadType 1); a pull at the end, with the
				// list scrolled away from its top, loads the next page (loadType 2).
				loadType = refreshView.getRefreshableView().getFirstVisiblePosition() > 0 ? 2 : 1;

				// networkRunnable fetches only while no first page has loaded. After that, a pull
				// is served only by the task that loadRunnable starts.
				if (!networkHelper.isNetworkAvailable(appContext)) {
					toastHandler.sendEmptyMessage(4);
				} else {
					new Thread(networkRunnable).start();
				}

				new Thread(loadRunnable).start();
			}
		});
		listView.setOnItemClickListener(itemListener);

		// Initial load for the default job tab.
		loadJobs();
	}

	/**
	 * Resets the list and paging state for the job tab and starts both load threads. Clearing
	 * items before the new adapter is bound empties the list at once, and the loading layout stays
	 * until resultHandler or loadHandler reveals the list. With loadType 0 the task fetches
	 * nothing, so the first page comes only from networkRunnable.
	 */
	private void loadJobs() {
		items.clear();
		loadProgress = 0;
		failLimit = 3;
		loadType = 0;
		this.loadingLayout.setVisibility(View.VISIBLE);
		this.listView.setVisibility(View.INVISIBLE);
		this.noInfoLayout.setVisibility(View.INVISIBLE);
		this.failText.setVisibility(View.GONE);

		// Maps the named row keys, in order, onto the row's view ids. auth_com holds a drawable
		// resource id for the image view.
		listAdapter = new FavoriteJobAdapter(appContext, items,
				R.layout.jobfavoritelistitem, new String[] { "title",
						"job_address", "company_name", "scope", "auth_com",
						"add_time_format" }, new int[] { R.id.f_txt_title,
						R.id.f_txt_address, R.id.f_txt_com_name,
						R.id.f_txt_com_scope, R.id.f_img_com_authCom,
						R.id.f_txt_update_time }, this);
		listView.setAdapter(listAdapter);

		// With no network a toast is shown, but loadRunnable still runs, so the progress steps and
		// the adapter notify still happen.
		if (!networkHelper.isNetworkAvailable(appContext)) {
			toastHandler.sendEmptyMessage(4);
		} else {
			new Thread(networkRunnable).start();
		}

		new Thread(loadRunnable).start();
	}

	/**
	 * Same reset and start sequence as loadJobs, for the company tab and its row layout. The
	 * company rows reuse the job row view ids, with job_count, com_address and resume_browse_per
	 * in place of the job fields.
	 */
	private void loadCompanies() {
		items.clear();
		loadProgress = 0;
		failLimit = 3;
		loadType = 0;
		loadingLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		noInfoLayout.setVisibility(View.INVISIBLE);
		failText.setVisibility(View.GONE);

		listAdapter = new FavoriteCompanyAdapter(appContext, items,
				R.layout.companyfavoritelistitem, new String[] { "job_count",
						"com_address", "company_name", "scope", "auth_com",
						"resume_browse_per" }, new int[] { R.id.f_txt_title,
						R.id.f_txt_address, R.id.f_txt_com_name,
						R.id.f_txt_com_scope, R.id.f_img_com_authCom,
						R.id.f_txt_update_time }, this);
		listView.setAdapter(listAdapter);

		if (!networkHelper.isNetworkAvailable(appContext)) {
			toastHandler.sendEmptyMessage(4);
		} else {
			new Thread(networkRunnable).start();
		}

		new Thread(loadRunnable).start();
	}

	// fetches a page of favorite jobs into pageItems
	final boolean fetchJobFavorites(int topId, int bottomId, int count, int pnum,
			boolean isIniLoad, int ctype) {
		// Runs on a background thread. It returns true only when the server answers 200 with
		// "success" true. Every other path posts a toast code and returns false: code 1 for a
		// transport failure or empty or malformed data, code 2 for a server rejection. An initial
		// load ignores the given cursors and page and restarts at 0/0, page 1.
		if (isIniLoad) {
			this.lastTopId = 0;
			this.lastBottomId = 0;
			this.pageIndex = 1;
			topId = 0;
			bottomId = 0;
			pnum = 1;
		}

		boolean blnResult = false;
		pageItems.clear();

		int pageCount = 0;

		// The request path is topId/bottomId/count/page, with the stored session id as the sid
		// value. For example, a next-page call with lastTopId 90 and pageIndex 2 asks for
		// .../90/0/50/2.
		String requestUrl = "ipapi/get_job_favorite_list/" + topId + "/"
				+ bottomId + "/" + count + "/" + pnum + "?sid=sid-"
				+ sps.getString("USER_SESSION_ID");
		HttpResponse res = null;
		try {
			res = apiClient.get(requestUrl);
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String retJson = EntityUtils.toString(res.getEntity(), "utf-8");
				if (retJson.equals("")) {
					toastHandler.sendEmptyMessage(1);
					return blnResult;
				} else {

					// A body that parses to anything but a JSON object fails the cast and lands in
					// the catch, giving toast code 1. A missing "success", "data" or item key
					// throws and ends the same way.
					JSONObject jo = (JSONObject) new JSONTokener(retJson)
							.nextValue();

					if (jo == null || jo.equals("")) {
						toastHandler.sendEmptyMessage(1);
						return blnResult;
					}

					if (jo.getBoolean("success")) {
						JSONObject data = jo.getJSONObject("data");

						if (data == null || data.equals("")) {

						} else {
							JSONArray jsonItemList = data
									.getJSONArray("item_list");

							// Refreshes (ctype 1) leave hasNextPage as it was, so they don't
							// change whether next-page loading is allowed.
							if (ctype != 1) {
								hasNextPage = data.getInt("is_next_page");
							}


							pageCount = jsonItemList.length();

							for (int i = 0; i < pageCount; i++) {
								JSONObject jsonItem = jsonItemList
										.getJSONObject(i);

								if (jsonItem == null || jsonItem.equals("")) {

								} else {
									HashMap<String, Object> map = new HashMap<String, Object>();

									map.put("id", jsonItem.getString("id"));
									map.put("title",
											jsonItem.getString("title"));
									map.put("job_id",
											jsonItem.getString("job_id"));

									JSONArray jsonAddressList = jsonItem
											.getJSONArray("address_list");
									int jsonAddressCount = jsonAddressList.length();
									String strAddress = "";
									// Joins at most the first two addresses, with no separator:
									// ["A","B","C"] gives "AB".
									for (int j = 0; j < jsonAddressCount; j++) {
										if (j < 2) {
											strAddress = strAddress
													+ jsonAddressList.get(j);
										}
									}
									map.put("job_address", strAddress);
									map.put("company_name",
											jsonItem.getString("company_name"));
									// A fixed text prefix goes before the scope value.
									map.put("scope",
											"规模"
													+ jsonItem
															.getString("scope"));
									// Stores a drawable id for the adapter's auth image. Any value
									// other than 1 gets the unverified image.
									if (jsonItem.getInt("auth_com") == 1) {
										map.put("auth_com",
												R.drawable.company_v_auth_ok);
									} else {
										map.put("auth_com",
												R.drawable.company_v_auth_null);
									}
									map.put("credit",
											jsonItem.getDouble("credit"));
									map.put("path_thumb",
											jsonItem.getString("path_thumb"));
									map.put("add_time_format", jsonItem
											.getString("add_time_format"));
									// New rows start outside edit mode and unselected.
									map.put("is_edit", "0");
									map.put("is_select", "0");
									pageItems.add(map);

									// Only the first page sets lastTopId. lastBottomId takes the
									// largest id from every fetch, so refreshes move it forward.
									// For example, first-page ids 90, 88 and 87 give lastTopId 90
									// and lastBottomId 90.
									if (isIniLoad) {
										this.lastTopId = Math.max(lastTopId,
												jsonItem.getInt("id"));
									}
									lastBottomId = Math.max(lastBottomId,
											jsonItem.getInt("id"));
								}
							}
						}

						this.returnStatus = "success";
						this.returnMessage = this.getString(R.string.str_returnmsg_success);
						// Uses the flag from this fetch or an earlier one. A first page with
						// is_next_page 1 and pnum 1 sets pageIndex to 2; a last page leaves it
						// unchanged.
						if (this.hasNextPage == 1) {
							this.pageIndex = pnum + 1;
						}
						return true;
					} else {
						// A rejected request records the server's field and message. Toast code 2
						// then shows that message and counts one failure.
						this.returnStatus = jo.getString("field");
						this.returnMessage = jo.getString("message");

						toastHandler.sendEmptyMessage(2);
					}
				}
			} else {
				toastHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			toastHandler.sendEmptyMessage(1);
			e.printStackTrace();
		}

		return blnResult;
	}

	// fetches a page of favorite companies into pageItems
	final boolean fetchCompanyFavorites(int topId, int bottomId, int count, int pnum,
			boolean isIniLoad, int ctype) {

		// Same request, parsing, cursor and status rules as fetchJobFavorites, against the company
		// favorite list. Rows carry company fields instead of job fields and keep com_address
		// exactly as sent.
		if (isIniLoad) {
			this.lastTopId = 0;
			this.lastBottomId = 0;
			this.pageIndex = 1;
			topId = 0;
			bottomId = 0;
			pnum = 1;
		}

		boolean blnResult = false;
		pageItems.clear();

		int pageCount = 0;

		String requestUrl = "ipapi/get_company_favorite_list/" + topId + "/"
				+ bottomId + "/" + count + "/" + pnum + "?sid=sid-"
				+ sps.getString("USER_SESSION_ID");
		HttpResponse res = null;
		try {
			res = apiClient.get(requestUrl);
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String retJson = EntityUtils.toString(res.getEntity(), "utf-8");
				if (retJson.equals("")) {
					toastHandler.sendEmptyMessage(1);
					return blnResult;
				} else {

					JSONObject jo = (JSONObject) new JSONTokener(retJson)
							.nextValue();

					if (jo == null || jo.equals("")) {
						toastHandler.sendEmptyMessage(1);
						return blnResult;
					}

					if (jo.getBoolean("success")) {
						JSONObject data = jo.getJSONObject("data");

						if (data == null || data.equals("")) {

						} else {
							JSONArray jsonItemList = data
									.getJSONArray("item_list");


							if (ctype != 1) {
								hasNextPage = data.getInt("is_next_page");
							}


							pageCount = jsonItemList.length();

							for (int i = 0; i < pageCount; i++) {
								JSONObject jsonItem = jsonItemList
										.getJSONObject(i);

								if (jsonItem == null || jsonItem.equals("")) {

								} else {
									HashMap<String, Object> map = new HashMap<String, Object>();

									map.put("id", jsonItem.getString("id"));
									map.put("user_company_info_id",
											jsonItem.getString("user_company_info_id"));
									map.put("company_name",
											jsonItem.getString("company_name"));

									map.put("com_address",
											jsonItem.getString("com_address"));
									map.put("scope",
											"规模"
													+ jsonItem
															.getString("scope"));
									if (jsonItem.getInt("auth_com") == 1) {
										map.put("auth_com",
												R.drawable.company_v_auth_ok);
									} else {
										map.put("auth_com",
												R.drawable.company_v_auth_null);
									}
									map.put("credit",
											jsonItem.getDouble("credit"));
									map.put("job_count",
											jsonItem.getString("job_count"));
									map.put("path_thumb",
											jsonItem.getString("path_thumb"));
									map.put("resume_browse_per", jsonItem
											.getString("resume_browse_per"));
									map.put("is_edit", "0");
									map.put("is_select", "0");
									pageItems.add(map);

									if (isIniLoad) {
										this.lastTopId = Math.max(lastTopId,
												jsonItem.getInt("id"));
									}
									lastBottomId = Math.max(lastBottomId,
											jsonItem.getInt("id"));
								}
							}
						}

						this.returnStatus = "success";
						this.returnMessage = this.getString(R.string.str_returnmsg_success);
						if (this.hasNextPage == 1) {
							this.pageIndex = pnum + 1;
						}
						return true;
					} else {
						this.returnStatus = jo.getString("field");
						this.returnMessage = jo.getString("message");

						toastHandler.sendEmptyMessage(2);
					}
				}
			} else {
				toastHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			toastHandler.sendEmptyMessage(1);
			e.printStackTrace();
		}

		return blnResult;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen, and the tab buttons reload only when the tab changes. The edit,
		// cancel and delete buttons drive the is_edit/is_select flags on items.
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_job_tab:
			if (currentTab != 1) {
				// Selection is set before loading because the background threads pick the endpoint
				// from jobTabButton.isSelected().
				jobTabButton.setSelected(true);
				companyTabButton.setSelected(false);
				this.loadJobs();
				currentTab = 1;
			}
			break;
		case R.id.btn_company_tab:
			if (currentTab != 2) {
				jobTabButton.setSelected(false);
				companyTabButton.setSelected(true);
				this.loadCompanies();
				currentTab = 2;
			}
			break;
		case R.id.btn_tab_edit:
			// Toggles the mainLayout view. Hiding it clears the edit and selection flags on every
			// row; showing it sets is_edit to "1" and keeps the selections. notifyDataSetChanged
			// then makes the list rebind its rows in the new mode.
			RelativeLayout viewparent = (RelativeLayout) findViewById(R.id.mainLayout);
			if (viewparent.getVisibility() == View.VISIBLE) {
				viewparent.setVisibility(View.GONE);

				if (items.size() > 0) {
					for (int i = 0, ii = items.size(); i < ii; i++) {
						HashMap<String, Object> map = items.get(i);
						map.put("is_edit", "0");
						map.put("is_select", "0");
						items.set(i, map);
					}

					listAdapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				}
			} else {
				viewparent.setVisibility(View.VISIBLE);

				if (items.size() > 0) {
					for (int i = 0, ii = items.size(); i < ii; i++) {
						HashMap<String, Object> map = items.get(i);
						map.put("is_edit", "1");
						items.set(i, map);
					}

					listAdapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				}
			}
			break;
		case R.id.btn_cancel:
			// Cancel leaves edit mode the same way as the hide branch of the edit toggle.
			viewparent = (RelativeLayout) findViewById(R.id.mainLayout);
			viewparent.setVisibility(View.GONE);

			if (items.size() > 0) {
				for (int i = 0, ii = items.size(); i < ii; i++) {
					HashMap<String, Object> map = items.get(i);
					map.put("is_edit", "0");
					map.put("is_select", "0");
					items.set(i, map);
				}

				listAdapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
			break;
		case R.id.btn_delete:
			// Builds a comma-separated list of selected row ids and drops the trailing comma: rows
			// "12" and "15" selected give "12,15".
			this.itemIds = "";
			if (items.size() > 0) {
				for (int i = 0, ii = items.size(); i < ii; i++) {
					if (items.get(i).get("is_select").equals("1")) {
						itemIds += items.get(i).get("id") + ",";
					}
				}

				if (!itemIds.equals("")) {
					this.itemIds = this.itemIds.substring(0,
							this.itemIds.length() - 1);
				}
			}
			// With nothing selected, a toast is shown and the click stops before the dialog.
			if (this.itemIds.equals("")) {
				Toast.makeText(appContext, this.getString(R.string.msgErrorUp),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The deletion thread starts only from the positive button. The negative button does
			// nothing beyond closing the dialog.
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.sysAlert))
					.setMessage("您确定要删除选定的收藏信息吗？")
					.setPositiveButton(2131230909, new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new Thread(deleteRunnable).start();
						}
					}).setNegativeButton(2131230910, new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Marks the row whose "id" string equals the checkbox tag as selected or not. Because
		// String.equals is used, the tag must be a String with the same text. Only items is
		// updated; the adapter is not notified.
		if (items.size() > 0) {
			for (int i = 0, ii = items.size(); i < ii; i++) {
				if (items.get(i).get("id").equals(buttonView.getTag())) {
					if (isChecked) {
						HashMap<String, Object> map = items.get(i);
						map.put("is_select", "1");
						items.set(i, map);
					} else {
						HashMap<String, Object> map = items.get(i);
						map.put("is_select", "0");
						items.set(i, map);
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(appContext);

		if (loadProgress < 100 && this.isFirst) {
			if (!networkHelper.isNetworkAvailable(appContext)) {
				toastHandler.sendEmptyMessage(4);
			} else {
				new Thread(networkRunnable).start();
			}

			new Thread(loadRunnable).start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(appContext);
	}

	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Receives steps 0 to 9 from loadRunnable. The loading layout is swapped for the list
			// only if the bar reaches its maximum.
			progressBar.setProgress(msg.what);
			if (progressBar.getProgress() == progressBar.getMax()) {
				loadingLayout.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	};

	private Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			int startstep = 0;
			int endstep = 10;

			for (int i = startstep; i < endstep; i++) {
				loadHandler.sendEmptyMessage(i);
			}
			// The task starts after the progress messages are queued. What it fetches depends on
			// loadType at the moment its background work runs.
			new FavoriteLoadTask().execute();
		}
	};

	private Runnable networkRunnable = new Runnable() {
		@Override
		public void run() {
			// the first page, until one has loaded (loadProgress 100), merged on the UI thread
			if (loadProgress < 100) {
				if (jobTabButton.isSelected() ? fetchJobFavorites(0, 0, pageSize, 1, true, 0)
						: fetchCompanyFavorites(0, 0, pageSize, 1, true, 0)) {
					loadProgress = 100;
					// Copies pageItems on this thread, so the UI-thread merge is not affected when
					// a later fetch clears the shared buffer.
					final ArrayList<HashMap<String, Object>> page = new ArrayList<HashMap<String, Object>>(pageItems);
					resultHandler.post(new Runnable() {
						@Override
						public void run() {
							items.addAll(page);
							// Calls handleMessage directly inside the posted runnable, so the
							// adapter is notified and the list shown right after the rows are
							// added.
							resultHandler.handleMessage(resultHandler.obtainMessage(1));
						}
					});
				}
			}
		}
	};

	Runnable deleteRunnable = new FavoriteDeleteRunnable(this);


	/**
	 * Created while the activity is constructed, so its messages are handled on the UI thread.
	 * Codes 1 (network or parse failure) and 2 (server rejection) both count against failLimit.
	 * Code 3 shows returnMessage, 4 means no network and 5 means no more data.
	 */
	Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String toastMsg = "";
			int timerLong = 0;
			switch (msg.what) {
			case 1:
				toastMsg = appContext.getString(R.string.msgNetworkFailure);
				timerLong = Toast.LENGTH_LONG;
				failLimit--;
				break;
			case 2:
				toastMsg = returnMessage;
				timerLong = Toast.LENGTH_LONG;
				failLimit--;
				break;
			case 3:
				toastMsg = returnMessage;
				timerLong = Toast.LENGTH_LONG;
				break;
			case 4:
				toastMsg = appContext.getString(R.string.msgNoNetwork);
				timerLong = Toast.LENGTH_LONG;
				break;
			case 5:
				toastMsg = appContext.getString(R.string.msgNoMoreData);
				timerLong = Toast.LENGTH_LONG;
				break;
			default:
				break;
			}
			Toast.makeText(appContext, toastMsg, timerLong).show();

			// After three counted failures since the last load, it stops the refresh, disables
			// pulling and replaces every panel with the failure text.
			if (failLimit <= 0) {
				listView.onRefreshComplete();
				listView.setMode(Mode.DISABLED);
				failText.setText(appContext.getString(R.string.msgLoadFailed));
				loadingLayout.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.INVISIBLE);
				noInfoLayout.setVisibility(View.INVISIBLE);
				failText.setVisibility(View.VISIBLE);
			}
		}
	};

	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 comes from networkRunnable after the first page is merged. It shows
				// the list and, if there are rows, adds a footer view with a repeating spin
				// animation.
				listAdapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				loadingLayout.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
				noInfoLayout.setVisibility(View.INVISIBLE);
				failText.setVisibility(View.GONE);
				if (!listAdapter.isEmpty()) {
					View loadMoreView = listView.getRefreshableView();
					if (loadMoreView instanceof ListView) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View moreView = inflater.inflate(R.layout.listitem,
								null);
						RelativeLayout moreLayout = (RelativeLayout) moreView
								.findViewById(R.id.listitem);
						RotateAnimation refreshingAnimation;
						// Spins 0 to 360 degrees around the horizontal centre of the view and a
						// point 20 pixels below its top, once per second.
						refreshingAnimation = new RotateAnimation(0, 360,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.ABSOLUTE, 20f);
						refreshingAnimation
								.setInterpolator(new LinearInterpolator());
						refreshingAnimation.setDuration(1000);
						refreshingAnimation.setRepeatCount(999999999);
						refreshingAnimation.setFillAfter(true);
						((ListView) loadMoreView).addFooterView(moreLayout);
						moreLayout.startAnimation(refreshingAnimation);
					}
				}
			default:
				break;
			}
		}
	};

	/**
	 * Runs the refresh or next-page fetch off the UI thread and merges the result on it. loadType
	 * 1 prepends newer rows and loadType 2 appends the next page. loadType 0 fetches and merges
	 * nothing but still notifies the adapter and ends the refresh animation.
	 */
	class FavoriteLoadTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			return fetchPage(params);
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			showPage(result);
		}

		protected ArrayList<HashMap<String, Object>> fetchPage(Void... params) {
			try {
				// Next-page requests continue from lastTopId at pageIndex with pageSize rows. When
				// the last fetch reported no further page, only the no-more-data toast is shown.
				if (loadType == 2) {
					if (hasNextPage == 1) {
						if (jobTabButton.isSelected()) {
							fetchJobFavorites(lastTopId, 0, pageSize, pageIndex, false, 2);
						} else {
							fetchCompanyFavorites(lastTopId, 0, pageSize, pageIndex, false, 2);
						}
					} else {
						toastHandler.sendEmptyMessage(5);
					}
				} else if (loadType == 1) {
					if (jobTabButton.isSelected()) {
						// A refresh asks for up to 100 rows past lastBottomId, always on page 1,
						// and leaves hasNextPage alone (ctype 1).
						fetchJobFavorites(0, lastBottomId, 100, 1, false, 1);
					} else {
						fetchCompanyFavorites(0, lastBottomId, 100, 1, false, 1);
					}
				}
			} catch (Exception e) {

			}
			// Returns a copy of pageItems, so a load that starts before showPage runs can't
			// clear or refill the rows this one fetched.
			return new ArrayList<HashMap<String, Object>>(pageItems);
		}

		protected void showPage(ArrayList<HashMap<String, Object>> aryItems) {
			if (loadType == 2) {
				if (aryItems != null && aryItems.size() > 0) {
					// pageItems is cleared only when rows were merged.
					items.addAll(items.size(), aryItems);
					pageItems.clear();
				}
			} else if (loadType == 1) {
				if (aryItems != null && aryItems.size() > 0) {
					items.addAll(0, aryItems);
					pageItems.clear();
				}
			}

			listAdapter.notifyDataSetChanged();
			listView.onRefreshComplete();

			super.onPostExecute(aryItems);
		}
	}

}
