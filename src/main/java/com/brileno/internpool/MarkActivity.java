/*
 * Shows a trainee's subject marks as an expandable list: each group row has a title and an average
 * credit, and each child row has a course name and a mark. Two tabs ask the server for list
 * variant 1 or 0. reloadList builds a fresh adapter over the shared markItems and groupItems lists
 * and shows the loading layout. It starts fetchDataTask only when the network is up, and starts
 * refreshTask every time. fetchMarks runs on a worker thread and hands its parsed rows to the UI
 * thread through refreshHandler. It reports failures to messageHandler as numbered messages.
 * onResume starts the same pair of tasks again while a load is unfinished and needsReload is set.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.util.NetworkHelper;
import com.brileno.internpool.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MarkActivity extends Activity implements View.OnClickListener {
	// 上下文
	Context appContext;

	// 进度条
	RoundProgressBar progressBar;
	// 状态布局
	RelativeLayout loadingLayout, contentLayout;
	// 列表加载为空
	TextView emptyText;
	// 列表加载为空
	ImageView emptyImage;
	// 扩展列表
	ExpandableListView markList;

	// 列表适配器
	SimpleExpandableListAdapter markAdapter;
	// 列表数据
	List<Map<String, Object>> markItems = new ArrayList<Map<String, Object>>();

	// 学分和成绩
	private Button tabOneButton, tabTwoButton;

	// 列表子数据
	private List<List<Map<String, Object>>> groupItems = new ArrayList<List<Map<String, Object>>>();

	// 加载进度
	int loadProgress = 0;
	/**
	 * Every reloadList resets these to 0 and 3. onResume refetches only while loadProgress stays
	 * below 100.
	 */
	int maxRetries = 3;

	// 网络请求类
	private ApiClient httpClient = null;
	// 工具类
	private NetworkHelper networkHelper = null;
	// 需要刷新
	boolean needsReload = false;
	// 请求状态
	String resultStatus = "";
	/**
	 * Holds the localized success text, or the server's "message" after a reported error.
	 * fetchMarks sets it on its worker thread.
	 */
	String resultMessage = "";

	// 存贮
	private PreferenceStore sessionStore;

	/**
	 * Is "1" while the first tab is selected and "0" for the second, matching the last path
	 * segment of the request. onClick compares it so that tapping the tab already shown does not
	 * reload.
	 */
	private String tabMode = "1";

	/*
	 * -----------------------------------------------
	 * 
	 * @Override Methods
	 * 
	 * ------------------------------------------------
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置主视图
		setContentView(R.layout.activity_mark);

		appContext = getApplicationContext();

		PushAgent.getInstance(appContext).onAppStart();

		httpClient = new ApiClient();
		networkHelper = new NetworkHelper();

		// The store holds USER_SESSION_ID, which fetchMarks puts into every request URL as
		// sid-<id>.
		sessionStore = new PreferenceStore(getApplicationContext());

		// 头部操作
		((Button) findViewById(R.id.bt_header_back)).setOnClickListener(this);

		// Both tab buttons route to onClick. Their selected state, not tabMode, decides which list
		// fetchMarks requests.
		tabOneButton = (Button) findViewById(R.id.bt_mark_one_tab);
		tabTwoButton = (Button) findViewById(R.id.bt_mark_tow_tab);
		// 默认选中第一个
		tabOneButton.setSelected(true);
		tabOneButton.setOnClickListener(this);
		tabTwoButton.setOnClickListener(this);

		emptyImage = (ImageView) findViewById(R.id.im_mark_empty_item);

		progressBar = (RoundProgressBar) findViewById(R.id.pb_progress_circular_data);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading_data_status);
		contentLayout = (RelativeLayout) findViewById(R.id.rl_content_activity);
		emptyText = (TextView) findViewById(R.id.tv_empty_data_message);

		// 加载列表
		reloadList();
	}

	/**
	 * Resets the rows and the progress counters, rebinds the list and starts a new load. It runs
	 * from onCreate and on each tab change.
	 */
	private void reloadList() {
		// 清空列表
		groupItems.clear();
		// Clearing markItems matters to fetchMarks as well, because it copies a reply in only
		// while markItems is still empty.
		markItems.clear();
		loadProgress = 0;
		maxRetries = 3;

		markList = (ExpandableListView) findViewById(R.id.lv_mark_list);

		// A new adapter for each load gives that load its own identity. fetchMarks captures it and
		// drops a reply once a later load has replaced it. Groups bind title and average_credit to
		// their two text views, and children bind course_name and mark.
		markAdapter = new SimpleExpandableListAdapter(this, markItems,
				R.layout.item_mark_group_layout, new String[] { "title",
						"average_credit", }, new int[] {
						R.id.tv_mark_group_title,
						R.id.tv_mark_group_average_credit }, groupItems,
				R.layout.item_mark_child_layout, new String[] { "course_name",
						"mark" }, new int[] { R.id.tv_mark_child_name,
						R.id.tv_mark_child_score });

		markList.setAdapter(markAdapter);

		// Only the loading layout is left showing; the list and content are made invisible and
		// both empty-data views are removed from layout.
		loadingLayout.setVisibility(RelativeLayout.VISIBLE);
		markList.setVisibility(ExpandableListView.INVISIBLE);
		contentLayout.setVisibility(RelativeLayout.INVISIBLE);
		emptyText.setVisibility(TextView.GONE);
		emptyImage.setVisibility(ImageView.GONE);

		// 联网状态判断
		if (!networkHelper.isNetworkAvailable(appContext)) {
			// 处理未联网错误
			messageHandler.sendEmptyMessage(4);
		} else {
			new Thread(fetchDataTask).start();
		}

		// refreshTask starts whether or not the network is up, so it also runs after the
		// no-network message 4.
		new Thread(refreshTask).start();
	}

	/*
	 * 处理返回KEY（按键）
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Example: with tabMode "1", a tap on the first tab does nothing. A tap on the second tab
	 * flips the selection, sets "0" and reloads.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_header_back:
			finish();
			break;
		case R.id.bt_mark_one_tab:
			if (!tabMode.equals("1")) {
				// The selection is changed before reloadList because fetchMarks picks its URL from
				// tabOneButton.isSelected().
				tabOneButton.setSelected(true);
				tabTwoButton.setSelected(false);
				tabMode = "1";
				reloadList();
			}
			break;
		case R.id.bt_mark_tow_tab:
			if (!tabMode.equals("0")) {
				tabOneButton.setSelected(false);
				tabTwoButton.setSelected(true);
				tabMode = "0";
				reloadList();
			}
			break;
		}
	}

	/**
	 * ---------------------------------------------------------- 数据
	 * 处理
	 * ------------------------------------------------------------------
	 */
	final boolean fetchMarks() {
		// Returns true only when the server reports success, even if item_list is empty. On a
		// server-reported error it sets resultStatus and resultMessage from "field" and "message"
		// and posts message 2. A bad status, empty body or any exception posts message 1. Both
		// failure paths return false. Rows go to scratch lists first; only a whole reply is moved
		// into the adapter's lists, on the UI thread, and only while the tab's load that asked for
		// it (its adapter) is still shown and holds no rows yet: two loads that both start after
		// the last tab pick ask for the same tab, and only the first reply is kept.
		final SimpleExpandableListAdapter loadAdapter = markAdapter;
		final List<Map<String, Object>> pageMarks = new ArrayList<Map<String, Object>>();
		final List<List<Map<String, Object>>> pageGroups = new ArrayList<List<Map<String, Object>>>();
		String requestUrl;

		// Example: with the second tab selected and a stored session id S, the request path is
		// ipapi/get_trainee_subject_mark_list/0?sid=sid-S.
		if (tabOneButton.isSelected()) {
			requestUrl = String.format("ipapi/get_trainee_subject_mark_list/1?sid=sid-%s",
					sessionStore.getString("USER_SESSION_ID"));
		} else {
			requestUrl = String.format(
					"ipapi/get_trainee_subject_mark_list/0?sid=sid-%s",
					sessionStore.getString("USER_SESSION_ID"));
		}

		try {
			HttpResponse httpResponse = httpClient.get(requestUrl);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取返回数据
				String httpResult = EntityUtils.toString(
						httpResponse.getEntity(), "utf-8");

				if (!httpResult.equals("")) {
					// The cast expects a JSON object at the top level. An array or a bare value
					// throws ClassCastException, which the catch turns into message 1.
					JSONObject httpJsonResult = (JSONObject) new JSONTokener(
							httpResult).nextValue();

					if (httpJsonResult != null && !httpJsonResult.equals("")) {
						// 判断请求状态
						if (httpJsonResult.getBoolean("success")) {
							// 请求成功
							// 处理数据
							JSONObject httpItemResult = httpJsonResult
									.getJSONObject("data");
							// 判断是否获取到数据列表
							if (httpItemResult != null
									&& !httpItemResult.equals("")) {

								JSONArray httpJsonArray = httpItemResult
										.getJSONArray("item_list");
								// Each item_list entry adds one group and then one child list, in
								// the same order, so group i always pairs with child list i as the
								// expandable adapter needs.
								int httpJsonCount = httpJsonArray.length();
								for (int i = 0; i < httpJsonCount; i++) {

									JSONObject httpItemObject = httpJsonArray
											.getJSONObject(i);

									if (httpItemObject != null
											&& !httpItemObject.equals("")) {
										Map<String, Object> group = new HashMap<String, Object>();
										group.put("title",
												httpItemObject
														.getString("title"));
										group.put("average_credit", httpItemObject
												.getString("average_credit"));
										pageMarks.add(group);

										List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();

										JSONArray markItemArray = httpItemObject
												.getJSONArray("subject_mark_item_list");

										int markItemCount = markItemArray
												.length();

										// An entry with an empty subject_mark_item_list still adds
										// an empty child list, which keeps the two lists aligned.
										for (int j = 0; j < markItemCount; j++) {
											JSONObject markItemObject = markItemArray
													.getJSONObject(j);

											if (markItemObject != null
													&& !markItemObject
															.equals("")) {
												Map<String, Object> child = new HashMap<String, Object>();
												child.put("course_name",
														markItemObject
																.getString("course_name"));
												child.put("mark", markItemObject
														.getString("mark"));
												children.add(child);
											}
										}

										pageGroups.add(children);
									}
								}

							}

							resultStatus = "success";
							resultMessage = getString(R.string.text_message_success);
							// The copy runs on the UI thread through refreshHandler, because
							// Android list adapters must have their data changed on the main
							// thread.
							refreshHandler.post(new Runnable() {
								public void run() {
									if (loadAdapter == markAdapter && markItems.isEmpty()) {
										markItems.addAll(pageMarks);
										groupItems.addAll(pageGroups);
										// Message 100 goes out only when rows were actually
										// copied, so a stale or duplicate reply sends nothing.
										refreshHandler.sendEmptyMessage(100);
									}
								}
							});

							return true;
						} else {
							// 记录错误
							resultStatus = httpJsonResult.getString("field");
							resultMessage = httpJsonResult.getString("message");

							// 在页面弹出错误
							messageHandler.sendEmptyMessage(2);
						}
					} else {
						messageHandler.sendEmptyMessage(1);
					}
				} else {
					messageHandler.sendEmptyMessage(1);
				}
			} else {
				messageHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			// Missing keys raise JSONException and also end here. Rows parsed before the error
			// stay in the scratch lists and are dropped.
			messageHandler.sendEmptyMessage(1);

			e.printStackTrace();
		}

		return false;
	}

	/*
	 * ---------------------------------------------------------* 处理器
	 * ----------------------------------------------------
	 */
	// Ui
	Handler messageHandler = new MarkMessageHandler(this);

	/*
	 * ---------------------------------------------------------*
	 * 数据获取操作 ---------------------------------------------------
	 */
	private Runnable fetchDataTask = new MarkFetchTask(this);

	// 刷新处理器
	Handler refreshHandler = new MarkRefreshHandler(this);

	// 刷新任务
	private Runnable refreshTask = new MarkRefreshTask(this);

	/*
	 * -----------------------------------------------
	 * 
	 * @Override Pause Methods
	 * 
	 * ------------------------------------------------
	 */
	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(appContext);

		// Example: a load that has reached loadProgress 100 is never refetched here. A load still
		// below 100 is refetched only when needsReload is true.
		if ((loadProgress < 100) && needsReload) {
			// 联网状态判断
			if (!networkHelper.isNetworkAvailable(appContext)) {
				// 处理未联网错误
				messageHandler.sendEmptyMessage(4);
			} else {
				new Thread(fetchDataTask).start();
			}

			new Thread(refreshTask).start();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(appContext);
	}

}
