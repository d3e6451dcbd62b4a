/*
 * Main job screen. It holds a left sliding menu filled by MenuFragment and a two-page ViewPager:
 * the job list first, then the company page. onCreate publishes static references (app context,
 * current activity, screen density) for other code, then shows the stored avatar thumbnail. It
 * builds the menu and then the pager. Pressing back twice within one second ends the process;
 * onRestart reloads the avatar when the stored path has changed.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.image.ImageLoader;
import com.brileno.internpool.util.NetworkHelper;
import com.brileno.internpool.util.PreferenceStore;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述：求职合集窗口类
 * 
 */
@SuppressWarnings("deprecation")
public class JobActivity extends SlidingFragmentActivity
{
	/**
	 * 翻页控件
	 */
	ViewPager viewPager;

	/**
	 * @描述：图片加载器
	 */
	private ImageLoader imageLoader = new ImageLoader();

	/**
	 * @描述：碎片数组
	 */
	List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * @描述：翻页适配器
	 */
	private FragmentPagerAdapter pagerAdapter;

	/**
	 * @描述：应用上下文
	 */
	public static Context appContext;

	/**
	 * @描述：当前页面context
	 */
	public static Activity currentActivity = null;

	/**
	 * @描述：手机屏幕密度
	 */
	public static float screenDensity = 1;

	/**
	 * @描述：上次点击返回的时间
	 */
	private long lastBackPress;

	/**
	 * The two title-bar buttons; their click listeners are field initializers, so they exist
	 * before onCreate attaches them.
	 */
	private RelativeLayout leftMenuButton = null;

	private RelativeLayout rightMenuButton = null;

	ImageView leftIcon = null;

	ImageView rightIcon = null;

	private ApiClient apiClient = null;

	private NetworkHelper networkHelper = null;

	private PreferenceStore sessionPrefs;

	private ImageView avatarView;

	/**
	 * Declared but not read or written by any method shown here.
	 */
	private String pendingPath = "";

	private String pendingName = "";

	/**
	 * @描述：创建JobActivity类
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_job);

		appContext = this.getApplicationContext();
		PushAgent.getInstance(appContext).onAppStart();

		currentActivity = this;

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stays 1 until the first onCreate stores the real density, for example 2.0 on a 2x
		// screen.
		screenDensity = dm.density;

		leftMenuButton = (RelativeLayout) this.findViewById(R.id.btn_left_menu);
		rightMenuButton = (RelativeLayout) this
				.findViewById(R.id.btn_right_menu);

		leftMenuButton.setOnClickListener(leftMenuClickListener);
		rightMenuButton.setOnClickListener(rightMenuClickListener);

		leftIcon = (ImageView) findViewById(R.id.bar_left_icon);
		rightIcon = (ImageView) findViewById(R.id.bar_right_icon);

		avatarView = (ImageView) this.findViewById(R.id.trainee_avatar);

		apiClient = new ApiClient();
		networkHelper = new NetworkHelper();
		sessionPrefs = new PreferenceStore(getApplicationContext());

		// The stored path doubles as the avatar's tag, which onRestart compares against to detect
		// a changed avatar.
		if (sessionPrefs.contains("USER_PATH_THUMB")
				&& !sessionPrefs.getString("USER_PATH_THUMB").equals(""))
		{
			avatarView.setTag(sessionPrefs.getString("USER_PATH_THUMB"));
			imageLoader.displayImage(avatarView, sessionPrefs.getString("USER_PATH_THUMB"),
					R.drawable.default_avatar);
		}

		setupSlidingMenu();

		// 初始化标签及界面位置
		setupViewPager();
	}

	/**
	 * 
	 * @功能描述：准备滑动导航菜单
	 */
	private void setupSlidingMenu()
	{
		Fragment leftFrag = new MenuFragment();

		// 设置菜单布局
		setBehindContentView(R.layout.fragment_menu);

		// The behind view is set first, so R.id.menu_frame exists when the menu fragment replaces
		// into it.
		final SlidingMenu slidingMenu = getSlidingMenu();

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, leftFrag).commit();

		slidingMenu.setMode(SlidingMenu.LEFT);
		// In margin mode the menu is dragged open only from the screen edge, which leaves
		// horizontal swipes in the middle to the ViewPager.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		slidingMenu
				.setShadowWidthRes(2131165193);

		slidingMenu.setShadowDrawable(R.drawable.shadow);

		slidingMenu
				.setBehindOffsetRes(2131165192);

		slidingMenu.setFadeDegree(0.35f);

		slidingMenu.setSecondaryShadowDrawable(R.drawable.shadow);
	}

	/**
	 * 
	 * @功能描述：准备左右滑动浏览面板
	 */
	private void setupViewPager()
	{
		viewPager = (ViewPager) findViewById(R.id.layout_pager);

		final JobListFragment jobListFragment = new JobListFragment();
		final CompanyFragment companyFragment = new CompanyFragment();

		// Page order follows this list: index 0 is the job list, index 1 the company page.
		fragments.add(jobListFragment);
		fragments.add(companyFragment);

		pagerAdapter = new JobPagerAdapter(this, getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
	}

	/**
	 * @功能描述：显示左侧导航菜单
	 * @param view
	 */
	public void showLeftMenu(View view)
	{
		// Opens the menu when closed and closes it when open; the (View) signature lets a layout
		// onClick attribute call it.
		getSlidingMenu().toggle();
	}

	/**
	 * 
	 * @功能描述：左侧导航菜单单击事件监听
	 */
	private View.OnClickListener leftMenuClickListener = new LeftMenuClickListener(
			this);

	/**
	 * @描述：右侧导航菜单单击事件监听器
	 */
	private View.OnClickListener rightMenuClickListener = new RightMenuClickListener(
			this);

	/**
	 * @描述：当接收到按键事件时做相关处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			long currentTime = System.currentTimeMillis();

			// lastBackPress starts at 0, so the first press always shows the toast. Example: a
			// press at t then at t+800 ms exits; a second press at t+1500 ms shows the toast again
			// and restarts the window.
			if (currentTime - lastBackPress > 1000)
			{
				Toast.makeText(this, getString(R.string.msg_general_dlg_back),
						Toast.LENGTH_SHORT).show();

				lastBackPress = currentTime;

				handled = true;
			}
			else
			{
				// Ends the whole process at once instead of calling finish().
				System.exit(0);
			}
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * @描述：后台重启时处理函数
	 */
	@Override
	protected void onRestart()
	{
		// 当头像发生变化时，重新加载头像
		if (sessionPrefs.contains("USER_PATH_THUMB")
				&& !sessionPrefs.getString("USER_PATH_THUMB").equals("")
				&& !sessionPrefs.getString("USER_PATH_THUMB").equals(
						avatarView.getTag()))
		{
			avatarView.setTag(sessionPrefs.getString("USER_PATH_THUMB"));
			imageLoader.displayImage(avatarView, sessionPrefs.getString("USER_PATH_THUMB"),
					R.drawable.default_avatar);
		}

		super.onRestart();
	}

	/**
	 * @功能描述：OnDestroy
	 */
	@Override
	protected void onDestroy()
	{
		if (imageLoader != null)
		{
			// After destroy these references are null, so nothing may use them once onDestroy has
			// run.
			imageLoader = null;
		}

		if (fragments != null)
		{
			fragments = null;
		}

		if (pagerAdapter != null)
		{
			pagerAdapter = null;
		}

		if (apiClient != null)
		{
			apiClient = null;
		}

		if (networkHelper != null)
		{
			networkHelper = null;
		}

		if (sessionPrefs != null)
		{
			sessionPrefs = null;
		}

		super.onDestroy();
	}

	/**
	 * @功能描述：onResume
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(appContext);
	}

	/**
	 * @功能描述：onPause
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(appContext);
	}
}
