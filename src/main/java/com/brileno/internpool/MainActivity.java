/*
 * Acts as the launch screen. When FIRST_START_GO is "1", it forwards to login, profile completion
 * or the job list, chosen by the stored USER_INFO_AUDIT value. Otherwise it shows a three-page
 * welcome ViewPager whose dot indicators follow the selected page. It also sets up the update and
 * push SDKs, and the back key needs a second press within one second to quit.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.third_party.adapter.ViewPagerAdapter;
import com.brileno.internpool.util.NetworkHelper;
import com.brileno.internpool.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

public class MainActivity extends Activity implements ViewPager.OnPageChangeListener {
	private long lastBackTime;

	Context appContext;
	
	private ImageView[] indicators; // 引导指引索引
	private int currentPage; // 当前页索引
	private ViewPager viewPager; // 页面管理器
	private ArrayList<View> pageViews; // 页面列表
	private ViewPagerAdapter pageAdapter; // 页面适配器
	PreferenceStore prefs;
	private ApiClient apiClient = null; // API接口对象
    private NetworkHelper networkHelper = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		prefs= new PreferenceStore(appContext);
		// Routing: an audit value stored and not "1" goes to AddUserInfoActivity, "1" goes to
		// JobActivity, and no stored audit goes to LoginActivity. finish() does not return from
		// onCreate, so the window flags, layout, SDK setup and pager below still run for the
		// finishing activity.
		if(prefs.contains("FIRST_START_GO")&&prefs.getString("FIRST_START_GO").equals("1")){
			if(prefs.contains("USER_INFO_AUDIT")){
				if (!prefs.getString("USER_INFO_AUDIT").equals("1")) {
					Toast.makeText(appContext, getString(R.string.personinfonoapply), Toast.LENGTH_SHORT).show();
					Intent intent_pr = new Intent(appContext,AddUserInfoActivity.class);
					startActivity(intent_pr);
					finish();
				}else{
					startActivity(new Intent(appContext,JobActivity.class));
					finish();
				}
			}else{
				startActivity(new Intent(appContext,LoginActivity.class));
				finish();
			}
		}
		// Translucent status and navigation bars are requested on KitKat and later, before the
		// content view is set.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
		     getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		     getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}     
		
		setContentView(R.layout.activity_main);
		// The update check and push setup share one try block, so an exception in any step skips
		// the steps after it and is only printed.
		try
		{
			 //检测应用在应用商店的更新事宜
			 com.umeng.analytics.MobclickAgent.setDebugMode( false );
			 UmengUpdateAgent.update(this);
	         UmengUpdateAgent.setDeltaUpdate(false);
	         PushAgent mPushAgent = PushAgent.getInstance(appContext);
	         // Push stays enabled unless GLOBAL_PUSH is stored as exactly "0".
	         if(prefs.contains("GLOBAL_PUSH")&&prefs.getString("GLOBAL_PUSH").equals("0")){
	        	 mPushAgent.disable();
	         }else{
	        	 mPushAgent.enable();
	         }
	         PushAgent.getInstance(appContext).onAppStart();
		}  
		catch(Exception e)
		{
            e.printStackTrace();
		}
		apiClient = new ApiClient();
        networkHelper = new NetworkHelper();
        LayoutInflater layoutInflater = LayoutInflater.from(this); 
		View pageView1 = layoutInflater.inflate(R.layout.view_pager_one, null);
		View pageView2 = layoutInflater.inflate(R.layout.view_pager_two, null);
		View pageView3 = layoutInflater.inflate(R.layout.view_pager_three, null);
		// The start button on each page shares one listener built with this activity.
		pageView1.findViewById(R.id.getStartButtonID).setOnClickListener(pageClickListener);
		pageView2.findViewById(R.id.getStartButtonID2).setOnClickListener(pageClickListener);
		pageView3.findViewById(R.id.getStartButtonID3).setOnClickListener(pageClickListener);
		
		// 统一管理分页
		pageViews = new ArrayList<View>();
		pageViews.add(pageView1);
		pageViews.add(pageView2);
		pageViews.add(pageView3);
		viewPager = (ViewPager) findViewById(R.id.vp_guide);
		pageAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(pageAdapter);
		
		// 初始化引导索引
		initIndicators(pageViews.size());
	}
	
	/**
	 * 按钮点击事件
	 */
	private View.OnClickListener pageClickListener = new MainPageClickListener(this);

	
	/**
	 * Takes the first indicatorsCount children of layoutCircles as the dots, so that layout must
	 * hold at least that many ImageView children. A disabled dot marks the current page, starting
	 * with page 0.
	 */
	private void initIndicators(int indicatorsCount) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutCircles);
		indicators = new ImageView[indicatorsCount];
		for (int i = 0; i < indicatorsCount; i++) {
			indicators[i] = (ImageView) layout.getChildAt(i);
			indicators[i].setEnabled(true);
			indicators[i].setTag(i);
		}
		currentPage = 0;
		indicators[currentPage].setEnabled(false);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		selectIndicator(index);
	}
	
	/**
	 * 选择指定页码的引导标
	 */
	private void selectIndicator(int selectPage) {
		// The upper bound 2 is fixed to the three pages built in onCreate, and an out-of-range or
		// repeated selection changes nothing. For example, with current page 0, selecting 2
		// disables dot 2, enables dot 0 and sets currentPage to 2.
		if (selectPage < 0 || selectPage > 2 || currentPage == selectPage) {
			return;
		}
		indicators[selectPage].setEnabled(false);
		indicators[currentPage].setEnabled(true);
		currentPage = selectPage;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis(); 
	        // Same double-press rule as the login screen, but here every back press is caught, and
	        // the app quits with System.exit(0) without finishing other screens.
	        if ((currentTime - lastBackTime) > 1000) { 
	        	Toast.makeText(this, getString(R.string.press_again_exit),Toast.LENGTH_SHORT).show();
	        	lastBackTime=currentTime;  
	        	return true;  
	        } else {  
	        	System.exit(0);  
	        }
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(appContext);	

	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(appContext);	
	}
	
}
