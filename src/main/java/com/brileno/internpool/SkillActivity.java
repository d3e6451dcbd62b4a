/*
 * Shows a trainee's skills two ways: a flow of tag views built from one API list, and a checkbox
 * list backed by editItems and loaded from a second API list. onCreate shows a progress dialog and
 * wires the buttons. It then starts the list load, or posts message 4 to listHandler when offline,
 * and starts a background thread for the flow tags. Each loader runs on a worker thread, fills a
 * shared list and the resultStatus/resultMessage fields, and reports failures through handler
 * messages. The edit and delete buttons toggle the bottom panels and reset the per-item "0"/"1"
 * flags. The delete button gathers checked ids into comma-separated strings before asking for
 * confirmation.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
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

/**
 * Also acts as the click listener for its buttons and the checked-change listener handed to the
 * list adapter.
 */
public class SkillActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	Context appContext;
	PreferenceStore prefs;
	/**
	 * onResume reloads the flow tags only while this is true.
	 */
	boolean needsRefresh = false;
	ProgressDialog progressDialog = null;
	XCFlowLayout flowLayout;
	ListView skillList;
	/**
	 * The adapter displays this list. Each map holds "id", "title" and "grade_name", plus
	 * "is_edit" and "is_select" flags stored as the strings "0" or "1".
	 */
	ArrayList<HashMap<String, Object>> editItems = new ArrayList<HashMap<String, Object>>();
	/**
	 * loadSkills fills this list, not editItems.
	 */
	ArrayList<HashMap<String, Object>> skillItems = new ArrayList<HashMap<String, Object>>();
	/**
	 * Filled by loadFlowSkills and read by showFlowTags. Each map carries an "is_delete" flag, "0"
	 * or "1", which marks a tag picked for deletion.
	 */
	ArrayList<HashMap<String, Object>> flowItems = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter skillAdapter;
	ApiClient apiClient = null;
	private NetworkHelper networkChecker = null;
	String resultStatus = "";
	String resultMessage = "";
	JSONObject resultJson = null;
	/**
	 * Built by the delete button as comma-separated ids with no trailing comma. For example,
	 * picked tags 3 and 7 give "3,7".
	 */
	String deleteIds = "";
	/**
	 * Same format as deleteIds, but built from list rows whose "is_select" is "1".
	 */
	String selectedIds = "";
	String searchKeyword = "";
	LinearLayout editPanel;
	private RelativeLayout deletePanel;
	EditText searchInput;
	private RelativeLayout bottomPanel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skill);
		// Shown before any load starts, so the screen is covered while both requests run.
		showProgress(R.string.message_loading);
		appContext = this.getApplicationContext();
		PushAgent.getInstance(appContext).onAppStart();
		apiClient = new ApiClient();
		networkChecker = new NetworkHelper();
		prefs = new PreferenceStore(this.getApplicationContext());
		skillList = (ListView)this.findViewById(R.id.skill_list);
		
		((Button) this.findViewById(R.id.title_button_return)).setOnClickListener(this);
		((Button) this.findViewById(R.id.btn_skill_delete)).setOnClickListener(this);
		((Button) this.findViewById(R.id.tv_skill_edit_submit)).setOnClickListener(this);
		((TextView) this.findViewById(R.id.tv_skill_edit)).setOnClickListener(this);
		((TextView) this.findViewById(R.id.btn_skill_add)).setOnClickListener(this);
		searchInput = (EditText)this.findViewById(R.id.edit_search_text);
		((TextView) this.findViewById(R.id.tv_search_btn)).setOnClickListener(this);
		((TextView) this.findViewById(R.id.tv_delete_btn)).setOnClickListener(this);
		editPanel = (LinearLayout)this.findViewById(R.id.skill_edit_panel);
		deletePanel = (RelativeLayout)this.findViewById(R.id.skill_delete_panel);
		bottomPanel = (RelativeLayout)this.findViewById(R.id.skill_bottom_panel);
		bottomPanel.setOnTouchListener(new PanelTouchListener(this));
		flowLayout = (XCFlowLayout) findViewById(R.id.XCFlowLayout01);
		flowLayout.setOnItemClickListener(new FlowTagListener(this));
		// initList and the flow thread below start separate loads, so the two requests can finish
		// in either order.
		initList();
		new Thread(flowLoadTask).start();
	}

	/**
	 * The adapter is rebuilt over the cleared editItems. It is handed this activity, whose
	 * onCheckedChanged matches a checkbox tag against item ids.
	 */
	private void initList(){
		editItems.clear();
		skillAdapter = new SkillListAdapter(
				appContext, 
				editItems, 
				R.layout.skill_list_item, 
				new String[] { "title", "grade_name" }, 
				new int[] {R.id.skill_title, R.id.skill_grade_name },
				this
			);
		skillList.setAdapter(skillAdapter);
		
		// When there is no network, the handler receives message 4 and no request thread is
		// started.
		if (!networkChecker.isNetworkAvailable(appContext)) {
			listHandler.sendEmptyMessage(4);
		}else{
			new Thread(listLoadTask).start();
		}
	}
	
    /**
     * Appends one TextView per flowItems entry to flowLayout without removing views already there.
     * It creates views, so it must run on the UI thread. Margins are converted from dp to pixels.
     * For example, at density 2.0 the left margin is 36 px and the bottom margin is 20 px.
     */
    final void showFlowTags() {
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
			);
		margin.leftMargin = (int) (18 * density);
		margin.rightMargin = 0;
		margin.topMargin = 0;
		margin.bottomMargin = (int) (10 * density);
		int count = flowItems.size();
		for (int i = 0; i < count; i++) {
			TextView textView = new TextView(this);
			textView.setText(flowItems.get(i).get("title").toString());
			// The tag keeps the item id as a String, so a tapped view can be matched back to its
			// flowItems entry.
			textView.setTag(flowItems.get(i).get("id").toString());
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			// loadFlowSkills always stores "is_delete" as "0", so the lookup is never null for
			// loaded items. A "1" picks the selected background.
			if(flowItems.get(i).get("is_delete").equals("1")){
				textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.skill_select));
			}else{
				textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.skill_un_select));
			}
			flowLayout.addView(textView, margin);
		}
    }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Every branch that closes a panel also clears the selection flags in both flowItems and
	 * editItems, so a later delete never acts on stale choices.
	 */
	public void onClick(View v) {
		int count = 0;
		switch (v.getId()) {
			case R.id.title_button_return:
				this.finish();
				break;
			case R.id.tv_skill_edit:
				// Acts as a toggle. If the edit panel is open, all panels close and selections are
				// cleared. Otherwise the edit panel opens and rows enter edit mode.
				if(editPanel.getVisibility() == View.VISIBLE){
					bottomPanel.setVisibility(View.GONE);
					editPanel.setVisibility(View.GONE);
					deletePanel.setVisibility(View.GONE);
					
					if(flowItems.size() > 0){
						count = flowItems.size();
						for(int i=0; i<count; i++){
							if(flowItems.get(i).get("is_delete").equals("1")){
								HashMap<String, Object> item = flowItems.get(i);
								item.put("is_delete", "0");
								flowItems.set(i, item);
							}
						}
					}
					
					// allViews is walked as a list of lists of views. Every tag is repainted
					// unselected to match the "is_delete" reset above.
					if(flowLayout.allViews.size() > 0){
						count = flowLayout.allViews.size();
						for(int i=0; i<count; i++){
							int icount = flowLayout.allViews.get(i).size();
							for(int k=0; k<icount; k++){
								flowLayout.allViews.get(i).get(k).setBackgroundDrawable(getResources().getDrawable(R.drawable.skill_un_select));
							}
						}
					}
					
					if(editItems.size() > 0){
						count = editItems.size();
						for(int i=0; i<count; i++){
							HashMap<String, Object> item = editItems.get(i);
							item.put("is_edit", "0");
							item.put("is_select", "0");
							editItems.set(i, item);
						}
						// Without this notify, the list keeps drawing the old checkbox state.
						skillAdapter.notifyDataSetChanged();
					}
					
				}else{
					bottomPanel.setVisibility(View.VISIBLE);
					editPanel.setVisibility(View.VISIBLE);
					deletePanel.setVisibility(View.GONE);
					
					if(editItems.size() > 0){
						count = editItems.size();
						for(int i=0; i<count; i++){
							HashMap<String, Object> item = editItems.get(i);
							// Entering edit mode sets only "is_edit". "is_select" keeps its value,
							// which the branches that close edit mode always clear.
							item.put("is_edit", "1");
							editItems.set(i, item);
						}
						
						skillAdapter.notifyDataSetChanged();
					}
				}
				break;
			// Closes every panel and clears the same flags as leaving edit mode. This click sends
			// nothing to the server.
			case R.id.tv_skill_edit_submit:
				bottomPanel.setVisibility(View.GONE);
				editPanel.setVisibility(View.GONE);
				deletePanel.setVisibility(View.GONE);
				
				if(flowItems.size() > 0){
					count = flowItems.size();
					for(int i=0; i<count; i++){
						if(flowItems.get(i).get("is_delete").equals("1")){
							HashMap<String, Object> item = flowItems.get(i);
							item.put("is_delete", "0");
							flowItems.set(i, item);
						}
					}
				}
				
				if(flowLayout.allViews.size() > 0){
					count = flowLayout.allViews.size();
					for(int i=0; i<count; i++){
						int icount = flowLayout.allViews.get(i).size();
						for(int k=0; k<icount; k++){
							flowLayout.allViews.get(i).get(k).setBackgroundDrawable(getResources().getDrawable(R.drawable.skill_un_select));
						}
					}
				}
				
				if(editItems.size() > 0){
					count = editItems.size();
					for(int i=0; i<count; i++){
						HashMap<String, Object> item = editItems.get(i);
						item.put("is_edit", "0");
						item.put("is_select", "0");
						editItems.set(i, item);
					}
					skillAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.btn_skill_add:
				Intent skillAddActivity = new Intent(appContext, SkillAddActivity.class);
				startActivity(skillAddActivity);
				break;
			case R.id.btn_skill_delete:
				// Both strings are reset on each press, so earlier picks never carry over.
				deleteIds = "";
				selectedIds = "";
				if(flowItems.size() > 0){
					count = flowItems.size();
					for(int i=0; i<count; i++){
						if(flowItems.get(i).get("is_delete").equals("1")){
							deleteIds = deleteIds+flowItems.get(i).get("id")+",";
						}
					}
					if(!deleteIds.equals("")){
						// Drops the trailing comma. For example, "3,7," becomes "3,7". The empty
						// check avoids cutting an empty string.
						deleteIds = deleteIds.substring(0,deleteIds.length()-1);	
					}
				}
				
				if(editItems.size() > 0){
					count = editItems.size();
					for(int i=0; i<count; i++){
						if(editItems.get(i).get("is_select").equals("1")){
							selectedIds = selectedIds+editItems.get(i).get("id")+",";
						}
					}
					if(!selectedIds.equals("")){
						selectedIds = selectedIds.substring(0,selectedIds.length()-1);	
					}
				}
				
				// With nothing picked in either view, a toast appears and no dialog opens.
				if(deleteIds.equals("") && selectedIds.equals("")){
					Toast.makeText(appContext, getString(R.string.message_select_delete_skill), Toast.LENGTH_SHORT).show();
					break;
				}
				
				// The confirm and cancel listeners both receive this activity, so they can read
				// deleteIds and selectedIds.
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.message_attention))
				.setMessage("您确定要删除选定的信息吗？")
				.setPositiveButton(R.string.btn_confirm, new SkillDeleteConfirmListener(this))
				.setNegativeButton(R.string.btn_cancel, new SkillDeleteCancelListener(this))
				.show();
				break;
			case R.id.tv_delete_btn:
				// Toggles the delete panel, and the edit panel stays hidden either way. The flag
				// and background resets below run whether the panel opens or closes.
				if(deletePanel.getVisibility() == View.VISIBLE){
					bottomPanel.setVisibility(View.GONE);
					editPanel.setVisibility(View.GONE);
					deletePanel.setVisibility(View.GONE);
				}else{
					bottomPanel.setVisibility(View.VISIBLE);
					editPanel.setVisibility(View.GONE);
					deletePanel.setVisibility(View.VISIBLE);
				}
				
				if(flowItems.size() > 0){
					count = flowItems.size();
					for(int i=0; i<count; i++){
						if(flowItems.get(i).get("is_delete").equals("1")){
							HashMap<String, Object> item = flowItems.get(i);
							item.put("is_delete", "0");
							flowItems.set(i, item);
						}
					}
				}
				
				if(flowLayout.allViews.size() > 0){
					count = flowLayout.allViews.size();
					for(int i=0; i<count; i++){
						int icount = flowLayout.allViews.get(i).size();
						for(int k=0; k<icount; k++){
							flowLayout.allViews.get(i).get(k).setBackgroundDrawable(getResources().getDrawable(R.drawable.skill_un_select));
						}
					}
				}
				
				if(editItems.size() > 0){
					count = editItems.size();
					for(int i=0; i<count; i++){
						HashMap<String, Object> item = editItems.get(i);
						item.put("is_edit", "0");
						item.put("is_select", "0");
						editItems.set(i, item);
					}
					skillAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.tv_search_btn:
				// An empty field only shows a toast. Otherwise the text is copied into
				// searchKeyword, where searchTask reads it, and the search thread starts.
				if(searchInput.getText() != null && searchInput.getText().length() <= 0){
					Toast.makeText(appContext, R.string.message_input_keyword_empty, Toast.LENGTH_SHORT).show();
				}else{
					searchKeyword = searchInput.getText().toString();
					new Thread(searchTask).start();
				}
				break;
		}
	}

	/**
	 * Handlers and tasks are field initializers bound to this activity. They exist before onCreate
	 * runs.
	 */
	Handler flowHandler = new FlowLoadHandler(this);
	private Runnable flowLoadTask = new FlowLoadTask(this);
	Handler actionHandler = new ActionHandler(this);
	/**
	 * Runs on a worker thread and calls "ipapi/get_trainee_skill_2_list?sid=sid-" followed by the
	 * stored session id. flowItems is cleared first, so any failure leaves it empty. A non-200
	 * status, an empty body or any exception posts message 1 to flowHandler. A reply with success
	 * false stores "field" and "message" and posts message 2. On success it posts nothing and
	 * returns true, leaving the next step to the caller.
	 */
	final boolean loadFlowSkills() {
		flowItems.clear();
		JSONObject replyJson = null;
		StringBuilder urlStr = new StringBuilder();
		urlStr.append("ipapi/get_trainee_skill_2_list?sid=sid-");
		urlStr.append(prefs.getString("USER_SESSION_ID"));
			
		try {			
			HttpResponse response = apiClient.get(urlStr.toString());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity(), "utf-8");
				if (!result.equals("")) {
					JSONTokener jsonTokener = new JSONTokener(result);
					replyJson = (JSONObject) jsonTokener.nextValue();
					if (replyJson != null && !replyJson.equals("")){
						if(replyJson.getBoolean("success")){
							JSONObject jData = replyJson.getJSONObject("data");
							if (jData != null && !jData.equals("")) {
								JSONArray jArray = jData.getJSONArray("item_list");
								int length = jArray.length();  
			                    for (int i = 0; i < length; i++) {
			                    	JSONObject jItem = jArray.getJSONObject(i);
			                    	if(jItem != null && !jItem.equals("")){
			                			HashMap<String, Object> item = new HashMap<String, Object>();
			                    		item.put("id", jItem.getString("id"));
			                    		item.put("title", jItem.getString("title"));
			                    		item.put("is_delete", "0");
			                    		flowItems.add(item);
			                    	}
			                    }
							}
							// The same result fields are written by loadSkills, which may run at
							// the same time on another thread.
							resultStatus = "success";
							resultMessage = getString(R.string.message_loaded);
							return true;
						}else{
							resultStatus = replyJson.getString("field");
							resultMessage = replyJson.getString("message");
							flowHandler.sendEmptyMessage(2);
							return false;
						}
					}else{
						flowHandler.sendEmptyMessage(1);
						return false;
					}
				} else {
					flowHandler.sendEmptyMessage(1);
					return false;
				}
			} else {
				flowHandler.sendEmptyMessage(1);
				return false;
			}
		} catch (Exception e) {
			flowHandler.sendEmptyMessage(1);
			e.printStackTrace();
			return false;
		}
	}
	
	Handler listHandler = new SkillListHandler(this);
	private Runnable listLoadTask = new ListLoadTask(this);
	/**
	 * Same request and error pattern as loadFlowSkills, but calls "ipapi/get_trainee_skill_list"
	 * and reports through listHandler. Each item gains "grade_name" and "path_thumb", and both
	 * flags start at "0".
	 */
	final boolean loadSkills() {
		skillItems.clear();
		JSONObject replyJson = null;
		StringBuilder urlStr = new StringBuilder();
		urlStr.append("ipapi/get_trainee_skill_list?sid=sid-");
		urlStr.append(prefs.getString("USER_SESSION_ID"));
			
		try {			
			HttpResponse response = apiClient.get(urlStr.toString());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity(), "utf-8");
				if (!result.equals("")) {
					JSONTokener jsonTokener = new JSONTokener(result);
					replyJson = (JSONObject) jsonTokener.nextValue();
					if (replyJson != null && !replyJson.equals("")){
						if(replyJson.getBoolean("success")){
							JSONObject jData = replyJson.getJSONObject("data");
							if (jData != null && !jData.equals("")) {
								JSONArray jArray = jData.getJSONArray("item_list");
								int length = jArray.length();  
			                    for (int i = 0; i < length; i++) {
			                    	JSONObject jItem = jArray.getJSONObject(i);
			                    	if(jItem != null && !jItem.equals("")){
			                			HashMap<String, Object> item = new HashMap<String, Object>();
			                    		item.put("id", jItem.getString("id"));
			                    		item.put("title", jItem.getString("title"));
			                    		item.put("grade_name", jItem.getString("grade_name"));
			                    		item.put("path_thumb", jItem.getString("path_thumb"));
			                    		item.put("is_select", "0");
			                    		item.put("is_edit", "0");
			                    		skillItems.add(item);
			                    	}
			                    }
							}
							resultStatus = "success";
							resultMessage = getString(R.string.message_loaded);
							return true;
						}else{
							resultStatus = replyJson.getString("field");
							resultMessage = replyJson.getString("message");
							listHandler.sendEmptyMessage(2);
							return false;
						}
					}else{
						listHandler.sendEmptyMessage(1);
						return false;
					}
				} else {
					listHandler.sendEmptyMessage(1);
					return false;
				}
			} else {
				listHandler.sendEmptyMessage(1);
				return false;
			}
		} catch (Exception e) {
			listHandler.sendEmptyMessage(1);
			e.printStackTrace();
			return false;
		}
	}
	
	Runnable deleteTask = new DeleteTask(this);
	Handler resultHandler = new SkillDeleteHandler(this);
	Runnable refreshTask = new RefreshTask(this);
	Handler refreshHandler = new RefreshHandler(this);
	
	private Runnable searchTask = new SearchTask(this);

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if(editItems.size() > 0){
			int count = editItems.size();
			for(int i=0; i<count; i++){
				if(editItems.get(i).get("id").equals(button.getTag())){
					if(isChecked){
						HashMap<String, Object> item = editItems.get(i);
						item.put("is_select", "1");
						editItems.set(i, item);
					}else{
						HashMap<String, Object> item = editItems.get(i);
						item.put("is_select", "0");
						editItems.set(i, item);
					}
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		// The list is reloaded only when the ADD_SKILL_FLUSH preference holds a non-empty value.
		// The flag is emptied first, so one value triggers one reload.
		if(prefs.contains("ADD_SKILL_FLUSH") && !prefs.getString("ADD_SKILL_FLUSH").equals("")){
			prefs.putString("ADD_SKILL_FLUSH", "");
			// 更新编辑列表
			editItems.clear();
			// Notifying right after clearing removes the old rows before the new load finishes.
			skillAdapter.notifyDataSetChanged();
			if (!networkChecker.isNetworkAvailable(appContext)) {
				listHandler.sendEmptyMessage(4);
			}else{
				// Only the list reloads here. The flow tags are reloaded in onResume, depending on
				// needsRefresh.
				new Thread(listLoadTask).start();
			}
			
		}
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(appContext);
		
		if (needsRefresh) {
			showProgress(R.string.message_loading);
			new Thread(flowLoadTask).start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(appContext);
	}

	/**
	 * Reuses one dialog per activity and only changes its message. The back key can cancel it, but
	 * a touch outside cannot.
	 */
	private void showProgress(int resId) {
		if (progressDialog != null) {
			progressDialog.setMessage(getString(resId));
			progressDialog.show();
		} else {
			progressDialog = new ProgressDialog(this,
					ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage(getString(resId));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
}
