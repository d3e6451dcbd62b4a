/*
 * Shows two sets of hobby labels: the user's own hobbies and the public hobby list. Each set is
 * fetched over HTTP into a list of maps, and each map is drawn as a colored label in a flow
 * layout. onCreate wires the buttons, checks the network, then starts one background thread per
 * list. loadUserHobbies and loadHobbies report failures by sending numbered messages to their own
 * handlers, and they leave their results in the shared status and message fields. In the user
 * list, a hobby marked for deletion has its "is_delete" flag set to "1" and is drawn pink. The add
 * button clears every such mark.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class HobbyActivity extends Activity implements View.OnClickListener  {

	/**
	 * @功能描述：用户爱好显示容器
	 */
	XCFlowLayout userHobbyLayout;
	
	/**
	 * @功能描述：公开爱好显示容器
	 */
	XCFlowLayout hobbyLayout;
	
	/**
	 * @功能描述：输入框
	 */
	EditText hobbyInput;
	
	/**
	 * @功能描述：底部面板
	 */
	private LinearLayout bottomPanel;
	
	/**
	 * @功能描述：添加控制面板
	 */
	private RelativeLayout addPanel;
	
	/**
	 * Full-screen layer shown together with the add panel; its touch listener is attached in
	 * onCreate.
	 */
	RelativeLayout overlayLayout;
	
	/**
	 * @描述：是否需要进行重新加载
	 */
	boolean needReload = false;
	
	/**
	 * Created lazily by showProgress and then reused, so onCreate and each reload in onResume show
	 * the same dialog.
	 */
	ProgressDialog progressDialog = null;
	
	/**
	 * @功能描述：用户爱好列表
	 */
	ArrayList<HashMap<String, Object>> userHobbies = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * @功能描述：公开爱好列表
	 */
	ArrayList<HashMap<String, Object>> allHobbies = new ArrayList<HashMap<String, Object>>();
	
	Context appContext;
	ApiClient httpApi = null;
	private NetworkHelper networkHelper = null;
	
	PreferenceStore sessionPrefs;
	
	/**
	 * Both loaders write these from their background threads: "success" and the OK text on
	 * success, or the server's "field" and "message" just before sending code 2. Whichever load
	 * finishes last wins.
	 */
	String status = "";
	String message = "";
	
	JSONObject lastResult = null;
	
	/**
	 * @功能描述：获取加载用户爱好列表操作异常捕获处理器
	 */
	Handler errorHandler = new UserHobbyHandler(this);
	
	/**
	 * @功能描述：获取加载用户爱好列表操作任务
	 */
	private Runnable userHobbyTask = new UserHobbyLoader(this);
	
	/**
	 * @功能描述：获取加载公开爱好列表操作异常捕获处理器
	 */
	Handler hobbyHandler = new HobbyListHandler(this);
	
	/**
	 * @功能描述：获取加载公开爱好列表操作任务
	 */
	private Runnable hobbyTask = new HobbyLoader(this);
	
	Handler resultHandler = new PickedHobbyHandler(this);
	
	Runnable pendingTask = new PendingTask(this);
	
	Handler addHandler = new AddHandler(this);
	
	/**
	 * @功能描述：提交输入的爱好操作任务
	 */
	Runnable submitTask = new HobbySubmitter(this);
	
	String pendingTitle = "";
	
	String pendingId = "";
	
	/**
	 * @功能描述：待提交的内容
	 */
	String hobbyText = "";
	
	/**
	 * @功能描述：onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_hobby);
		
		appContext = this.getApplicationContext();
		PushAgent.getInstance(appContext).onAppStart();
		
		showProgress(R.string.msg_default_progress);
		
		httpApi = new ApiClient();
		networkHelper = new NetworkHelper();
		sessionPrefs = new PreferenceStore(getApplicationContext());
		
		Button btnReturn = (Button)findViewById(R.id.btn_reurn);
		btnReturn.setOnClickListener(this);
		
		Button btnDelete = (Button)findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(this);
		
		Button btnFinished = (Button)findViewById(R.id.btn_finished);
		btnFinished.setOnClickListener(this);
		
		hobbyInput = (EditText)findViewById(R.id.hobby_input);
		
		TextView btnSubmit = (TextView)findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		
		TextView btnAdd = (TextView)findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(this);
		
		bottomPanel = (LinearLayout)findViewById(R.id.bottom_panel);
		addPanel = (RelativeLayout)findViewById(R.id.add_panel);
		
		overlayLayout = (RelativeLayout)findViewById(R.id.panel_overlay_layout);
		// Touches on the overlay go to OverlayTouchListener, which holds this activity.
		overlayLayout.setOnTouchListener(new OverlayTouchListener(this));
		
		userHobbyLayout = (XCFlowLayout)findViewById(R.id.user_hobby_layout);
		hobbyLayout = (XCFlowLayout)findViewById(R.id.hobby_layout);
		
		// Each flow layout gets its own item listener, so taps on own and public labels are
		// handled apart.
		userHobbyLayout.setOnItemClickListener(new UserHobbyClickListener(this));
		hobbyLayout.setOnItemClickListener(new HobbyClickListener(this));
		
		// 先判断当前网络是否可用
		if (!networkHelper.isNetworkAvailable(appContext))
		{
			// Code 4 means no network; neither load thread is started, so both lists stay empty.
			errorHandler.sendEmptyMessage(4);
		}
		else
		{			
			// 获取用户爱好列表
			new Thread(userHobbyTask).start();
			
			// 获取公开爱好列表
			new Thread(hobbyTask).start();
		}
	}
	
	/**
	 * @功能描述：展示用户爱好列表
	 */
	final void showUserHobbies()
	{
		// Margins are given in dp and converted to pixels by the screen density; at density 1.5,
		// 18 dp becomes 27 px and 10 dp becomes 15 px.
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int)(18 * density);
		lp.rightMargin = 0;
		lp.topMargin = 0;
		lp.bottomMargin = (int)(10 * density);
	
		int itemCount = userHobbies.size();
		
		for (int i = 0; i < itemCount; i++) {
			TextView label = new TextView(this);
			// Each map needs "title", "id" and "is_delete", or toString/equals on a missing key
			// throws; loadUserHobbies puts all three into every item it builds.
			label.setText(userHobbies.get(i).get("title").toString());
			// The label's tag carries the hobby id, so a click listener can tell which hobby was
			// tapped without looking it up in the list.
			label.setTag(userHobbies.get(i).get("id").toString());
			label.setTextColor(Color.WHITE);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			
			// A flag of "1" marks a hobby picked for deletion and is drawn pink; any other value,
			// such as the "0" set on load, is drawn orange.
			if (userHobbies.get(i).get("is_delete").equals("1"))
			{
				label.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.label_pink));
			} else {
				label.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.label_orange));
			}
			// Labels are appended to whatever the layout already holds; nothing is removed first.
			userHobbyLayout.addView(label, lp);
		}
	}
	
	/**
	 * @功能描述：展示公开爱好列表
	 */
	final void showHobbies()
	{
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int)(18 * density);
		lp.rightMargin = 0;
		lp.topMargin = 0;
		lp.bottomMargin = (int)(10 * density);
	
		int itemCount = allHobbies.size();
		
		for (int i = 0; i < itemCount; i++) {
			TextView label = new TextView(this);
			label.setText(allHobbies.get(i).get("title").toString());
			// Tags hold the hobby id, as in the user list.
			label.setTag(allHobbies.get(i).get("id").toString());
			label.setTextColor(Color.WHITE);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			
			// Public hobbies have no "is_delete" key and are always pink.
			label.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.label_pink));
			hobbyLayout.addView(label, lp);
		}
	}
	
	/**
	 * @功能描述：onKeyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * @功能描述：onClick
	 */
	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		// 关闭按钮
		case R.id.btn_reurn:
			finish();
			break;
		// 添加按钮：切换添加面板的显示
		case R.id.btn_add:
			// The overlay and the add panel always change together, while the bottom panel is
			// hidden in both branches, so opening the add panel ends any delete view.
			if (addPanel.getVisibility() == View.VISIBLE) {
				overlayLayout.setVisibility(View.GONE);
				bottomPanel.setVisibility(View.GONE);
				addPanel.setVisibility(View.GONE);
			} else {
				overlayLayout.setVisibility(View.VISIBLE);
				bottomPanel.setVisibility(View.GONE);
				addPanel.setVisibility(View.VISIBLE);
			}
			
			// Every deletion mark is reset to "0", so pressing add drops any hobbies picked for
			// removal.
			int itemCount = userHobbies.size();
			
			for (int i = 0; i < itemCount; i++)
			{
				if (userHobbies.get(i).get("is_delete").equals("1")) {
					HashMap<String, Object> hobby = userHobbies.get(i);
					hobby.put("is_delete", "0");
					userHobbies.set(i, hobby);
				}
			}
			
			// allViews is walked as rows of child views.
			if (userHobbyLayout.allViews.size() > 0) 
			{
				int layoutCount = userHobbyLayout.allViews.size();
				for (int i = 0; i < layoutCount; i ++)
				{
					itemCount = userHobbyLayout.allViews.get(i).size();
					for (int m = 0; m < itemCount; m ++)
					{
                        // Repaints each label orange to match the flags just reset, without
                        // rebuilding the layout.
                        userHobbyLayout.allViews.get(i).get(m)
                                .setBackgroundDrawable(getResources().getDrawable(R.drawable.label_orange));
					}
				}
			}
			
			break;
		case R.id.btn_submit:
			// At most 10 own hobbies: with 10 already loaded, a tap only shows the limit toast and
			// nothing is sent.
			if (userHobbies.size() >= 10)
			{
				Toast.makeText(appContext, R.string.msg_general_hobby_limited, Toast.LENGTH_SHORT).show();
			}
			else if (hobbyInput.getText() != null && hobbyInput.getText().length() <= 0)
			{
				Toast.makeText(appContext, R.string.msg_general_hobby_value_is_empty, Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The text is copied here on the UI thread, before the background thread starts,
				// so later typing does not change it.
				hobbyText = hobbyInput.getText().toString();
				new Thread(submitTask).start();
			}
			break;
		case R.id.btn_delete:
			// Each tap starts a fresh thread with a new delete task; repeated taps can run several
			// at once.
			new Thread(new HobbyDeleteTask(this)).start();
			break;
		case R.id.btn_finished:
			// Only the bottom panel is hidden; the add panel and overlay keep their state.
			bottomPanel.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * @功能描述：加载用户爱好
	 */
	final boolean loadUserHobbies()
	{
		boolean loaded = false;
		
		// Rows are read into loadedHobbies; only a successful reply replaces the list, on the UI
		// thread, so taps never meet a list that this thread is changing.
		final ArrayList<HashMap<String, Object>> loadedHobbies = new ArrayList<HashMap<String, Object>>();
		
		HttpResponse httpResponse;
		
		// 请求地址中附带会话ID
		String requestUrl = "ipapi/get_trainee_hobby_list?sid=sid-" + sessionPrefs.getString("USER_SESSION_ID");

		// 发送请求
		try
		{
			httpResponse = httpApi.get(requestUrl);
			
			// Any status other than 200 is reported as code 1, and the method returns false.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String resultData = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				
				if (!resultData.equals(""))
				{
					// 对返回内容进行解析
					JSONObject apiResultJson = (JSONObject)new JSONTokener(resultData).nextValue();
					if (apiResultJson == null || apiResultJson.equals(""))
					{
						errorHandler.sendEmptyMessage(1);
					}
					else
					{
						// 对请求结果进行检测
						if (apiResultJson.getBoolean("success"))
						{
							// 对返回结果进行解析
							JSONObject listJsonData = apiResultJson.getJSONObject("data");
							if (listJsonData == null || listJsonData.equals(""))
							{
							}
							else
							{
								JSONArray listJson = listJsonData.getJSONArray("item_list");
								int itemCount = listJson.length();
								
								for (int i = 0; i < itemCount; i ++)
								{
									// Example:
									// {"success":true,"data":{"item_list":[{"id":"7","title":"Chess"}]}}
									// yields one map with id "7", title "Chess" and is_delete "0".
									JSONObject itemJsonObject = listJson.getJSONObject(i);
									if (itemJsonObject == null || itemJsonObject.equals(""))
									{
									}
									else
									{
										HashMap<String, Object> hobbyItem = new HashMap<String, Object>();
										hobbyItem.put("id", itemJsonObject.getString("id"));
										hobbyItem.put("title", itemJsonObject.getString("title"));
										hobbyItem.put("is_delete", "0");
										loadedHobbies.add(hobbyItem);
									}
								}
							}
								
							status = "success";
							message = getString(R.string.msg_ok);
							errorHandler.post(new Runnable() {
								public void run() {
									userHobbies.clear();
									userHobbies.addAll(loadedHobbies);
								}
							});
								
							// true means the new list was queued; the swap into userHobbies runs
							// later on the handler's thread, so the list may not yet have changed
							// when this returns.
							loaded = true;
						}
						else
						{			
							status = apiResultJson.getString("field");
							message = apiResultJson.getString("message");
							
							errorHandler.sendEmptyMessage(2);
						}
					}
				}
				else
				{
					//result object is empty
					errorHandler.sendEmptyMessage(1);
				}
			}
			else
			{
				errorHandler.sendEmptyMessage(1);
			}
		}
		catch (Exception httpException)
		{
			// Every exception, from network, parsing or a failed cast, becomes code 1 and a false
			// return.
			errorHandler.sendEmptyMessage(1);
			
			httpException.printStackTrace();
			
			return false;
		}
		
		return loaded;
	}
	
	/**
	 * @功能描述：加载公开爱好
	 */
	final boolean loadHobbies()
	{
		boolean loaded = false;
		
		// Cleared at the start on the calling thread, so any failure below leaves the public list
		// empty; unlike the user list, it is filled in place.
		allHobbies.clear();
		
		HttpResponse httpResponse;
		
		// 请求地址中附带会话ID
		String requestUrl = "ipapi/get_hobby_list?sid=sid-" + sessionPrefs.getString("USER_SESSION_ID");

		// 发送请求
		try
		{
			httpResponse = httpApi.get(requestUrl);
			
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String resultData = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				
				if (!resultData.equals(""))
				{
					// 对返回内容进行解析
					JSONObject apiResultJson = (JSONObject)new JSONTokener(resultData).nextValue();
					if (apiResultJson == null || apiResultJson.equals(""))
					{
						hobbyHandler.sendEmptyMessage(1);
					}
					else
					{
						// 对请求结果进行检测
						if (apiResultJson.getBoolean("success"))
						{
							// 对返回结果进行解析
							JSONObject listJsonData = apiResultJson.getJSONObject("data");
							if (listJsonData == null || listJsonData.equals(""))
							{
							}
							else
							{
								JSONArray listJson = listJsonData.getJSONArray("item_list");
								int itemCount = listJson.length();
								
								for (int i = 0; i < itemCount; i ++)
								{
									JSONObject itemJsonObject = listJson.getJSONObject(i);
									if (itemJsonObject == null || itemJsonObject.equals(""))
									{
									}
									else
									{
										HashMap<String, Object> hobbyItem = new HashMap<String, Object>();
										hobbyItem.put("id", itemJsonObject.getString("id"));
										hobbyItem.put("title", itemJsonObject.getString("title"));
										// No "is_delete" key is stored, since showHobbies never
										// reads one.
										allHobbies.add(hobbyItem);
									}
								}
							}
								
							status = "success";
							message = getString(R.string.msg_ok);
								
							loaded = true;
						}
						else
						{			
							status = apiResultJson.getString("field");
							message = apiResultJson.getString("message");
							
							// Code 2 means the server replied but reported failure; status and
							// message already hold its field and text.
							hobbyHandler.sendEmptyMessage(2);
						}
					}
				}
				else
				{
					//result object is empty
					hobbyHandler.sendEmptyMessage(1);
				}
			}
			else
			{
				hobbyHandler.sendEmptyMessage(1);
			}
		}
		catch (Exception httpException)
		{
			hobbyHandler.sendEmptyMessage(1);
			
			httpException.printStackTrace();
			
			return false;
		}
		
		return loaded;
	}
	
	/**
	 * @功能描述：onResume
	 */
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(appContext);
		
        if (needReload)
        {
        	// A reload happens only when needReload is true. It starts false and no method here
        	// sets it.
        	showProgress(R.string.msg_default_progress);
            // 获取用户爱好列表
			new Thread(userHobbyTask).start();
			
			// 获取公开爱好列表
			new Thread(hobbyTask).start();
        }
	}
	
	/**
	 * @功能描述：onPause
	 */
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(appContext);
	}
	
	/**
	 * @功能描述：显示进度条
	 * @param messageId
	 */
	private void showProgress(int messageId)
	{
		// Reuses the existing dialog, only changing its message, so at most one progress dialog
		// belongs to this activity.
		if (progressDialog != null)
		{
			progressDialog.setMessage(getString(messageId));
			progressDialog.show();
		}
		else
		{
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage(getString(messageId));
			// The back key can dismiss the dialog, but a touch outside it cannot.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
}
