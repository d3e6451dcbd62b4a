/*
 * Robolectric tests drive the job home, job list, company list, job info, company info and
 * favourites screens against a stub HTTP server that each test gets from TestSupport.server() and
 * then fills or inspects through add, find and where. Every test logs in first, builds real
 * activities, then waits with TestSupport.waitFor until the asynchronous loads have reached the
 * screens' item lists, toasts or views. Lists are scrolled and pulled with synthetic touch events
 * from pull, clicks go through click so that posted main-looper work runs, and started screens are
 * read back as intents through next. The last three tests cut the network, invalidate the session
 * or stop the server, and expect the matching toast on each screen.
 */
package com.brileno.internpool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brileno.internpool.util.PreferenceStore;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stubserver.StubServer;

/** Job home, job and company lists, job info, company info and favourites. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	Context ctx = RuntimeEnvironment.getApplication();
	StubServer server;

	@Before
	public void setUp() throws Exception {
		// FavoriteActivity's footer spins "forever" (999999999 turns): frames only as the clock moves
		ShadowChoreographer.setPaused(true);
		// The stub server handle; tests add rows to its tables and read them back to check what a
		// screen sent.
		server = TestSupport.server();
		TestSupport.login();
	}

	@After
	public void restartServer() {
		// failuresWhenTheServerIsDown and some other tests stop the stub server, so it is started
		// again on port 8086 from the bundled data after every test.
		StubServer.start(8086, "stubs/server/data");
	}

	// ---- the screens

	@Test
	public void jobHomeShowsAvatarPagesAndMenu() throws Exception {
		// setup() takes the activity through create, start and resume, so its first loads are
		// already requested when the assertions begin.
		JobActivity a = Robolectric.buildActivity(JobActivity.class).setup().get();
		assertEquals("upload/u1.png", a.findViewById(R.id.trainee_avatar).getTag());
		assertEquals(2, a.viewPager.getAdapter().getCount());
		// The right menu button moves the pager to page 1 and the left one back to page 0, and the
		// arrow icons follow the current page.
		click(a, R.id.btn_right_menu);
		assertEquals(1, a.viewPager.getCurrentItem());
		assertEquals(View.VISIBLE, a.rightIcon.getVisibility());
		assertEquals(View.INVISIBLE, a.leftIcon.getVisibility());
		click(a, R.id.btn_left_menu);
		assertEquals(0, a.viewPager.getCurrentItem());
		assertEquals(View.VISIBLE, a.leftIcon.getVisibility());
		click(a, R.id.trainee_avatar);
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu_frame).getVisibility());
		View menu = a.findViewById(R.id.menu_frame);
		// Unwraps single-child containers until it reaches the view whose children are the menu
		// entries, in the same order as the screens array below.
		while (((ViewGroup) menu).getChildCount() == 1) {
			menu = ((ViewGroup) menu).getChildAt(0); // the fragment's view, wrapped by the support library
		}
		Class<?>[] screens = { AddUserInfoActivity.class, ChangeSignActivity.class, FavoriteActivity.class,
				PracticeActivity.class, EvaluateActivity.class, MarkActivity.class, SkillActivity.class,
				HobbyActivity.class, SchoolActivityActivity.class, SettingActivity.class };
		// next consumes started intents one at a time, so each click is checked against the intent
		// that click produced.
		for (int i = 0; i < screens.length; i++) {
			((ViewGroup) menu).getChildAt(i).performClick();
			assertEquals(screens[i].getName(), next(a).getComponent().getClassName());
		}
	}

	@Test
	public void jobListPagesRefreshesAndOpensAJob() throws Exception {
		JobActivity a = Robolectric.buildActivity(JobActivity.class).setup().get();
		final JobListFragment jobs = (JobListFragment) a.fragments.get(0);
		// The first page holds 8 jobs.
		waitForRows(jobs.items, 8);
		addJob(1, "新职位"); // posted after page 1: page 2 still holds only the rows after page 1
		View row = row(jobs.listView, 0);
		assertEquals("测试实习生", text(row, R.id.titleTextView));
		assertEquals("03-09", text(row, R.id.timeTextView));
		assertEquals("北京海淀", text(row, R.id.addressTextView));
		assertEquals("技术", text(row, R.id.typeTextView));
		// A pull at the end loads page 2, which adds just one row (8 + 1 = 9); a second pull at
		// the end finds nothing more and only toasts.
		pull(jobs.listView, true);
		waitForRows(jobs.items, 9);
		assertEquals("Android实习生", jobs.items.get(8).get("title"));
		pull(jobs.listView, true);
		assertEquals(ctx.getString(R.string.msgNoMoreData), ShadowToast.getTextOfLatestToast());
		// A pull at the top reloads page 1: the job added above comes first and the list is back
		// to 8 rows, so the refresh replaces the rows rather than appending to them.
		pull(jobs.listView, false);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return jobs.items.get(0).get("title").equals("新职位");
			}
		});
		assertEquals(8, jobs.items.size());
		// Position 1 of the inner ListView is expected to open the job with id 9.
		jobs.listView.getRefreshableView().performItemClick(null, 1, 0);
		Intent open = next(a);
		assertEquals(JobInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("9", open.getStringExtra("job_id"));
	}

	@Test
	public void companiesPageListsAndOpensACompany() throws Exception {
		JobActivity a = Robolectric.buildActivity(JobActivity.class).setup().get();
		CompanyFragment companies = (CompanyFragment) a.fragments.get(1);
		// Three companies are listed; clicking position 2 is expected to open company 1.
		waitForRows(companies.items, 3);
		assertEquals("绿叶教育", companies.items.get(0).get("company_name"));
		companies.listView.getRefreshableView().performItemClick(null, 2, 0);
		Intent open = next(a);
		assertEquals(CompanyInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("company_info_id"));
	}

	@Test
	public void jobInfoShowsTheJobAndFavouritesAppliesCallsAndShares() throws Exception {
		final JobInfoActivity a = jobInfo("1");
		assertEquals("110元/天", a.salaryText.getText().toString());
		assertEquals("星辰科技", a.companyNameText.getText().toString());
		assertEquals("北京海淀中关村1号", a.addressText.getText().toString());
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.tag_layout)).getChildCount());
		// Waits until the activity has set its bitmap field before the icons are used.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.bitmap != null;
			}
		});
		click(a, R.id.favoriteIcon);
		waitForToast("收藏成功");
		assertTrue(a.favoriteIcon.isSelected());
		// A fresh favourites screen shows the new favourite first: the 2 earlier job favourites
		// plus this one make 3.
		FavoriteActivity f = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		waitForRows(f.items, 3);
		assertEquals("Android实习生", f.items.get(0).get("title"));
		// Applying goes through a confirmation dialog; a second application for the same job is
		// refused by the server with its own message.
		click(a, R.id.appliyIcon);
		confirm(a);
		waitForToast("申请成功，请等待企业回复");
		click(a, R.id.appliyIcon);
		confirm(a);
		waitForToast("您已申请过该职位");
		click(a, R.id.companyLayout);
		assertEquals("1", next(a).getStringExtra("company_info_id"));
		click(a, R.id.tel_btn);
		Intent call = next(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01082345678", call.getDataString());
		click(a, R.id.shareButton);
		assertEquals(ctx.getString(R.string.share_done), ShadowToast.getTextOfLatestToast());
		// With the audit state set to 99, applying asks for no confirmation and opens
		// AddUserInfoActivity instead.
		new PreferenceStore(ctx).putString("USER_INFO_AUDIT", "99");
		click(a, R.id.appliyIcon);
		assertEquals(AddUserInfoActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void companyInfoShowsDetailsBannerAndPagedJobs() throws Exception {
		// Adds 50 jobs to company 1 so that its job tab needs more than one page: the first page
		// is expected to show 50 rows, the next pull at the end brings the remaining 4 (54), and a
		// further pull finds none.
		for (int i = 0; i < 50; i++) {
			addJob(1, "岗位" + i);
		}
		final CompanyInfoActivity a = companyInfo("1");
		assertEquals("互联网", a.typeText.getText().toString());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.tagLayout)).getChildCount());
		assertEquals(2, a.bannerPager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.indicatorLayout)).getChildCount());
		click(a, R.id.expandButton);
		assertEquals(100, a.descriptionText.getMaxLines());
		click(a, R.id.collapseButton);
		assertEquals(3, a.descriptionText.getMaxLines());
		click(a, R.id.callButton);
		assertEquals("tel:01082345678", next(a).getDataString());
		click(a, R.id.tabJobsButton);
		waitForRows(a.jobList, 50);
		pull(a.jobListView, true);
		waitForRows(a.jobList, 54);
		pull(a.jobListView, true);
		waitForToast(ctx.getString(R.string.msgNoMoreData));
		// A pull at the top reloads from page 1, so the newest job comes first and the total grows
		// to 55.
		addJob(1, "最新岗位");
		pull(a.jobListView, false);
		waitForRows(a.jobList, 55);
		assertEquals("最新岗位", a.jobList.get(0).get("title"));

		// the banner stops turning once the screen is closed
		ActivityController<CompanyInfoActivity> closed = Robolectric.buildActivity(CompanyInfoActivity.class,
				new Intent(ctx, CompanyInfoActivity.class).putExtra("company_info_id", "1")).setup();
		TestSupport.waitFor(() -> closed.get().nameText.getText().toString().equals("星辰科技"));
		// The screen goes through pause, stop and destroy, and the main looper is drained so that
		// everything it posted has run before the current banner page is noted.
		closed.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		int shown = closed.get().bannerPager.getCurrentItem();
		// The banner page must stay the same across 3.5 s of real time and a second drain of the
		// looper.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, closed.get().bannerPager.getCurrentItem());
	}

	@Test
	public void favouritesListRefreshEditAndDelete() throws Exception {
		FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		waitForRows(a.items, 2);
		assertEquals("UI设计", a.items.get(0).get("title"));
		// The company tab reuses the same items list, now holding two companies.
		click(a, R.id.btn_company_tab);
		waitForRows(a.items, 2);
		assertEquals("绿叶教育", a.items.get(0).get("company_name"));
		// A new favourite for company 1 shows first after a pull at the top, because the list is
		// ordered newest first.
		server.add("company_favorites", new JSONObject().put("user_id", 1).put("company_info_id", 1));
		pull(a.listView, false);
		waitForRows(a.items, 3);
		assertEquals("星辰科技", a.items.get(0).get("company_name"));
		// Delete outside edit mode only toasts msgErrorUp.
		click(a, R.id.btn_delete);
		assertEquals(ctx.getString(R.string.msgErrorUp), ShadowToast.getTextOfLatestToast());
		click(a, R.id.btn_tab_edit);
		assertEquals(View.VISIBLE, a.findViewById(R.id.mainLayout).getVisibility());
		final PullToRefreshListView list = a.listView;
		// Edit mode shows each row's select box; the test waits until the second laid-out row
		// shows it.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View row = list.getRefreshableView().getChildAt(1);
				return row != null && row.findViewById(R.id.select).getVisibility() == View.VISIBLE;
			}
		});
		row(list, 1).findViewById(R.id.select).performClick();
		click(a, R.id.btn_delete);
		// Selecting the second row makes itemIds hold that favourite's id, 2; confirming deletes
		// it, which leaves 2 rows on screen and 2 records on the server.
		assertEquals("2", a.itemIds);
		confirm(a);
		waitForRows(a.items, 2);
		assertEquals("已删除1条收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.where("company_favorites", "user_id", 1).size());

		// a pull at the end of a full page loads the next page
		for (int i = 0; i < 49; i++) server.add("job_favorites", new JSONObject().put("user_id", 1).put("job_id", 3));
		click(a, R.id.btn_job_tab);
		waitForRows(a.items, 50);
		pull(a.listView, true);
		waitForRows(a.items, 51);
		assertEquals("Java实习生", a.items.get(50).get("title"));
	}

	// ---- offline (4), server refusal (2), failure (1)

	@Test
	public void offlineScreensSayNoNetwork() throws Exception {
		// With no active network on the shadow, every screen in this test toasts msgNoNetwork.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String offline = ctx.getString(R.string.msgNoNetwork);
		Robolectric.buildActivity(JobActivity.class).setup();
		waitForToast(offline);
		// The latest toast is reset between screens, because otherwise the previous screen's
		// identical toast would satisfy the next wait at once.
		ShadowToast.reset();
		jobInfo("2");
		waitForToast(offline);
		ShadowToast.reset();
		companyInfo("2");
		waitForToast(offline);
		ShadowToast.reset();
		Robolectric.buildActivity(FavoriteActivity.class).setup();
		waitForToast(offline);
	}

	@Test
	public void refusalsShowTheServerMessage() throws Exception {
		// Id 99 is unknown to the stub server for both jobs and companies; no reset is needed
		// between these two checks because their messages differ.
		jobInfo("99");
		waitForToast("职位不存在");
		companyInfo("99");
		waitForToast("企业不存在");
		// A session id the server does not know is answered with StubServer.NO_LOGIN.
		new PreferenceStore(ctx).putString("USER_SESSION_ID", "gone");
		Robolectric.buildActivity(JobActivity.class).setup();
		waitForToast(StubServer.NO_LOGIN);
		ShadowToast.reset();
		Robolectric.buildActivity(FavoriteActivity.class).setup();
		waitForToast(StubServer.NO_LOGIN);
	}

	@Test
	public void failuresWhenTheServerIsDown() throws Exception {
		// With the server stopped, each screen toasts msgNetworkFailure; the @After method starts
		// the server again.
		StubServer.stop();
		String failure = ctx.getString(R.string.msgNetworkFailure);
		Robolectric.buildActivity(JobActivity.class).setup();
		waitForToast(failure);
		ShadowToast.reset();
		jobInfo("2");
		waitForToast(failure);
		ShadowToast.reset();
		companyInfo("2");
		waitForToast(failure);
	}

	// ---- helpers

	JobInfoActivity jobInfo(String id) throws Exception {
		final JobInfoActivity a = Robolectric.buildActivity(JobInfoActivity.class,
				new Intent(ctx, JobInfoActivity.class).putExtra("job_id", id)).setup().get();
		// Only job 1 has a known title to wait for; the error tests pass other ids and wait for a
		// toast instead.
		if (id.equals("1")) {
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return a.jobNameText.getText().toString().equals("Android实习生");
				}
			});
		}
		return a;
	}

	CompanyInfoActivity companyInfo(String id) throws Exception {
		final CompanyInfoActivity a = Robolectric.buildActivity(CompanyInfoActivity.class,
				new Intent(ctx, CompanyInfoActivity.class).putExtra("company_info_id", id)).setup().get();
		// Only company 1 has a known name to wait for; other ids are used where a toast is
		// awaited.
		if (id.equals("1")) {
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return a.nameText.getText().toString().equals("星辰科技");
				}
			});
		}
		return a;
	}

	/**
	 * Copies job 1 through its JSON text so that the stored job 1 is left untouched, then sets the
	 * company and title and adds the copy to the jobs table.
	 */
	void addJob(int company, String title) throws Exception {
		server.add("jobs", new JSONObject(server.find("jobs", 1).toString()).put("company_info_id", company)
				.put("title", title));
	}

	/** Pulls the list at its end (scrolled to the last row) or at its top: a finger drag of 100 dp in ten moves. */
	static void pull(PullToRefreshListView list, boolean atEnd) throws Exception {
		// The list is moved to its last or first row, and the test waits until the first visible
		// position agrees, so the drag starts at the edge where pull-to-refresh reacts.
		ListView rows = list.getRefreshableView();
		rows.setSelection(atEnd ? rows.getCount() - 1 : 0);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (rows.getFirstVisiblePosition() > 0) == atEnd;
			}
		});
		// Each move is 10 dp, upward at the end and downward at the top, starting from mid-height;
		// at density 1.5 a step is 15 px, so ten moves drag 150 px.
		float step = (atEnd ? -10 : 10) * list.getResources().getDisplayMetrics().density, y = list.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 20, y + step * i, 0));
		}
		// The release at the final position ends the gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 20, y + step * 10, 0));
	}

	/** The row view at position, once the list has laid it out. */
	static View row(final PullToRefreshListView list, final int position) throws Exception {
		// getChildAt counts laid-out children from the first visible row, so position is an index
		// on screen, not in the adapter; the test waits until that many children exist.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getRefreshableView().getChildCount() > position;
			}
		});
		return list.getRefreshableView().getChildAt(position);
	}

	/**
	 * Presses the positive button of the most recently shown AlertDialog.
	 */
	static void confirm(Activity a) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * The size must match exactly, so a list that overshoots the count keeps waiting.
	 */
	static void waitForRows(final List<?> rows, final int count) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.size() == count;
			}
		});
	}

	/**
	 * Only the latest toast counts; on timeout the AssertionError is rethrown with the expected
	 * text and the latest text.
	 */
	static void waitForToast(final String text) throws Exception {
		try {
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return text.equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("toast " + text + " not shown; latest: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Draining the main looper after the click runs the work the click posted, so the caller can
	 * assert straight away.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so consecutive calls read started
	 * screens in order, and return null once none is left.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
