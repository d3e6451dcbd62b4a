/*
 * Lists a trainee's practice records on the first tab and evaluate records on the second, in one
 * ListView with fixed header and footer views. Both tabs use practiceItems as adapter data and
 * fetchDataTask as the loader. reloadList installs a PracticeListAdapter and reloadAlternateList
 * installs an EvaluateListAdapter, both with the same key and view-id arrays. fetchPracticeList
 * and fetchEvaluateList build rows into fetchedItems under matching keys and report failures to
 * messageHandler as numbered messages. Row buttons carry their row id as the view tag. onClick
 * finds the row by that id to toggle its open or edit flag, ask before deleting it, or open it for
 * editing.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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

public class PracticeActivity extends Activity implements View.OnClickListener {
	// 上下文
	Context appContext;

	// 进度条
	RoundProgressBar progressBar;

	// 加载进度
	int loadProgress = 0;
	/**
	 * Reset to 3 on each reload, together with loadProgress going back to 0.
	 */
	int maxRetries = 3;

	// 存贮
	PreferenceStore sessionStore;

	// 网络请求类
	ApiClient httpClient = null;

	// 工具类
	private NetworkHelper networkHelper = null;

	// 头部
	private View headerView;

	// 底部
	private View footerView;

	// 加载状态布局
	RelativeLayout loadingLayout;

	// 请求状态
	String resultStatus = "";
	/**
	 * Holds the localized success text, or the server's "message" after a reported error, as set
	 * by the fetch methods.
	 */
	String resultMessage = "";

	// Tab按钮
	Button tabOneButton;
	private Button tabTwoButton;

	// 默认为第一个tab
	private int tabMode = 1;

	// 列表适配器
	SimpleAdapter listAdapter;
	// 列表数据集合
	ArrayList<HashMap<String, Object>> practiceItems = new ArrayList<HashMap<String, Object>>();
	/**
	 * Worker-side result list. Each fetch method clears it and then appends its parsed rows. It is
	 * kept apart from practiceItems, the list the adapter shows.
	 */
	ArrayList<HashMap<String, Object>> fetchedItems = new ArrayList<HashMap<String, Object>>();

	// 实践列表
	ListView practiceList;

	// 是否需要刷新列表
	boolean needsReload = false;

	/**
	 * Id of the row whose delete button was tapped last. The dialog listeners are built with this
	 * activity rather than the id, so the id is kept here.
	 */
	String pendingDeleteId = "";

	// 列表项点击监听
	private AdapterView.OnItemClickListener itemClickListener = new PracticeItemClickListener(this);

	/**
	 * -----------------------------------------------------------------
	 * Override Methods ------------------------------------------------
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置主视图
		setContentView(R.layout.activity_practice);

		// 初始化部分类或参数
		appContext = getApplicationContext();

		PushAgent.getInstance(appContext).onAppStart();

		httpClient = new ApiClient();
		networkHelper = new NetworkHelper();

		sessionStore = new PreferenceStore(getApplicationContext());

		// 头部操作
		((Button) findViewById(R.id.bt_header_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.bt_header_add)).setOnClickListener(this);

		tabOneButton = (Button) findViewById(R.id.bt_practice_tab_one);
		tabTwoButton = (Button) findViewById(R.id.bt_practice_tab_tow);
		// 默认选中第一个
		tabOneButton.setSelected(true);
		tabOneButton.setOnClickListener(this);
		tabTwoButton.setOnClickListener(this);

		progressBar = (RoundProgressBar) findViewById(R.id.pb_progress_circular_data);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading_data_status);
		practiceList = (ListView) findViewById(R.id.lv_practice_list);
		// Because a header view is added, ListView click positions count the header too, so they
		// run one ahead of practiceItems indexes.
		practiceList.setOnItemClickListener(itemClickListener);

		// 加载头尾视图
		headerView = getLayoutInflater().inflate(R.layout.view_practice_header,
				null);
		footerView = getLayoutInflater().inflate(R.layout.view_practice_footer,
				null);

		// 加载头尾
		practiceList.addHeaderView(headerView);
		// The header and footer are added before any setAdapter call, which ListView requires on
		// older platform releases.
		practiceList.addFooterView(footerView);

		// 加载列表
		reloadList();

	}

	// 加载列表
	private void reloadList() {
		// 清空列表
		practiceItems.clear();
		// practiceItems is cleared before the new adapter wraps it, so the list starts empty for
		// this load.
		loadProgress = 0;
		maxRetries = 3;

		// 显示加载状态
		loadingLayout.setVisibility(RelativeLayout.VISIBLE);
		practiceList.setVisibility(ListView.INVISIBLE);

		// Rows bind company_name, job_name, the display drawable id, content and time_start_end.
		// The last argument passes this activity, whose onClick has cases for the row buttons.
		listAdapter = new PracticeListAdapter(appContext, practiceItems,
				R.layout.item_practice_layout, new String[] { "company_name",
						"job_name", "display", "content", "time_start_end" },
				new int[] { R.id.tv_practice_item_title,
						R.id.tv_practice_item_job, R.id.im_practice_item_real,
						R.id.tv_practice_item_requirement,
						R.id.tv_practice_item_time }, this);

		practiceList.setAdapter(listAdapter);

		// 联网状态判断
		if (!networkHelper.isNetworkAvailable(appContext)) {
			// 处理未联网错误
			messageHandler.sendEmptyMessage(4);
		} else {
			new Thread(fetchDataTask).start();
		}

		// refreshTask starts whether or not the network is up, so it also follows the no-network
		// message 4.
		new Thread(refreshTask).start();
	}

	// 重载list
	private void reloadAlternateList() {
		// 清空列表
		practiceItems.clear();
		loadProgress = 0;
		maxRetries = 3;

		loadingLayout.setVisibility(RelativeLayout.VISIBLE);
		practiceList.setVisibility(ListView.INVISIBLE);

		listAdapter = new EvaluateListAdapter(appContext, practiceItems,
				R.layout.item_evaluate_layout, new String[] { "company_name",
						"job_name", "display", "content", "time_start_end" },
				new int[] { R.id.tv_practice_item_title,
						R.id.tv_practice_item_job, R.id.im_practice_item_real,
						R.id.tv_practice_item_requirement,
						R.id.tv_practice_item_time }, this);

		practiceList.setAdapter(listAdapter);

		// 联网状态判断
		if (!networkHelper.isNetworkAvailable(appContext)) {
			// 处理未联网错误
			messageHandler.sendEmptyMessage(4);
		} else {
			new Thread(fetchDataTask).start();
		}

		new Thread(refreshTask).start();
	}

	/*
	 * 处理返回KEY（按键）
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	// 点击监听
	@Override
	public void onClick(View v) {
		// 选择Id
		switch (v.getId()) {
		// 选择添加按钮
		case R.id.bt_header_add:
			// Opens AddPracticeActivity with no extras, which is the add case. The edit case below
			// passes the row's fields.
			Intent addPractice = new Intent(appContext,
					AddPracticeActivity.class);
			startActivity(addPractice);
			break;
		case R.id.bt_header_back:
			finish();
			break;

		// Example: with tabMode 1, tapping tab one does nothing. From tab two, the selection
		// flips, the practice list reloads and tabMode becomes 1 afterwards.
		case R.id.bt_practice_tab_one:
			if (tabMode != 1) {
				tabOneButton.setSelected(true);
				tabTwoButton.setSelected(false);

				reloadList();

				tabMode = 1;
			}
			break;

		case R.id.bt_practice_tab_tow:
			if (tabMode != 2) {
				tabOneButton.setSelected(false);
				tabTwoButton.setSelected(true);

				reloadAlternateList();

				tabMode = 2;
			}
			break;

		// 展开和折叠
		case R.id.bt_practice_item_close: {
			// Example: a row whose id equals the tapped button's tag and whose is_open is "0"
			// becomes "1", then notifyDataSetChanged redraws the list. The loop stops at the first
			// matching id. An empty list skips both the search and the redraw.
			if (practiceItems.size() > 0) {
				int pCount = practiceItems.size();

				for (int i = 0; i < pCount; i++) {
					if (practiceItems.get(i).get("id")
							.equals(v.getTag().toString())) {

						if (practiceItems.get(i).get("is_open").equals("1")) {
							HashMap<String, Object> item = practiceItems.get(i);
							item.put("is_open", "0");

							practiceItems.set(i, item);
						} else {
							HashMap<String, Object> item = practiceItems.get(i);
							item.put("is_open", "1");

							practiceItems.set(i, item);
						}
						break;
					}
				}

				listAdapter.notifyDataSetChanged();
			}

			break;
		}

		// 编辑状态切换
		case R.id.bt_practice_item_edit: {
			// Toggles is_edit between "1" and "0" by the same id search, stopping at the first
			// match.
			if (practiceItems.size() > 0) {
				int pCount = practiceItems.size();

				for (int i = 0; i < pCount; i++) {
					if (practiceItems.get(i).get("id")
							.equals(v.getTag().toString())) {

						if (practiceItems.get(i).get("is_edit").equals("1")) {
							HashMap<String, Object> item = practiceItems.get(i);
							item.put("is_edit", "0");

							practiceItems.set(i, item);
						} else {
							HashMap<String, Object> item = practiceItems.get(i);
							item.put("is_edit", "1");

							practiceItems.set(i, item);
						}
						break;
					}
				}

				listAdapter.notifyDataSetChanged();
			}

			break;
		}

		// 删除按钮
		case R.id.bt_practice_item_delete:
			// 重置全局删除变量
			pendingDeleteId = v.getTag().toString();

			// Both dialog listeners get this activity and can read pendingDeleteId. Nothing is
			// removed from practiceItems in this method.
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.text_deactivate_title))
					.setMessage("您确定要删除此信息吗？")
					.setPositiveButton(R.string.text_confirm_deactivate,
							new PracticeDeleteConfirmListener(this))
					.setNegativeButton(R.string.text_cancel_deactivate,
							new PracticeDeleteCancelListener(this)).show();
			break;

		// 关闭编辑状态
		case R.id.bt_practice_item_save: {
			// Only ever sets is_edit to "0". Unlike the edit toggle, it never turns edit mode on.
			if (practiceItems.size() > 0) {
				int pCount = practiceItems.size();

				for (int i = 0; i < pCount; i++) {
					if (practiceItems.get(i).get("id")
							.equals(v.getTag().toString())) {
						HashMap<String, Object> item = practiceItems.get(i);
						item.put("is_edit", "0");

						practiceItems.set(i, item);
						break;
					}
				}

				listAdapter.notifyDataSetChanged();

			}
			break;
		}

		// 编辑数据
		case R.id.bt_practice_item_edit_data: {
			// The row found by tag supplies the extras below. On the evaluate tab its start_time
			// and end_time keys hold offer_time and leave_time.
			HashMap<String, Object> evaluateItem = null;
			if (practiceItems.size() > 0) {
				int pCount = practiceItems.size();

				for (int i = 0; i < pCount; i++) {
					if (practiceItems.get(i).get("id")
							.equals(v.getTag().toString())) {
						evaluateItem = practiceItems.get(i);
						break;
					}
				}

				listAdapter.notifyDataSetChanged();

			}

			// AddPracticeActivity is reused for editing. It receives id, path_thumb, company_name,
			// job_name, start_time, end_time and content as string extras.
			Intent evaluateIntent = new Intent(appContext,
					AddPracticeActivity.class);
			evaluateIntent.putExtra("id", evaluateItem.get("id").toString());
			evaluateIntent.putExtra("path_thumb", evaluateItem
					.get("path_thumb").toString());

			evaluateIntent.putExtra("company_name", evaluateItem
					.get("company_name").toString());
			evaluateIntent.putExtra("job_name", evaluateItem.get("job_name").toString());

			evaluateIntent.putExtra("start_time", evaluateItem.get("start_time").toString());
			evaluateIntent.putExtra("end_time", evaluateItem.get("end_time").toString());

			evaluateIntent.putExtra("content", evaluateItem.get("content").toString());

			startActivity(evaluateIntent);

			break;
		}

		default:
			break;
		}

	}

	/**
	 * ---------------------------------------------------------- 数据
	 * 处理 ------------------------------------------------------------------
	 */
	final boolean fetchPracticeList() {
		// Runs on a worker thread, and clearing first means each call leaves only its own rows. It
		// returns true on server success even when item_list is empty. Each failure path sends
		// exactly one message and returns false.
		fetchedItems.clear();

		String requestUrl = String.format(
				"ipapi/get_trainee_practice_list?sid=sid-%s",
				sessionStore.getString("USER_SESSION_ID"));

		try {
			HttpResponse httpResponse = httpClient.get(requestUrl);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取返回数据
				String httpResult = EntityUtils.toString(
						httpResponse.getEntity(), "utf-8");

				if (!httpResult.equals("")) {
					// JSONObject数据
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

								int httpJsonCount = httpJsonArray.length();

								for (int i = 0; i < httpJsonCount; i++) {

									JSONObject httpItemObject = httpJsonArray
											.getJSONObject(i);

									if (httpItemObject != null
											&& !httpItemObject.equals("")) {
										HashMap<String, Object> item = new HashMap<String, Object>();
										item.put("id", httpItemObject
												.getString("id"));
										item.put("company_name", httpItemObject
												.getString("company_name"));
										item.put("job_name", httpItemObject
												.getString("job_name"));
										item.put("start_time", httpItemObject
												.getString("start_time"));
										item.put("end_time", httpItemObject
												.getString("end_time"));
										// Example: start_time "A" and end_time "B" give
										// time_start_end "A 至 B".
										item.put("time_start_end",
												httpItemObject
														.getString("start_time")
														+ " 至 "
														+ httpItemObject
																.getString("end_time"));

										// display holds a drawable resource id, not the server
										// value. A 1 maps to the realize image and any other
										// number to the unrealize image. A missing or non-numeric
										// display throws and ends in message 1.
										if (httpItemObject.getInt("display") == 1) {
											item.put("display",
													R.drawable.im_practice_item_realize);
										} else {
											item.put("display",
													R.drawable.im_practice_item_unrealize);
										}

										item.put("path_thumb", httpItemObject
												.getString("path_thumb"));
										item.put("content", httpItemObject
												.getString("content"));

										// Every row starts closed and out of edit mode. onClick
										// later toggles these string flags.
										item.put("is_edit", "0");
										item.put("is_open", "0");

										// 添加到结果列表
										fetchedItems.add(item);
									}
								}
							}

							resultStatus = "success";
							resultMessage = getString(R.string.text_message_success);
							return true;
						} else {
							// 记录错误
							resultStatus = httpJsonResult.getString("field");
							resultMessage = httpJsonResult.getString("message");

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
			// Rows parsed before an exception stay in fetchedItems even though the method returns
			// false.
			messageHandler.sendEmptyMessage(1);

			e.printStackTrace();
		}

		return false;
	}

	/**
	 * ---------------------------------------------------------- 数据
	 * 处理 ------------------------------------------------------------------
	 */
	final boolean fetchEvaluateList() {
		// Fills the same keys as fetchPracticeList so both adapters can share key arrays.
		// offer_time and leave_time go under start_time and end_time, auth_com decides display,
		// and it also adds a level key.
		fetchedItems.clear();

		String requestUrl = String.format(
				"ipapi/get_user_evaluate_list?sid=sid-%s",
				sessionStore.getString("USER_SESSION_ID"));

		try {
			HttpResponse httpResponse = httpClient.get(requestUrl);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取返回数据
				String httpResult = EntityUtils.toString(
						httpResponse.getEntity(), "utf-8");

				if (!httpResult.equals("")) {
					// JSONObject数据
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

								int httpJsonCount = httpJsonArray.length();

								for (int i = 0; i < httpJsonCount; i++) {

									JSONObject httpItemObject = httpJsonArray
											.getJSONObject(i);

									if (httpItemObject != null
											&& !httpItemObject.equals("")) {
										HashMap<String, Object> item = new HashMap<String, Object>();
										item.put("id", httpItemObject
												.getString("id"));
										item.put("company_name", httpItemObject
												.getString("company_name"));
										item.put("job_name", httpItemObject
												.getString("job_name"));
										item.put("start_time", httpItemObject
												.getString("offer_time"));
										item.put("end_time", httpItemObject
												.getString("leave_time"));
										item.put("time_start_end",
												httpItemObject
														.getString("offer_time")
														+ " 至 "
														+ httpItemObject
																.getString("leave_time"));

										// auth_com plays the role of display: 1 picks the realize
										// image and any other number picks the unrealize image.
										if (httpItemObject.getInt("auth_com") == 1) {
											item.put("display",
													R.drawable.im_practice_item_realize);
										} else {
											item.put("display",
													R.drawable.im_practice_item_unrealize);
										}

										item.put("content", httpItemObject
												.getString("content"));
										item.put("level", httpItemObject
												.getString("level"));
										item.put("path_thumb", httpItemObject
												.getString("path_thumb"));

										item.put("is_edit", "0");
										item.put("is_open", "0");

										// 添加到结果列表
										fetchedItems.add(item);
									}
								}
							}

							resultStatus = "success";
							resultMessage = getString(R.string.text_message_success);
							return true;
						} else {
							// 记录错误
							resultStatus = httpJsonResult.getString("field");
							resultMessage = httpJsonResult.getString("message");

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
			messageHandler.sendEmptyMessage(1);

			e.printStackTrace();
		}

		return false;
	}

	/*
	 * ---------------------------------------------------------* 处理器
	 * ----------------------------------------------------
	 */
	// Ui显示
	Handler messageHandler = new PracticeMessageHandler(this);

	/*
	 * ---------------------------------------------------------*
	 * 数据获取操作 ---------------------------------------------------
	 */
	private Runnable fetchDataTask = new PracticeFetchTask(this);

	// 刷新处理器
	Handler refreshHandler = new PracticeRefreshHandler(this);

	// 刷新任务
	private Runnable refreshTask = new PracticeRefreshTask(this);

	// 删除
	Runnable deleteTask = new PracticeDeleteTask(this);

	// 子程序处理
	Handler deleteHandler = new PracticeDeleteHandler(this);

	@Override
	protected void onRestart() {
		// The ADD_PRACTICE_FLUSH flag is cleared to "" before reloading, so one flag set causes at
		// most one reload. On the second tab the flag is still cleared but nothing reloads.
		if (sessionStore.contains("ADD_PRACTICE_FLUSH")
				&& !sessionStore.getString("ADD_PRACTICE_FLUSH").equals("")) {
			sessionStore.putString("ADD_PRACTICE_FLUSH", "");
			if (tabOneButton.isSelected()) {
				reloadList();
			}
		}
		super.onRestart();
	}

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

		// Refetches only when needsReload is true and loadProgress is still below 100. A finished
		// load is left as it is.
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
