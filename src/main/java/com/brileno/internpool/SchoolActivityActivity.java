/*
 * Lists the user's school activities fetched from the server, with per-row edit toggling, delete
 * confirmation and launching of the add/edit screen. loadActivityList empties activityList, shows
 * the loading layout and binds a new ActivityListAdapter. It then starts listFetchRunnable, or
 * sends message 4 to listRefreshHandler when there is no network, and always starts
 * listLoadRunnable. requestActivityList does the HTTP GET and fills fetchedList, sending messages
 * 1 or 2 on failure. Row buttons carry an item id in their tag, matched against each map's "id".
 * onRestart reloads when the ADD_SCHOOL_ACTIVITY_FLUSH preference is non-empty.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SchoolActivityActivity extends Activity implements
		View.OnClickListener {

	// MORE ACTIVITY LIST
	private View footerView;
	private View headerView;

	ListView listView;
	SimpleAdapter listAdapter;

	// LOADING
	RoundProgressBar progressBar;
	RelativeLayout loadingLayout;

	// 应用程序Context
	Context appContext;
	PreferenceStore prefsStore;
	// 是否需要刷新界面
	boolean needsRefresh = false;

	/**
	 * Backs the adapter. Each row is a map of strings: id, title, content, activity_time, is_edit
	 * and is_open.
	 */
	ArrayList<HashMap<String, Object>> activityList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Holds only the latest request's rows and is cleared at the start of each requestActivityList
	 * call, separate from the displayed list.
	 */
	ArrayList<HashMap<String, Object>> fetchedList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Reset to 0 by loadActivityList. onResume restarts loading only while this is below 100 and
	 * needsRefresh is true.
	 */
	int loadProgress = 0;
	int maxRetries = 3;

	// API
	ApiClient apiClient = null;
	private NetworkHelper networkChecker = null;
	/**
	 * Filled by requestActivityList: "success" with error_ok on success, or the server's field and
	 * message on failure.
	 */
	String resultCode = "";
	String resultMessage = "";
	/**
	 * Set from the delete button's tag just before the confirm dialog, so DeleteConfirmListener
	 * can read which item to remove.
	 */
	String deleteId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_school_activity);

		appContext = getApplicationContext();

		PushAgent.getInstance(appContext).onAppStart();

		apiClient = new ApiClient();
		networkChecker = new NetworkHelper();
		
		prefsStore = new PreferenceStore(getApplicationContext());

		Button backButton = (Button) findViewById(R.id.title_bar_button_back);
		backButton.setOnClickListener(this);

		TextView addActivityTextView = (TextView) findViewById(R.id.title_bar_action_add_activity);
		addActivityTextView.setOnClickListener(this);

		progressBar = (RoundProgressBar) findViewById(R.id.loading_activity);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);

		listView = (ListView) findViewById(R.id.activity_list_view);

		footerView = getLayoutInflater().inflate(
				R.layout.list_load_more_footer, null);
		headerView = getLayoutInflater().inflate(
				R.layout.list_load_more_header, null);

		// Header and footer are added before loadActivityList calls setAdapter; older platform
		// versions reject addHeaderView after an adapter is set.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);

		loadActivityList();

	}
	
	private void loadActivityList() {
		
		// Clearing first means the new adapter starts empty while the loading layout covers the
		// list.
		activityList.clear();

		loadProgress = 0;
		maxRetries = 3;

		// 显示加载界面
		loadingLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);

		// Maps title, content and activity_time to the three text views, and passes this activity
		// as the listener for the row buttons.
		listAdapter = new ActivityListAdapter(appContext, activityList,
				R.layout.list_activity_item, new String[] { "title",
						"content", "activity_time" }, new int[] {
						R.id.activity_title, R.id.activity_descripiton,
						R.id.activity_date }, this);
		listView.setAdapter(listAdapter);

		// With no network, message 4 goes out at once and no fetch thread starts, but
		// listLoadRunnable still runs.
		if( ! networkChecker.isNetworkAvailable(appContext) ) {
		
			listRefreshHandler.sendEmptyMessage(4);
			
		} else {
		
			new Thread(listFetchRunnable).start();
		}
		
		new Thread(listLoadRunnable).start();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.action_delete_activity: {
				
				// The view's tag is read as the item id.
				deleteId = view.getTag().toString();
				
				new AlertDialog.Builder(SchoolActivityActivity.this)
						.setTitle(getString(R.string.tip2))
						.setMessage("您确定要删除此信息吗？")
	                    .setPositiveButton(R.string.confirm, new DeleteConfirmListener(this))
	                    .setNegativeButton(R.string.cancel, new DeleteCancelListener(this))
	                    .show();
				
			}
			break;
			case R.id.action_edit_activity:{
				
				if (activityList.size() > 0) {

					String id = view.getTag().toString();

					HashMap<String, Object> hashmap = null;

					int size = activityList.size();
					for (int i = 0; i < size; i++) {
						// Ids are compared as strings and only the first matching row is changed.
						if (activityList.get(i).get("id").equals(id)) {

							hashmap = activityList.get(i);

							// The edit button sets is_edit back to "0", and notifyDataSetChanged
							// redraws the rows.
							hashmap.put("is_edit", "0");

							activityList.set(i, hashmap);

							break;
						}
					}

					listAdapter.notifyDataSetChanged();
				}
				
			}
			break;
			case R.id.action_update_activity:{
	
				HashMap<String, Object> hashmap = null;

				if (activityList.size() > 0) {

					String id = view.getTag().toString();

					int size = activityList.size();
					// Finds the row whose fields are sent as extras, so the add screen opens
					// prefilled for editing.
					for (int i = 0; i < size; i++) {
						if (activityList.get(i).get("id").equals(id)) {

							hashmap = activityList.get(i);

							break;
						}
					}

					listAdapter.notifyDataSetChanged();
				}
				
				Intent intent = new Intent(appContext, SchoolActivityAddActivity.class);
				intent.putExtra("id", hashmap.get("id").toString());
				intent.putExtra("title", hashmap.get("title").toString());
				intent.putExtra("content", hashmap.get("content").toString());
				intent.putExtra("activity_time", hashmap.get("activity_time").toString());
				startActivity(intent);
				
			}
			break;
			case R.id.action_button:{
				
				if (activityList.size() > 0) {

					String id = view.getTag().toString();

					HashMap<String, Object> hashmap = null;

					int size = activityList.size();
					for (int i = 0; i < size; i++) {
						if (activityList.get(i).get("id").equals(id)) {

							hashmap = activityList.get(i);

							// Toggles the flag: "0" becomes "1" and "1" becomes "0".
							if (hashmap.get("is_edit").equals("1")) {
								hashmap.put("is_edit", "0");
							} else {
								hashmap.put("is_edit", "1");
							}

							activityList.set(i, hashmap);

							break;
						}
					}

					listAdapter.notifyDataSetChanged();
				}
			}
			break;
			case R.id.title_bar_button_back:
				
				finish();
				break;
			case R.id.title_bar_action_add_activity: {
				Intent intent = new Intent(appContext,
						SchoolActivityAddActivity.class);
				startActivity(intent);
			}
				break;

		default:
			break;
		}
	}

	/**
	 * Returns true only for an HTTP 200 reply with a non-empty body whose success field is true. A
	 * non-200 status, an empty body or a null reply sends message 1. A false success sends message
	 * 2. Any exception, such as a missing key or a non-object reply failing the cast, is caught
	 * and just returns false.
	 */
	final boolean requestActivityList() {

		boolean success = false;

		// 加载前移除数据
		fetchedList.clear();

		// The session id from preferences goes into the sid query parameter with a "sid-" prefix.
		String url = "ipapi/get_t_s_activity_list?sid="
				+ "sid-" + prefsStore.getString("USER_SESSION_ID");

		try {
			HttpResponse httpResponse = apiClient
					.get(url);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// 获取获取到的Entity
				HttpEntity entity = httpResponse.getEntity();
				// 转成文本
				String result = EntityUtils.toString(entity, "utf-8");

				if (!result.equals("")) {

					// 封装数据
					JSONTokener jsonTokener = new JSONTokener(result);
					JSONObject replyJson = (JSONObject) jsonTokener
							.nextValue();

					// 判断是否为nbull
					if (replyJson == null || replyJson.equals("")) {

						listRefreshHandler.sendEmptyMessage(1);

					}
					// 转成Object
					else {

						// 判断服务端是否处理成功
						boolean successed = replyJson
								.getBoolean("success");

						// 如果处理成功
						if (successed) {

							// 转成对象
							JSONObject dataJson = replyJson
									.getJSONObject("data");

							// 判断是否为nbull
							if (dataJson != null && !dataJson.equals("")) {

								// 转成Object
								JSONArray itemList = dataJson
										.getJSONArray("item_list");

								// The array length is read once into l before the loop.
								for (int i = 0, l = itemList.length(); i < l; i++) {

									JSONObject item = itemList
											.getJSONObject(i);

									// 判断是否为nbull
									if (item == null || item.equals("")) {

										continue;

									} else {

										HashMap<String, Object> map = new HashMap<String, Object>();

										map.put("id", item.getString("id"));
										map.put("title",
												item.getString("title"));
										map.put("activity_time", item
												.getString("activity_time"));
										map.put("content", item.getString("content"));
										// New rows start out of edit mode and closed.
										map.put("is_edit", "0");
										map.put("is_open", "0");

										fetchedList.add(map);
									}
								}

							}

							// 重置错误码和错误消息
							resultCode = "success";
							resultMessage = getString(R.string.error_ok);

							success = true;

						} else {

							// 重置错误码和错误消息
							resultCode = replyJson.getString("field");
							resultMessage = replyJson
									.getString("message");

							listRefreshHandler.sendEmptyMessage(2);
						}
					}

				} else {

					listRefreshHandler.sendEmptyMessage(1);

				}

			} else {

				listRefreshHandler.sendEmptyMessage(1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	@Override
	protected void onRestart() {
		
		// The flag is cleared before reloading, so one non-empty value causes only one reload.
		if( prefsStore.contains("ADD_SCHOOL_ACTIVITY_FLUSH") && (! prefsStore.getString("ADD_SCHOOL_ACTIVITY_FLUSH").equals("")) ) {
			prefsStore.putString("ADD_SCHOOL_ACTIVITY_FLUSH", "");
			loadActivityList();
		}
		
		super.onRestart();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(appContext);

		// A reload is started only when loading has not reached 100 and needsRefresh is set; the
		// network check matches loadActivityList.
		if (loadProgress < 100) {

			if (needsRefresh) {

				if( ! networkChecker.isNetworkAvailable(appContext) ) {
					
					listRefreshHandler.sendEmptyMessage(4);
					
				} else {
				
					new Thread(listFetchRunnable).start();
				}
				
				new Thread(listLoadRunnable).start();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(appContext);
	}

	/**
	 * Handlers and runnables are field initializers given this activity; the delete pair is
	 * package-private for use by the dialog listeners.
	 */
	Handler listLoadHandler = new ListLoadHandler(this);
	
	private Runnable listLoadRunnable = new ListLoadRunnable(this);
	
	Handler listRefreshHandler = new ListRefreshHandler(this);

	private Runnable listFetchRunnable = new ListFetchRunnable(this);
	
	Handler deleteHandler = new DeleteHandler(this);

	Runnable deleteRunnable = new DeleteRunnable(this);
}
