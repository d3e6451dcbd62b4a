/*
 * Robolectric tests cover the evaluations list, rating an interview, the interview end info, the
 * two-tab marks screen and their error messages, against the stub server that setUp obtains and
 * logs into. Screens are built by start, which passes the interview id when one is given, and each
 * test waits for a field or view that the screen changes once its load has finished. text and
 * toast come from PracticeTest, so toast checks here match any toast shown since the last reset,
 * not only the latest one.
 */
package com.brileno.internpool;

import static com.brileno.internpool.PracticeTest.text;
import static com.brileno.internpool.PracticeTest.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.brileno.internpool.util.PreferenceStore;

import stubserver.StubServer;

/** Evaluations, interview rating and end info, and marks. */
@RunWith(RobolectricTestRunner.class)
public class MarkTest {
	StubServer server;
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		TestSupport.login();
	}

	/**
	 * setup() takes the screen through create, start and resume; a null id leaves the extra out
	 * for screens that take none.
	 */
	private <T extends Activity> T start(Class<T> screen, String interviewId) {
		Intent intent = new Intent(ctx, screen);
		if (interviewId != null) intent.putExtra("job_interview_id", interviewId);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Clearing the shadow's active network makes the screens see no network for the rest of the
	 * test.
	 */
	private void offline() {
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void evaluationsExpandAndCollapse() throws Exception {
		final EvaluateActivity e = start(EvaluateActivity.class, null);
		TestSupport.waitFor(() -> e.listView.getVisibility() == View.VISIBLE);
		assertEquals(2, e.evaluations.size());
		// A row built by the adapter with no view to recycle reflects the adapter's current state,
		// so it is built again after each click.
		View row = e.adapter.getView(0, null, e.listView);
		assertEquals("北京云帆科技有限公司", text(row, R.id.companyNameTextView));
		assertEquals("Android开发实习生", text(row, R.id.middleTextView));
		assertEquals("2015-07 至 2015-09", text(row, R.id.timeRangeTextView));
		assertEquals("学习能力强，能按时完成开发任务", text(row, R.id.descriptionTextView));
		assertEquals(R.drawable.show_alert, e.evaluations.get(0).get("display"));
		assertEquals(R.drawable.show_normal, e.evaluations.get(1).get("display"));

		assertEquals(View.GONE, row.findViewById(R.id.expandedLayout).getVisibility());
		row.findViewById(R.id.expandButton).performClick();
		row = e.adapter.getView(0, null, e.listView);
		assertEquals(View.VISIBLE, row.findViewById(R.id.expandedLayout).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.expandButton).getVisibility());
		row.findViewById(R.id.expandedLayout).performClick();
		assertEquals(View.GONE, e.adapter.getView(0, null, e.listView).findViewById(R.id.expandedLayout).getVisibility());
	}

	@Test
	public void rateInterview() throws Exception {
		final AddUserEvaluateActivity r = start(AddUserEvaluateActivity.class, "1");
		// firstLoad turns false once the interview has loaded.
		TestSupport.waitFor(() -> !r.firstLoad);
		assertEquals("深圳星河网络有限公司\nJava开发实习生\n面试时间：2016-04-12 10:00", text(r.getWindow().getDecorView(), R.id.interview_text));
		r.findViewById(R.id.add_user_evaluate_rating_4).performClick();
		assertEquals(4, r.rating);
		r.contentEdit.setText("面试官很专业");
		r.findViewById(R.id.save_button).performClick();
		toast("评价成功，谢谢您的4星评价");
		// The rating and the text must have reached the server's interview record.
		JSONObject interview = server.find("job_interviews", 1);
		assertEquals(4, interview.getInt("rating"));
		assertEquals("面试官很专业", interview.getString("evaluate_content"));
	}

	@Test
	public void interviewEndInfo() throws Exception {
		final InterviewEndInfoActivity i = start(InterviewEndInfoActivity.class, "1");
		TestSupport.waitFor(() -> !i.needReload);
		String detail = text(i.getWindow().getDecorView(), R.id.interview_detail);
		assertTrue(detail, detail.contains("深圳星河网络有限公司") && detail.contains("面试结果：已录用")
				&& detail.contains("深圳市南山区科技园"));
	}

	@Test
	public void marksTwoTabsAndOffline() throws Exception {
		final MarkActivity m = start(MarkActivity.class, null);
		TestSupport.waitFor(() -> m.markList.getVisibility() == View.VISIBLE);
		assertEquals(2, m.markItems.size());
		assertEquals("2014-2015学年第一学期", m.markItems.get(0).get("title"));
		assertEquals("88.9", m.markItems.get(0).get("average_credit"));
		assertEquals("大学英语", ((Map<?, ?>) m.markAdapter.getChild(0, 1)).get("course_name"));
		assertEquals("88", ((Map<?, ?>) m.markAdapter.getChild(1, 0)).get("mark"));

		m.findViewById(R.id.bt_mark_tow_tab).performClick();
		TestSupport.waitFor(() -> m.markList.getVisibility() == View.VISIBLE);
		assertEquals(2, m.markItems.size());
		assertEquals("摄影基础", ((Map<?, ?>) m.markAdapter.getChild(0, 0)).get("course_name"));
		assertEquals("80.0", m.markItems.get(1).get("average_credit"));

		synchronized (server) { // neither tab is answered before the other one is picked
			m.findViewById(R.id.bt_mark_one_tab).performClick();
			m.findViewById(R.id.bt_mark_tow_tab).performClick();
		}
		// The last pick wins: the screen ends up showing tab two's marks even though tab one was
		// asked for first.
		TestSupport.waitFor(() -> m.markList.getVisibility() == View.VISIBLE);
		assertEquals(2, m.markItems.size());
		assertEquals("摄影基础", ((Map<?, ?>) m.markAdapter.getChild(0, 0)).get("course_name"));

		offline();
		final MarkActivity o = start(MarkActivity.class, null);
		// With no network the list stays hidden, and emptyText carries the message.
		TestSupport.waitFor(() -> o.emptyText.getVisibility() == View.VISIBLE);
		assertEquals("网络不可用，请检查网络设置", o.emptyText.getText().toString());
	}

	@Test
	public void errorsOfEvaluationInterviewAndMarkScreens() throws Exception {
		// an empty evaluation is not sent
		AddUserEvaluateActivity r = start(AddUserEvaluateActivity.class, "1");
		TestSupport.waitFor(() -> !r.firstLoad);
		// Saving without content is refused on the device: a toast appears and no progress dialog
		// is left showing.
		r.findViewById(R.id.save_button).performClick();
		assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
		assertFalse(r.progressDialog.isShowing());

		// refused with the server's message
		start(InterviewEndInfoActivity.class, "2");
		toast("面试信息不存在");
		// An empty session id is answered with StubServer.NO_LOGIN.
		new PreferenceStore(ctx).putString("USER_SESSION_ID", "");
		start(EvaluateActivity.class, null);
		toast(StubServer.NO_LOGIN);

		// server gone
		StubServer.stop();
		final MarkActivity m = start(MarkActivity.class, null);
		TestSupport.waitFor(() -> "网络连接失败，请稍后重试".equals(m.emptyText.getText().toString()));
		// The reset keeps a toast shown earlier from satisfying the next toast check.
		ShadowToast.reset();
		start(InterviewEndInfoActivity.class, "1");
		toast("网络连接失败，请稍后重试");

		// The network check comes before any request: even with the server down, the evaluations
		// screen reports no network.
		offline();
		start(EvaluateActivity.class, null);
		toast("网络不可用，请检查网络设置");
	}
}
