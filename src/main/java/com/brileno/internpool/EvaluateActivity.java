/*
 * Shows the user's evaluation list, with a loading layout and RoundProgressBar covering it until
 * data arrives. onCreate starts evaluationLoader on a thread, or sends loadHandler message 4 when
 * there is no network, and always starts the refresher thread. loadEvaluations blocks on HTTP,
 * turns each item into a map in newEvaluations, and reports failures to loadHandler as message 1
 * or 2. Clicks on an item's expand or collapse views set its "is_open" flag and redraw the
 * adapter.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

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
 * This activity is also the click listener handed to EvaluateAdapter, so row clicks come back to
 * onClick.
 */
public class EvaluateActivity extends Activity implements View.OnClickListener {
	ListView listView;
	private View headerView;
	private View footerView;
	SimpleAdapter adapter;
	RoundProgressBar progressBar;
	RelativeLayout loadingLayout;
	
	Context appContext = null;
	private PreferenceStore session;
	/**
	 * When true, onResume repeats the load, but only while loadProgress is below 100.
	 */
	boolean needsRefresh = false;
	
	/**
	 * evaluations backs the adapter; loadEvaluations fills newEvaluations instead.
	 */
	ArrayList<HashMap<String, Object>> evaluations = new ArrayList<HashMap<String,Object>>();
	ArrayList<HashMap<String, Object>> newEvaluations = new ArrayList<HashMap<String,Object>>();
	int loadProgress = 0;
	int maxRetries = 3;
	
	private ApiClient apiClient = null;
	private NetworkHelper netChecker = null;
	String resultStatus = "";
	String resultMessage = "";
	
	Handler loadHandler = new EvaluateLoadHandler(this);
	private Runnable evaluationLoader = new EvaluateLoadRunnable(this);
	
	Handler listHandler = new EvaluateResultHandler(this);
	private Runnable refresher = new EvaluateRefreshRunnable(this);
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        appContext = this.getApplicationContext();
        PushAgent.getInstance(appContext).onAppStart();
		
        apiClient = new ApiClient();
    	netChecker = new NetworkHelper();
    	session = new PreferenceStore(this.getApplicationContext());
    	
        Button backButton = (Button)findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        
        progressBar = (RoundProgressBar)findViewById(R.id.progressBar);
        loadingLayout = (RelativeLayout)findViewById(R.id.loadingLayout);
        
        listView = (ListView)findViewById(R.id.customerListView);
        // Inflated with a null parent, so layout params from the header and footer root views are
        // not applied at inflate time.
        headerView = this.getLayoutInflater().inflate(R.layout.activity_evaluate_title_header, null);
        footerView = this.getLayoutInflater().inflate(R.layout.activity_evaluate_loading_footer, null);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        
        // The list stays invisible behind the loading layout until data is shown.
        loadingLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        
        adapter = new EvaluateAdapter(appContext,
                evaluations,//数据来源
                R.layout.activity_evaluate_item,
                new String[] {"company_name", "job_name", "display", "content", "time_start_end"},  
                //动态数组中的数据源的键对应到列表项的ID  
                new int[] { R.id.companyNameTextView, R.id.middleTextView, R.id.showTextView, R.id.descriptionTextView, R.id.timeRangeTextView },
                this
        );

        //添加并且显示  
        listView.setAdapter(adapter);
        
        // Offline sends message 4 instead of starting the loader; the refresher thread starts
        // either way.
        if (!netChecker.isNetworkAvailable(appContext)) {
			loadHandler.sendEmptyMessage(4);
		} else {
			new Thread(evaluationLoader).start();
		}
        
        new Thread(refresher).start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
	    // Only delegates, so Back keeps its default behaviour.
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.expandButton:
			// Finds the first evaluation whose "id" string equals the clicked view's tag text,
			// such as tag "42" matching id "42", and marks it open.
			if (evaluations.size() > 0) {
				for (int i = 0, nLen = evaluations.size(); i < nLen; i ++) {
	    			if (evaluations.get(i).get("id").equals(v.getTag().toString())) {
	    				HashMap<String,Object> map = evaluations.get(i);
	    				map.put("is_open", "1");
	    				evaluations.set(i, map);
	    				break;
	    			}
				}
				adapter.notifyDataSetChanged();
			}
			
			break;
		// The same id lookup, but it sets "is_open" back to "0" to collapse the row.
		case R.id.expandedLayout:
			if (evaluations.size() > 0) {
				for (int i = 0, nLen = evaluations.size(); i < nLen; i ++) {
	    			if (evaluations.get(i).get("id").equals(v.getTag().toString())) {
	    				HashMap<String,Object> map = evaluations.get(i);
	    				map.put("is_open", "0");
	    				evaluations.set(i, map);
	    				break;
	    			}
				}
				adapter.notifyDataSetChanged();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Blocking network call; run it off the main thread. newEvaluations is cleared first, so it
	 * holds only this call's items. It returns true only when the server's "success" flag is true.
	 */
	final boolean loadEvaluations() {
    	boolean result = false;
    	newEvaluations.clear();
    	
    	String url = "ipapi/get_user_evaluate_list?sid=sid-"  + session.getString("USER_SESSION_ID");
    	
    	try {
    		HttpResponse httpResponse = apiClient.get(url);
    		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String jsonData = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				
				if (!jsonData.equals("")) {
					JSONObject jsonObj = (JSONObject) new JSONTokener(jsonData).nextValue();
					
					if (jsonObj != null && !jsonObj.equals("")) {
						if (jsonObj.getBoolean("success")) {
							JSONObject jsonResult = jsonObj.getJSONObject("data");

			        		if (jsonResult != null && !jsonResult.equals("")) {
			    				JSONArray jsonJobs = jsonResult.getJSONArray("item_list");
			        			int nLen = jsonJobs.length();
			        			
			        			for (int i = 0; i < nLen; i ++) {
			        				JSONObject jsonJob = jsonJobs.getJSONObject(i);
			        				
			        				if (jsonJob != null && !jsonJob.equals("")) {
			        					HashMap<String, Object> map = new HashMap<String, Object>();
				        				map.put("id", jsonJob.getString("id"));
				        				map.put("company_name", jsonJob.getString("company_name"));
				        				map.put("job_name", jsonJob.getString("job_name"));
				        				map.put("start_time", jsonJob.getString("offer_time"));
				        				map.put("end_time", jsonJob.getString("leave_time"));
				        				// Joins offer_time and leave_time as "X 至 Y".
				        				map.put("time_start_end", jsonJob.getString("offer_time") + " 至 " + jsonJob.getString("leave_time"));
				        				// Stores a drawable resource id: show_alert when auth_com
				        				// is 1, otherwise show_normal.
				        				if (jsonJob.getInt("auth_com") == 1) {
				        					map.put("display", R.drawable.show_alert);
				        				} else {
				        					map.put("display", R.drawable.show_normal);
				        				}
				        				map.put("content", jsonJob.getString("content"));
				        				map.put("level", jsonJob.getString("level"));
								        map.put("path_thumb", jsonJob.getString("path_thumb"));
								        // Every item starts collapsed; onClick changes this flag.
								        map.put("is_open", "0");
								        newEvaluations.add(map);
			        				}
			        			}
			                }
			                
			                result = true;
			                resultStatus = "success";
			                resultMessage = this.getString(R.string.status_success);
						} else {
							resultStatus = jsonObj.getString("field");
		        			resultMessage = jsonObj.getString("message");
			                // Message 2 means the server rejected the request; message 1, below,
			                // covers HTTP, empty-body and parse failures.
			                loadHandler.sendEmptyMessage(2);
						}
					} else {
						loadHandler.sendEmptyMessage(1);
					}
				} else {
					loadHandler.sendEmptyMessage(1);
				}
    		} else {
    			loadHandler.sendEmptyMessage(1);
    		}
		} catch (Exception e) {
			// Any exception, such as a missing JSON key, gives message 1; items parsed before it
			// stay in newEvaluations.
			loadHandler.sendEmptyMessage(1);
            e.printStackTrace();
		}
    	
    	return result;
    }
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(appContext);
		
		// A reload happens only while loadProgress is below 100 and needsRefresh is set.
		if (loadProgress < 100) {
			if (needsRefresh) {
				if (!netChecker.isNetworkAvailable(appContext)) {
					loadHandler.sendEmptyMessage(4);
				} else {
					new Thread(evaluationLoader).start();
				}

				// The refresher restarts along with the loader, and it also runs when the network
				// is unavailable.
				new Thread(refresher).start();
			}
		}
	}
	
	@Override
	public void onPause() {
	     super.onPause();
	     MobclickAgent.onPause(appContext);
	}
}
