/*
 * Shows one company's detail screen with two tabs: a company info pane (banner pager, tag chips,
 * expandable description, call and share buttons) and a pull-to-refresh job list. onCreate wires
 * the views and starts background threads: companyInfoTask only when a "company_info_id" extra is
 * present, and jobsTask always. Job data flows from fetchJobs, which blocks on HTTP and fills the
 * shared newJobs buffer and the paging fields. JobListLoader then copies that buffer into jobList
 * on the UI thread and notifies jobAdapter. Failures are reported as numbered messages to
 * errorHandler.
 */
package com.brileno.internpool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.model.CompanyModel;
import com.brileno.internpool.util.NetworkHelper;
import com.brileno.internpool.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Handles every button click through the single onClick switch; the fields below are shared
 * between the worker threads and the handlers and runnables built from this activity.
 */
public class CompanyInfoActivity extends FragmentActivity implements View.OnClickListener {
	ViewPager bannerPager;
	String[] bannerTitles;
	ImageView[] indicatorViews;
	private XCFlowLayout tagLayout;
	
	ProgressDialog progressDialog = null;
	
	ArrayList<HashMap<String,Object>> tagList = new ArrayList<HashMap<String,Object>>();
	ArrayList<HashMap<String,Object>> jobList = new ArrayList<HashMap<String,Object>>();
	ArrayList<HashMap<String,Object>> newJobs = new ArrayList<HashMap<String,Object>>();
	/**
	 * Set to 1 from the server's is_next_page, but only by fetches whose updateMode is not 1;
	 * JobListLoader reads it before a loadMode 2 fetch.
	 */
	private int hasNextPage = 0;
	/**
	 * Highest job id seen during a first-page fetch; sent as minId when loadMode 2 loads the next
	 * page.
	 */
	int maxIdOnRefresh = 0;
	/**
	 * Highest job id from any fetch; loadMode 1 sends it in the keywordId slot of the URL.
	 */
	private int maxLoadedId = 0;
	int pageSize = 50;
	/**
	 * fetchJobs resets this to 1 on a first-page fetch and moves it one past the requested page
	 * whenever hasNextPage is 1.
	 */
	int pageNumber = 1;
	/**
	 * 2 makes JobListLoader fetch the next page and append it, 1 makes it fetch and prepend; any
	 * other value fetches nothing and merges nothing.
	 */
	int loadMode = 0;
	CompanyModel companyModel = new CompanyModel();
	
	Context appContext = null;
	private Button backButton = null;
	Button callButton = null;
	ImageView shareButton = null;
	private Button tabInfoButton = null;
	private Button tabJobsButton = null;
	
	ImageView logoImage = null;
	ImageView companyLogo = null;
	TextView nameText = null;
	TextView addressText = null;
	TextView scaleText = null;
	TextView sizeText = null;
	TextView typeText = null;
	private ImageView expandButton = null;
	TextView descriptionText = null;
	private ImageView collapseButton = null;
	
	private RelativeLayout expandedLayout = null;
	private LinearLayout indicatorLayout = null;
	
	PullToRefreshListView jobListView = null;
	SimpleAdapter jobAdapter = null;
	
	ApiClient httpClient = null;
	NetworkHelper netChecker = null;
	PreferenceStore sessionStore;
	/**
	 * After a fetch these hold "success" and the status text, or the server's "field" and
	 * "message" when it reports failure.
	 */
	String resultStatus = "";
	String resultMessage = "";
	
	int companyId = 0;
	JSONObject companyInfo = null;
	int selectedIndex = 0;
	private Timer timer;
	
	private AdapterView.OnItemClickListener itemClickListener = new JobItemClickListener(this);
	
	Handler loadHandler = new CompanyInfoLoadHandler(this);
	private Runnable companyInfoTask = new CompanyInfoLoadRunnable(this);
	
	Handler errorHandler = new CompanyErrorHandler(this);
	Handler dataHandler = new CompanyDataHandler(this);
	private Runnable jobsTask = new JobsLoadRunnable(this);
	
	private Runnable shareTask = new ShareRunnable(this);
	/**
	 * When true, onResume shows the progress dialog and restarts both background loads.
	 */
	boolean needsRefresh = false;
		
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info);
        appContext = this.getApplicationContext();
        PushAgent.getInstance(appContext).onAppStart();
		
		// The dialog is shown before any load thread starts, so it is visible while they run.
		showProgress(R.string.loading);
		
		backButton = (Button)findViewById(R.id.backButton);
		shareButton = (ImageView)findViewById(R.id.shareButton);
		tabInfoButton = (Button)findViewById(R.id.tabInfoButton);
		tabJobsButton = (Button)findViewById(R.id.tabJobsButton);
		callButton = (Button)findViewById(R.id.callButton);
		
		callButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		tabInfoButton.setOnClickListener(this);
		tabJobsButton.setOnClickListener(this);
		// The info tab starts selected, and the job list is hidden further down to match it.
		tabInfoButton.setSelected(true);
		
		tagLayout = (XCFlowLayout) findViewById(R.id.tagLayout);
		
		logoImage = (ImageView)findViewById(R.id.logoImage);
		companyLogo = (ImageView)findViewById(R.id.companyLogo);
		nameText = (TextView)findViewById(R.id.nameText);
		addressText = (TextView)findViewById(R.id.addressText);
		scaleText = (TextView)findViewById(R.id.scaleText);
		sizeText = (TextView)findViewById(R.id.sizeText);
		typeText = (TextView)findViewById(R.id.typeText);
		expandButton = (ImageView)findViewById(R.id.expandButton);
		descriptionText = (TextView)findViewById(R.id.descriptionText);
		collapseButton = (ImageView)findViewById(R.id.collapseButton);
		expandedLayout = (RelativeLayout)findViewById(R.id.expandedLayout);
		indicatorLayout = (LinearLayout)findViewById(R.id.indicatorLayout);
		expandButton.setOnClickListener(this);
		collapseButton.setOnClickListener(this);
		
		RelativeLayout companyInfoLayout = (RelativeLayout)findViewById(R.id.companyInfoLayout);
		companyInfoLayout.setOnTouchListener(new ExpandTouchListener(this));
    	
        httpClient = new ApiClient();
    	netChecker = new NetworkHelper();
    	sessionStore = new PreferenceStore(this.getApplicationContext());
    	
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("company_info_id")) {
        	// Integer.parseInt throws NumberFormatException for a non-numeric extra; with no
        	// extra, companyId stays 0 and only the jobs thread is started.
        	companyId = Integer.parseInt(getIntent().getStringExtra("company_info_id"));
        	new Thread(companyInfoTask).start();
        }
        
    	jobListView = (PullToRefreshListView)findViewById(R.id.customerListView);
    	// BOTH allows pulling from the top and from the bottom of the list.
    	jobListView.setMode(PullToRefreshBase.Mode.BOTH);
        jobListView.setOnRefreshListener(new JobsRefreshListener(this));
        jobListView.setOnItemClickListener(this.itemClickListener);
    
    	//set list adapter
    	jobAdapter = new SimpleAdapter(  
                this,
                jobList,//数据来源    
                R.layout.activity_company_info_job_item,
                new String[] {"title", "add_time_format", "job_address", "menu_name"},  
                //动态数组中的数据源的键对应到列表项的ID    
                new int[] {R.id.titleTextView,R.id.timeTextView,R.id.addressTextView, R.id.typeTextView}  
        );
        // The adapter holds the same jobList object that JobListLoader changes, so
        // notifyDataSetChanged is enough to redraw it.
        jobListView.setAdapter(jobAdapter);
        jobListView.setVisibility(View.GONE);
        
        // Runs whether or not a company id was supplied.
        new Thread(jobsTask).start();	
	}
	
	/**
	 * Builds one white 12sp TextView for each tagList entry and adds it to tagLayout. Margins
	 * scale with screen density: at density 2.0 the left margin is 36 px and the bottom margin 20
	 * px. Views are added next to whatever tagLayout already holds.
	 */
	final void renderTags() {
		DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float deviceScale = dm.density;
        
        MarginLayoutParams tagParams = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagParams.leftMargin = (int)(18 * deviceScale);
        tagParams.rightMargin = 0;
        tagParams.topMargin = 0;
        tagParams.bottomMargin = (int)(10 * deviceScale);
		
		int nCount = tagList.size();  
        for (int i= 0; i < nCount; i++) {  
            TextView view = new TextView(this);  
            // Each entry needs "title", "id" and "is_delete" keys; a missing key makes toString or
            // equals throw NullPointerException.
            view.setText(tagList.get(i).get("title").toString());
            view.setTag(tagList.get(i).get("id").toString());
            view.setTextColor(Color.WHITE);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            
            // The comparison is with the String "1", so only a String value selects tag_delete;
            // anything else gets tag_add.
            if (tagList.get(i).get("is_delete").equals("1")) {
            	view.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tag_delete));
            } else {
            	view.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tag_add));
            }
            
            tagLayout.addView(view, tagParams);
        } 
	}
	
	/**
	 * bannerTitles must be set before this call. It creates one pager page and one indicator dot
	 * per title, with the first dot drawn as enabled.
	 */
	final void initBanner() {
		JobPagerAdapter adapter = new JobPagerAdapter(getSupportFragmentManager());

		bannerPager = (ViewPager) findViewById(R.id.bannerPager);   
		bannerPager.setAdapter(adapter); 
		bannerPager.setOnPageChangeListener(new BannerPageChangeListener(this));
		
		indicatorViews = new ImageView[bannerTitles.length];
		
		for(int i = 0; i < indicatorViews.length; i ++) {
			ImageView imageView = new ImageView(this);
			// 12 by 12 raw pixels, not scaled by density.
			LayoutParams params = new LayoutParams(12, 12);		 
			imageView.setLayoutParams(params);
			indicatorViews[i] = imageView;
			if(i == 0) {
				indicatorViews[i].setBackgroundResource(R.drawable.circle_enable);
			} else {
				indicatorViews[i].setBackgroundResource(R.drawable.circle_disable);
			}
			 
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			 new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			
			indicatorLayout.addView(imageView, layoutParams);
		}
		
		timer = new Timer();
		// BannerTimerTask runs on the Timer's own thread: first after 3 s, then every 3 s. Each
		// call to initBanner starts another Timer; onDestroy cancels the last one.
		timer.schedule(new BannerTimerTask(this), 3000, 3000);
	}
	 
	/**
	 * Builds a new CompanyInfoFragment for each position and hands it that position's banner title
	 * under the "arg" key.
	 */
	class JobPagerAdapter extends FragmentPagerAdapter {
		public JobPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new CompanyInfoFragment();
			Bundle args = new Bundle();
			args.putString("arg", bannerTitles[position]);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return bannerTitles.length;
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
	    //press back button to close this screen
	     if (keyCode == KeyEvent.KEYCODE_BACK){
	    	finish();
	     }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()) {
		case R.id.backButton:
			finish();
			break;
		// The two tab buttons switch between infoLayout and jobListView by toggling visibility and
		// selected state.
		case R.id.tabInfoButton:
			tabInfoButton.setSelected(true);
			tabJobsButton.setSelected(false);
			findViewById(R.id.infoLayout).setVisibility(View.VISIBLE);
			jobListView.setVisibility(View.GONE);
			break;
		case R.id.tabJobsButton:
			tabInfoButton.setSelected(false);
			tabJobsButton.setSelected(true);
			findViewById(R.id.infoLayout).setVisibility(View.GONE);
			jobListView.setVisibility(View.VISIBLE);
			break;
		case R.id.expandButton:
			expandButton.setVisibility(View.GONE);
			expandedLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.addressLayout).setVisibility(View.GONE);
			// Expanding lifts the description limit to 100 lines and hides the address row;
			// collapsing restores 3 lines and the address row.
			descriptionText.setMaxLines(100);
			break;
		case R.id.collapseButton:
			expandButton.setVisibility(View.VISIBLE);
			expandedLayout.setVisibility(View.GONE);
			findViewById(R.id.addressLayout).setVisibility(View.VISIBLE);
			descriptionText.setMaxLines(3);
			break;
		case R.id.callButton:
			// The number comes from callButton's tag. ACTION_CALL dials straight away rather than
			// opening the dialer, which requires the CALL_PHONE permission.
			intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + callButton.getTag())); 
			startActivity(intent);
			break;
		case R.id.shareButton:
			// Sharing runs on its own thread, so the click handler returns at once.
			new Thread(shareTask).start();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Blocking network call; run it off the main thread. The arguments fill the URL path in
	 * declared order. It returns true only when the server's "success" flag is true. Otherwise it
	 * sends errorHandler message 1 for HTTP, empty-body or parse failures and message 2 for a
	 * failure the server reports.
	 */
	final boolean fetchJobs(int companyId, int schoolType, int eduType, int functionId, int industryId, 
    		int minId, int keywordId, int pageSize, int pageNumber, boolean isFirstPage, int updateMode) {
    	boolean result = false;
    	
    	// A first-page fetch resets both id trackers and the page counter before any items are
    	// read.
    	if (isFirstPage) {
        	maxIdOnRefresh = 0;
        	maxLoadedId = 0;
        	this.pageNumber = 1;
    	}
    	// Clearing here means newJobs holds only this call's items.
    	newJobs.clear();
    	
    	// For example, companyId 7, zeros for the filters, pageSize 50 and pageNumber 1 give
    	// "ipapi/get_job_list/7/0/0/0/0/0/0/50/1?sid=sid-" followed by the stored session id.
    	String url = "ipapi/get_job_list/" + companyId + "/" + schoolType + "/" + eduType + "/" + functionId + "/" + 
    			industryId + "/" + minId + "/" + keywordId + "/" + pageSize + "/" + pageNumber + "?sid=sid-"  + sessionStore.getString("USER_SESSION_ID");

    	try {
    		HttpResponse httpResponse = httpClient.get(url);
    		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String jsonData = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				
				if (!jsonData.equals("")) {
					// The cast throws ClassCastException when the body is a JSON array or a bare
					// value; the catch below turns that into message 1.
					JSONObject jsonObj = (JSONObject) new JSONTokener(jsonData).nextValue();
					
					if (jsonObj != null && !jsonObj.equals("")) {
						if (jsonObj.getBoolean("success")) {
							JSONObject jsonResult = jsonObj.getJSONObject("data");

			        		if (jsonResult != null && !jsonResult.equals("")) {
			    				JSONArray jsonJobs = jsonResult.getJSONArray("item_list");
			        			int nLen = jsonJobs.length();
			        			
			        			// automated updates leave the paging state unchanged
			        			if (updateMode != 1) {
									hasNextPage = jsonResult.getInt("is_next_page");
							    }
			        			
			        			for (int i = 0; i < nLen; i ++) {
			        				JSONObject jsonJob = jsonJobs.getJSONObject(i);
			        				
			        				if (jsonJob != null && !jsonJob.equals("")) {
			        					HashMap<String, Object> map = new HashMap<String, Object>();
				        				map.put("id", jsonJob.getString("id"));
				        				map.put("title", jsonJob.getString("title"));
				        				
				        				JSONArray addressJson = jsonJob.getJSONArray("address_list");
				        				int totalLen = addressJson.length();
				        				String address = "";
				        				// only the first two addresses are shown
				        				for (int j = 0; j < totalLen; j ++) {
				        					if (j < 2) {
				        						// Addresses are joined with no separator:
				        						// ["A","B","C"] becomes "AB".
				        						address += addressJson.get(j);
				        					}
				        				}
				        				map.put("job_address", address);
				        				
								        map.put("add_time_format", jsonJob.getString("add_time_format"));
								        map.put("menu_name", jsonJob.getString("menu_name"));
								        newJobs.add(map);
								        
								        if (isFirstPage) {
								        	// Only first-page fetches move maxIdOnRefresh, while
								        	// maxLoadedId follows every fetch.
								        	maxIdOnRefresh = Math.max(maxIdOnRefresh, jsonJob.getInt("id"));
								        }
								        maxLoadedId = Math.max(maxLoadedId, jsonJob.getInt("id"));
			        				}
			        			}
			                }
			        		
			                result = true;
			                resultStatus = "success";
			                resultMessage = this.getString(R.string.status_success);
			                
			                if (hasNextPage == 1) {
			                	// Uses the pageNumber parameter, not the field: a call for page 3
			                	// sets the field to 4.
			                	this.pageNumber = (pageNumber + 1);
			                }
						} else {
							resultStatus = jsonObj.getString("field");
		        			resultMessage = jsonObj.getString("message");
			                errorHandler.sendEmptyMessage(2);
						}
					} else {
						errorHandler.sendEmptyMessage(1);
					}
				} else {
					errorHandler.sendEmptyMessage(1);
				}
    		} else {
    			errorHandler.sendEmptyMessage(1);
    		}
		} catch (Exception e) {
			errorHandler.sendEmptyMessage(1);
            e.printStackTrace();
		}
    	
    	return result;
    }
	
	/**
	 * Chooses a fetch from loadMode on a worker thread, then merges the shared newJobs buffer into
	 * jobList on the UI thread.
	 */
	class JobListLoader extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... unused) {
			try {
				if (loadMode == 2) {
	        		// With no further page it sends message 5 and fetches nothing.
	        		if (hasNextPage == 1) {
	        			fetchJobs(companyId, 0, 0, 0, 0, maxIdOnRefresh, 0, pageSize, pageNumber, false, 2);
	        		} else {
	        			errorHandler.sendEmptyMessage(5);
	        		}
	        	} else if (loadMode == 1) {
	        		// Fetches up to 100 items from page 1. updateMode 1 leaves hasNextPage and
	        		// pageNumber unchanged.
	        		fetchJobs(companyId, 0, 0, 0, 0, 0, maxLoadedId, 100, 1, false, 1);
	        	}
	        } catch (Exception e) {
	        }
	        
	        // Returns the shared newJobs list itself, so onPostExecute works on the same object
	        // that fetchJobs fills.
	        return CompanyInfoActivity.this.newJobs;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			if (loadMode == 2) {
				if (result != null && result.size() > 0) {
					// Paging results go at the end of the list, while loadMode 1 results go at the
					// front.
					jobList.addAll(jobList.size(), result);
					// The buffer is cleared once addAll has copied its items into jobList.
					newJobs.clear();
				}
			} else if (loadMode == 1) {
				if (result != null && result.size() > 0) {
					jobList.addAll(0, result);
					newJobs.clear();
				}
			}
			
			// Runs even when nothing was merged, so the pull-to-refresh indicator always stops.
			jobAdapter.notifyDataSetChanged();
			jobListView.onRefreshComplete();
			
			super.onPostExecute(result);
		}
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(appContext);
		
		if (needsRefresh) {
			showProgress(R.string.loading);
			
			new Thread(companyInfoTask).start();
			new Thread(jobsTask).start();
		}
	}
	
	@Override
	public void onPause() {
	     super.onPause();
	     MobclickAgent.onPause(appContext);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the banner timer; only the Timer from the latest initBanner call is held here.
		if (timer != null) timer.cancel();
	}
	
	private void showProgress(int stringId) {
		if (progressDialog != null) {
			progressDialog.setMessage(this.getString(stringId));
			progressDialog.show();
		} else {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage(this.getString(stringId));
			progressDialog.setCanceledOnTouchOutside(false);
			// A back press can dismiss the dialog, but a touch outside it cannot.
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
}
