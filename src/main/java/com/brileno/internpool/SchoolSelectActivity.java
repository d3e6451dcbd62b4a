/*
 * Fetches the school list for one area from the web API on a worker thread and shows each school's
 * name, with a loading layout covering the list until loading ends. The area comes from the
 * "area_id" intent extra, and stays an empty string without it. onCreate shows the loading layout,
 * hides the list, and binds the adapter to schoolRows. It then posts code 4 to uiHandler when
 * offline, or otherwise starts loadSchoolsTask, and it starts backgroundTask in both cases.
 * loadSchools fills fetchedSchools and reports failures to uiHandler as codes 1 and 2. Both the
 * back key and the title button open SchoolAreaActivity and finish this screen.
 */
package com.brileno.internpool;

import android.app.Activity;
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

public class SchoolSelectActivity extends Activity implements View.OnClickListener{
	ListView listView;
	SimpleAdapter adapter;
	RoundProgressBar progressBar;
	RelativeLayout loadingLayout;
	
	Context context;
	PreferenceStore dataStore;
	
	/**学校列表数据源*/
	ArrayList<HashMap<String, Object>> schoolRows = new ArrayList<HashMap<String,Object>>();
	
	/**获取的学校的集合*/
	ArrayList<HashMap<String, Object>> fetchedSchools = new ArrayList<HashMap<String, Object>>();
	
	/**加载进度，100 为加载完成*/
	int loadProgress = 0;
	/**最大获取数据次数*/
	int maxRetries = 3;
	
	/** 网络处理类 */
	private ApiClient        netClient  = null;
	/** 系统信息操作类*/
	private NetworkHelper    appInfo    = null;
	
	/**接口返回结果*/
	String resultField = "";
	/**接口返回消息*/
	String resultMessage = "";
	
	/**地区id*/
	private String areaId = "";
	
	/**
	 * Created during construction with this activity, before onCreate has found the list.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new SchoolSelectItemClickListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_choose);
		
		context = this.getApplicationContext();
		PushAgent.getInstance(context).onAppStart();
		netClient = new ApiClient();
		appInfo = new NetworkHelper();
		dataStore = new PreferenceStore(context);
		
		((Button)this.findViewById(R.id.title_left_button)).setOnClickListener(this);
		
		//获取地区信息
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("area_id"))
			areaId = getIntent().getStringExtra("area_id");
		
		progressBar = (RoundProgressBar)this.findViewById(R.id.loading_bar);
		loadingLayout = (RelativeLayout)this.findViewById(R.id.loading_layout);
		listView = (ListView)this.findViewById(R.id.school_list_view);
		listView.setOnItemClickListener(itemClickListener);
		
		loadingLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		
		// The adapter displays schoolRows, not fetchedSchools, so fetched schools appear only
		// after they are placed in schoolRows. Each row's "school_name" value fills the name text
		// view.
		adapter = new SchoolSimpleAdapter(context, schoolRows,R.layout.select_school_item_layout, 
				new String[]{"school_name"}, 
				new int []{ R.id.school_name_text_view });
		listView.setAdapter(adapter);
		
		// When offline, code 4 is posted instead of a fetch, but backgroundTask is still started
		// just below.
		if(!appInfo.isNetworkAvailable(context))
			uiHandler.sendEmptyMessage(4);
		else
			new Thread(loadSchoolsTask).start();
		new Thread(backgroundTask).start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		// Back opens the area screen explicitly before finishing, and super still receives the key
		// afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			startActivity(new Intent(SchoolSelectActivity.this,SchoolAreaActivity.class));
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			startActivity(new Intent(SchoolSelectActivity.this,SchoolAreaActivity.class));
			this.finish();
			break;
		default:break;
		}
	}
	
	/**
	 * Receives the codes sent from onCreate and loadSchools: 1 for HTTP, read or parse failures, 2
	 * for a failure reported by the API, and 4 when offline.
	 */
	Handler uiHandler = new SchoolSelectUiHandler(this);
	
	private Runnable loadSchoolsTask = new SchoolSelectLoadTask(this);
	
	/**
	 * 获取学校列表
	 * */
	final boolean loadSchools(){
		// Cleared first so a repeated call starts from an empty list rather than appending to
		// earlier results.
		fetchedSchools.clear();
		HttpResponse response = null;
		// The path is relative and is sent through netClient. With areaId "12" it is
		// "ipapi/get_school_list/12/0/0", and with no extra it is "ipapi/get_school_list//0/0".
		String url = "ipapi/get_school_list/" + areaId + "/0/0";
		
		try {
			response = netClient.get(url);
			// Any status other than 200 ends in code 1 and a false result.
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				//读入数据
				String strIn = EntityUtils.toString(response.getEntity(),"utf-8");
				if(!strIn.equals("")){
					JSONTokener jsonParser = new JSONTokener(strIn);
					// A body that is not a JSON object makes this cast throw, which ends in the
					// catch below and sends code 1.
					JSONObject jsonData = (JSONObject)jsonParser.nextValue();
					if(jsonData != null && !jsonData.equals("")){
						// getBoolean throws when "success" is missing, which also ends in code 1.
						if(jsonData.getBoolean("success")){
							//api执行结果成功
							JSONObject dataJson = jsonData.getJSONObject("data");
							if(dataJson != null && !dataJson.equals("")){
								// A missing "item_list", a non-object element, or an item without
								// "id" or "school_name" throws and aborts the loop. Any schools
								// added before that stay in fetchedSchools, but the call returns
								// false with code 1.
								JSONArray jsonItems = dataJson.getJSONArray("item_list");
								int itemLength = jsonItems.length();
								for(int i = 0;i < itemLength;i++){
									JSONObject item = jsonItems.getJSONObject(i);
									if(item == null || item.equals("")) continue;
									
									HashMap<String, Object> map = new HashMap<String, Object>(); 
									map.put("id", item.getString("id"));
									map.put("school_name", item.getString("school_name"));
									fetchedSchools.add(map);
								}
							}
							
							// No handler message is sent on success, so the true return value is
							// the only signal.
							resultField = "success";
							resultMessage = getString(R.string.central_message_music_fetch_recommend_success);
							return true;
						}else{
							//api执行结果失败
							resultField = jsonData.getString("field");
							resultMessage = jsonData.getString("message");
							uiHandler.sendEmptyMessage(2);
							return false;
						}
					}else{
						//返回为空
						uiHandler.sendEmptyMessage(1);
						return false;
					}
				}
				else{
					//未能读入数据
					uiHandler.sendEmptyMessage(1);
					return false;
				}
			}
			else{
				//http连接失败
				uiHandler.sendEmptyMessage(1);
				return false;
			}
		} catch (Exception e) {
			// Every exception, including network errors from netClient.get, is reported as code 1.
			uiHandler.sendEmptyMessage(1);
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * A second handler, separate from uiHandler. Like backgroundTask below, it is created with
	 * this activity during construction.
	 */
	Handler callbackHandler = new SchoolSelectCallbackHandler(this);
	
	private Runnable backgroundTask = new SchoolSelectBackgroundTask(this);
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Analytics session tracking is paired with the onPause call below.
	    MobclickAgent.onResume(context);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(context);
	}
}
