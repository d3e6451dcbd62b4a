/*
 * Robolectric tests of the school-activity, skill and hobby screens, run against the StubServer
 * after setUp resets its data and logs in user 1. Each screen loads its list from the server when
 * it is set up, and the static helpers wait on the main looper until the list, the view count, the
 * toast or the finishing state shows the reply. The tests act the way a user would: they type,
 * click, confirm the latest alert dialog, and answer started activities with results. They then
 * check both the screen's lists and the server's rows.
 */
package com.brileno.internpool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brileno.internpool.util.PreferenceStore;

import stubserver.StubServer;

/** Skills, hobbies and school activities, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class SkillTest {
	Context ctx = RuntimeEnvironment.getApplication();
	StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		TestSupport.login();
	}

	/**
	 * Screen lists are filled from server replies; the wait ends once the list reaches the
	 * expected size.
	 */
	static void waitSize(final List<?> list, final int size) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() { return list.size() == size; }
		});
	}

	/**
	 * Flow layouts get one child view per tag; the wait is for the reply to have added them.
	 */
	static void waitChildren(final ViewGroup group, final int count) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() { return group.getChildCount() == count; }
		});
	}

	/**
	 * Unlike a single read of the toast, this keeps the looper running until the expected text is
	 * the latest toast.
	 */
	static void waitToast(final String text) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() { return text.equals(ShadowToast.getTextOfLatestToast()); }
		});
	}

	static void waitFinishing(final Activity a) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() { return a.isFinishing(); }
		});
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Lays the tags out (which wires their clicks) and taps the one tagged id. */
	static void tap(XCFlowLayout flow, String id) {
		// A fixed width of 720 and an unbounded height give every tag a place before the click.
		flow.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		flow.layout(0, 0, 720, flow.getMeasuredHeight());
		flow.findViewWithTag(id).performClick();
	}

	/**
	 * Presses the positive button of the most recent alert dialog, which is where the delete
	 * confirmations go.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * All of user 1's rows in a table, used to count what a screen added or deleted.
	 */
	List<JSONObject> rows(String table) {
		return server.where(table, "user_id", "1");
	}

	@Test
	public void schoolActivities() throws Exception {
		ActivityController<SchoolActivityActivity> list = Robolectric.buildActivity(SchoolActivityActivity.class).setup();
		SchoolActivityActivity a = list.get();
		// User 1 has two seeded activities; index 1 is the one that is edited and deleted below.
		waitSize(a.activityList, 2);
		assertEquals("程序设计竞赛", a.activityList.get(1).get("title"));
		assertEquals("2016-04-20", a.activityList.get(1).get("activity_time"));
		View row = a.listAdapter.getView(1, null, a.listView);
		row.findViewById(R.id.action_button).performClick();
		// A view built fresh from the adapter shows the panel, so the open state is kept with the
		// list data and not only in the old view.
		assertEquals(View.VISIBLE, a.listAdapter.getView(1, null, a.listView).findViewById(R.id.activity_edit_panel).getVisibility());
		row.findViewById(R.id.action_edit_activity).performClick();
		assertEquals("0", a.activityList.get(1).get("is_edit"));
		// The update button passes this row's id and content to the form, which must then update
		// row 2 rather than add a new row.
		row.findViewById(R.id.action_update_activity).performClick();
		Intent update = shadowOf(a).getNextStartedActivity();
		assertEquals("2", update.getStringExtra("id"));
		assertEquals("获校级二等奖", update.getStringExtra("content"));

		// the form opened from the row updates that activity
		SchoolActivityAddActivity edit = Robolectric.buildActivity(SchoolActivityAddActivity.class, update).setup().get();
		assertEquals("程序设计竞赛", ((TextView) edit.findViewById(R.id.title_edit)).getText().toString());
		type(edit, R.id.title_edit, "ACM 程序设计竞赛");
		click(edit, R.id.register_button);
		waitFinishing(edit);
		// Still 2 rows, and the date kept its value, so the form changed only the title of the
		// existing row.
		assertEquals(2, rows("school_activities").size());
		assertEquals("ACM 程序设计竞赛", server.find("school_activities", 2).getString("title"));
		assertEquals("2016-04-20", server.find("school_activities", 2).getString("activity_time"));

		// The row view built earlier still stands for item 1, so its delete button, once
		// confirmed, removes server row 2.
		row.findViewById(R.id.action_delete_activity).performClick();
		confirm();
		waitSize(a.activityList, 1);
		assertNull(server.find("school_activities", 2));

		click(a, R.id.title_bar_action_add_activity);
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(SchoolActivityAddActivity.class.getName(), add.getComponent().getClassName());
		// No extras means the form opens empty in add mode.
		assertNull(add.getExtras());
		SchoolActivityAddActivity form = Robolectric.buildActivity(SchoolActivityAddActivity.class, add).setup().get();
		type(form, R.id.title_edit, "迎新晚会");
		type(form, R.id.content_edit, "主持人");
		((NumberPicker) form.findViewById(R.id.wheel_year)).setValue(2015);
		((NumberPicker) form.findViewById(R.id.wheel_month)).setValue(9);
		((NumberPicker) form.findViewById(R.id.wheel_day)).setValue(6);
		click(form, R.id.register_button);
		waitFinishing(form);
		// The add form sets this flush flag to "1" after saving.
		assertEquals("1", new PreferenceStore(ctx).getString("ADD_SCHOOL_ACTIVITY_FLUSH"));
		// The month picker value 9 is stored as "09", so here the month is not zero-based, unlike
		// DatePickerWheel.initDatePicker.
		assertEquals("2015-09-06", server.find("school_activities", "title", "迎新晚会").getString("activity_time"));
		// Going through restart and resume makes the list load again, so the new activity appears
		// at index 1.
		list.pause().stop().restart().resume();
		waitSize(a.activityList, 2);
		assertEquals("迎新晚会", a.activityList.get(1).get("title"));
	}

	@Test
	public void skills() throws Exception {
		ActivityController<SkillActivity> list = Robolectric.buildActivity(SkillActivity.class).setup();
		SkillActivity a = list.get();
		// Three seeded skills show both as tags in the flow layout and as rows in the edit list.
		waitChildren(a.flowLayout, 3);
		waitSize(a.editItems, 3);
		assertEquals("良好", a.editItems.get(1).get("grade_name"));

		// A keyword search narrows the list to one row.
		type(a, R.id.edit_search_text, "And");
		click(a, R.id.tv_search_btn);
		waitSize(a.editItems, 1);
		assertEquals("Android", a.editItems.get(0).get("title"));

		click(a, R.id.tv_delete_btn);
		// In delete mode, tapping tag "1" only marks that tag's item as deleted.
		tap(a.flowLayout, "1");
		assertEquals("1", a.flowItems.get(0).get("is_delete"));
		click(a, R.id.tv_skill_edit);
		assertEquals("1", a.editItems.get(0).get("is_edit"));
		a.skillAdapter.getView(0, null, a.skillList).findViewById(R.id.skill_check).performClick();
		click(a, R.id.btn_skill_delete);
		// The delete button gathers the marked tag's id and the checked row's id; the confirmation
		// then removes both, leaving one skill of the three.
		assertEquals("1", a.deleteIds);
		assertEquals("2", a.selectedIds);
		confirm();
		waitChildren(a.flowLayout, 1);
		waitSize(a.editItems, 1);
		assertEquals(1, rows("skills").size());
		assertEquals("英语四级", a.editItems.get(0).get("title"));

		click(a, R.id.btn_skill_add);
		Intent add = shadowOf(a).getNextStartedActivity();
		SkillAddActivity form = Robolectric.buildActivity(SkillAddActivity.class, add).setup().get();
		click(form, R.id.img_upc);
		// The popup's gallery entry starts the picker, and the picture file is sent back to it as
		// a URI.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_opengallery).performClick();
		File picture = File.createTempFile("skill", ".png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(StubServer.png("K"));
		out.close();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		waitToast("图片上传成功");
		type(form, R.id.edit_search_text, "Kotlin");
		type(form, R.id.edit_skill_grade, "入门");
		click(form, R.id.btn_skill_modify);
		waitFinishing(form);
		// After the save, the form's skillId holds the id of the new server row.
		JSONObject skill = server.find("skills", Integer.parseInt(form.skillId));
		assertEquals("Kotlin", skill.getString("title"));
		assertTrue(skill.getString("path_thumb").startsWith("upload/"));
		synchronized (server) { // a layout pass (the tags above the list change) comes before the reload's reply
			list.pause().stop().restart().resume();
			a.skillList.layout(0, 0, 720, 100);
		}
		// Two skills remain after the reload: the one that was left and the new one.
		waitSize(a.editItems, 2);
		assertEquals("Kotlin", a.editItems.get(1).get("title"));
	}

	@Test
	public void hobbies() throws Exception {
		HobbyActivity a = Robolectric.buildActivity(HobbyActivity.class).setup().get();
		// Two of user 1's hobbies and five general ones are seeded.
		waitChildren(a.userHobbyLayout, 2);
		waitChildren(a.hobbyLayout, 5);

		click(a, R.id.btn_add);
		type(a, R.id.hobby_input, "游泳");
		click(a, R.id.btn_submit);
		waitChildren(a.userHobbyLayout, 3);
		assertNotNull(server.find("trainee_hobbies", "title", "游泳"));

		// Tapping an own hobby shows the bottom panel, whose delete button removes server row 1.
		tap(a.userHobbyLayout, "1");
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_panel).getVisibility());
		click(a, R.id.btn_delete);
		waitChildren(a.userHobbyLayout, 2);
		assertNull(server.find("trainee_hobbies", 1));

		// Tapping general hobby "2" adds it to the user as the third hobby.
		tap(a.hobbyLayout, "2");
		waitChildren(a.userHobbyLayout, 3);
		assertEquals("阅读", a.userHobbies.get(2).get("title"));
		assertEquals(3, rows("trainee_hobbies").size());
	}

	@Test
	public void offlineListsSayNoNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network at all, unlike ProfileTest, which reports a disconnected one.
		shadowOf(cm).setActiveNetworkInfo(null);
		String noNetwork = ctx.getString(R.string.no_network);
		for (Class<? extends Activity> screen : new Class[] { SchoolActivityActivity.class, SkillActivity.class, HobbyActivity.class }) {
			// Cleared for each screen, so a toast from the previous one cannot satisfy the wait.
			ShadowToast.reset();
			Robolectric.buildActivity(screen).setup();
			waitToast(noNetwork);
		}
	}

	@Test
	public void serverRefusalsShowTheirMessage() throws Exception {
		// A session id the server does not know makes each screen's first load end with the
		// server's NO_LOGIN message.
		new PreferenceStore(ctx).putString("USER_SESSION_ID", "expired");
		for (Class<? extends Activity> screen : new Class[] { SchoolActivityActivity.class, SkillActivity.class, HobbyActivity.class }) {
			ShadowToast.reset();
			Robolectric.buildActivity(screen).setup();
			waitToast(StubServer.NO_LOGIN);
		}
		TestSupport.login();
		HobbyActivity h = Robolectric.buildActivity(HobbyActivity.class).setup().get();
		waitChildren(h.hobbyLayout, 5);
		// General hobby "1" is one the user already has, so the server refuses it and the row
		// count stays at 2.
		tap(h.hobbyLayout, "1");
		waitToast("已有这个爱好");
		assertEquals(2, rows("trainee_hobbies").size());
	}

	@Test
	public void failuresSayNetworkFailed() throws Exception {
		// Left stopped; the next test's setUp calls TestSupport.server() again.
		StubServer.stop();
		String failed = ctx.getString(R.string.network_failure);
		for (Class<? extends Activity> screen : new Class[] { SchoolActivityActivity.class, SkillActivity.class, HobbyActivity.class }) {
			ShadowToast.reset();
			Robolectric.buildActivity(screen).setup();
			waitToast(failed);
		}
		SchoolActivityAddActivity form = Robolectric.buildActivity(SchoolActivityAddActivity.class).setup().get();
		type(form, R.id.title_edit, "t");
		type(form, R.id.content_edit, "c");
		ShadowToast.reset();
		click(form, R.id.register_button);
		waitToast(failed);
		// A failed save must leave the form open, with the typed text still in place.
		assertFalse(form.isFinishing());
	}

	@Test
	public void emptyFieldsAndLimitsAreRefused() throws Exception {
		SchoolActivityAddActivity form = Robolectric.buildActivity(SchoolActivityAddActivity.class).setup().get();
		click(form, R.id.register_button);
		// The title is checked before the date; with both empty, only the title message shows.
		assertEquals(ctx.getString(R.string.error_intern_note_required), toast());
		type(form, R.id.title_edit, "t");
		click(form, R.id.register_button);
		assertEquals(ctx.getString(R.string.error_intern_date_required), toast());

		SkillAddActivity skill = Robolectric.buildActivity(SkillAddActivity.class).setup().get();
		click(skill, R.id.btn_skill_modify);
		assertEquals(ctx.getString(R.string.message_input_skill_title), toast());
		type(skill, R.id.edit_search_text, "Go");
		click(skill, R.id.btn_skill_modify);
		assertEquals(ctx.getString(R.string.message_must_upload_thumb), toast());
		// Setting skillId is enough to pass the picture check, so that check looks at skillId, and
		// the grade is checked last.
		skill.skillId = "1";
		click(skill, R.id.btn_skill_modify);
		assertEquals(ctx.getString(R.string.message_input_skill_grade), toast());

		SkillActivity skills = Robolectric.buildActivity(SkillActivity.class).setup().get();
		click(skills, R.id.tv_search_btn);
		assertEquals(ctx.getString(R.string.message_input_keyword_empty), toast());

		HobbyActivity h = Robolectric.buildActivity(HobbyActivity.class).setup().get();
		// The wait lets the first load finish before the empty submit, so a late reply cannot
		// change the result.
		waitChildren(h.userHobbyLayout, 2);
		click(h, R.id.btn_submit);
		assertEquals(ctx.getString(R.string.msg_general_hobby_value_is_empty), toast());
		for (int i = 0; i < 8; i++) server.add("trainee_hobbies", new JSONObject().put("user_id", 1).put("title", "h" + i));
		HobbyActivity full = Robolectric.buildActivity(HobbyActivity.class).setup().get();
		// Eight added rows plus the two seeded ones make 10; at that count, adding another is
		// refused.
		waitChildren(full.userHobbyLayout, 10);
		type(full, R.id.hobby_input, "游泳");
		click(full, R.id.btn_submit);
		assertEquals(ctx.getString(R.string.msg_general_hobby_limited), toast());
	}
}
