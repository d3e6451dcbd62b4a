/*
 * Robolectric tests cover the practice list with its two tabs and row buttons, and the
 * AddPracticeActivity form for adding, editing and uploading a picture, all against the stub
 * server that setUp logs into. practice builds the list screen, keeps its controller so that a
 * test can pause and restart it, and waits until the list is shown; form builds the form either
 * from the intent the list screen started or from one built by hand. After each save the tests
 * read the stored record back from the server by id or by field. The static text and toast helpers
 * are shared with MarkTest.
 */
package com.brileno.internpool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brileno.internpool.util.PreferenceStore;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
	StubServer server;
	/**
	 * Set by the last practice() call so that a test can drive the list screen's lifecycle.
	 */
	ActivityController<PracticeActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		TestSupport.login();
	}

	private PracticeActivity practice() throws Exception {
		controller = Robolectric.buildActivity(PracticeActivity.class).setup();
		final PracticeActivity a = controller.get();
		TestSupport.waitFor(() -> a.practiceList.getVisibility() == View.VISIBLE);
		return a;
	}

	private View row(PracticeActivity a, int i) {
		// Builds a fresh row from the adapter with no view to recycle, so it reflects the state at
		// the time of the call; tests call it again after each click.
		return a.listAdapter.getView(i, null, a.practiceList);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private AddPracticeActivity form(Intent intent) {
		return Robolectric.buildActivity(AddPracticeActivity.class, intent).setup().get();
	}

	/**
	 * Both time picker frames contain wheels with the same ids, so the lookup goes through the
	 * frame first.
	 */
	private static NumberPicker wheel(Activity a, int frame, int wheel) {
		return (NumberPicker) a.findViewById(frame).findViewById(wheel);
	}

	static void toast(final String text) throws Exception {
		// showedToast matches any toast shown since the last reset, not only the latest one.
		TestSupport.waitFor(() -> ShadowToast.showedToast(text));
	}

	@Test
	public void listsOwnPracticeAndEvaluationTabs() throws Exception {
		final PracticeActivity a = practice();
		assertEquals(2, a.practiceItems.size());
		View r = row(a, 0);
		assertEquals("北京云帆科技有限公司", text(r, R.id.tv_practice_item_title));
		assertEquals("Android开发实习生", text(r, R.id.tv_practice_item_job));
		assertEquals("2015-07 至 2015-09", text(r, R.id.tv_practice_item_time));
		assertEquals(R.drawable.im_practice_item_realize, a.practiceItems.get(0).get("display"));
		assertEquals(R.drawable.im_practice_item_unrealize, a.practiceItems.get(1).get("display"));

		// Tab two lists evaluations through the same adapter and row layout.
		a.findViewById(R.id.bt_practice_tab_tow).performClick();
		TestSupport.waitFor(() -> a.practiceList.getVisibility() == View.VISIBLE);
		assertEquals(2, a.practiceItems.size());
		assertEquals("学习能力强，能按时完成开发任务", text(row(a, 0), R.id.tv_practice_item_requirement));
		assertEquals("2016-01 至 2016-03", text(row(a, 1), R.id.tv_practice_item_time));

		// 修改 on an evaluation row saves that evaluation through the practice form
		row(a, 0).findViewById(R.id.bt_practice_item_edit_data).performClick();
		final AddPracticeActivity f = form(shadowOf(a).getNextStartedActivity());
		f.companyNameEdit.setText("北京云帆科技股份有限公司");
		f.findViewById(R.id.save_button).performClick();
		TestSupport.waitFor(() -> f.isFinishing());
		// The save must have written evaluation 101, which keeps its leave time of 2015-09.
		assertEquals("2015-09", server.find("evaluations", 101).getString("leave_time"));
		// Switching to tab one and back reloads the evaluations, so the renamed company shows in
		// the first row.
		a.findViewById(R.id.bt_practice_tab_one).performClick();
		TestSupport.waitFor(() -> a.practiceList.getVisibility() == View.VISIBLE);
		a.findViewById(R.id.bt_practice_tab_tow).performClick();
		TestSupport.waitFor(() -> a.practiceList.getVisibility() == View.VISIBLE);
		assertEquals("北京云帆科技股份有限公司", text(row(a, 0), R.id.tv_practice_item_title));
	}

	@Test
	public void rowButtonsExpandEditSaveDelete() throws Exception {
		final PracticeActivity a = practice();
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.tv_practice_item_requirement).getVisibility());
		// The close button shows the hidden requirement text and relabels itself 收起.
		row(a, 0).findViewById(R.id.bt_practice_item_close).performClick();
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.tv_practice_item_requirement).getVisibility());
		assertEquals("收起", text(row(a, 0), R.id.bt_practice_item_close));
		// Edit opens the row's inline panel, and its save button closes the panel again without
		// leaving the list.
		row(a, 0).findViewById(R.id.bt_practice_item_edit).performClick();
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.practice_item_panel).getVisibility());
		row(a, 0).findViewById(R.id.bt_practice_item_save).performClick();
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.practice_item_panel).getVisibility());

		// Deleting the second row asks for confirmation; on success practice 2 is gone from the
		// server, practice 1 remains, and the list reloads to one item.
		row(a, 1).findViewById(R.id.bt_practice_item_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除成功");
		TestSupport.waitFor(() -> a.practiceList.getVisibility() == View.VISIBLE && a.practiceItems.size() == 1);
		assertNull(server.find("practices", 2));
		assertNotNull(server.find("practices", 1));
	}

	@Test
	public void editDataUploadsPictureAndUpdatesRecord() throws Exception {
		final PracticeActivity a = practice();
		row(a, 0).findViewById(R.id.bt_practice_item_edit_data).performClick();
		final AddPracticeActivity f = form(shadowOf(a).getNextStartedActivity());
		assertEquals("北京云帆科技有限公司", f.companyNameEdit.getText().toString());
		assertEquals("参与移动应用的界面开发与测试", f.contentEdit.getText().toString());
		// The month wheels are filled from the stored times 2015-07 and 2015-09.
		assertEquals(7, wheel(f, R.id.add_practice_start_time_picker_frame, R.id.wheel_month).getValue());
		assertEquals(9, wheel(f, R.id.add_practice_end_time_picker_frame, R.id.wheel_month).getValue());

		// Choosing the gallery in the popup starts an activity for result; the test answers it
		// with a picture file written from the stub server's png bytes.
		f.findViewById(R.id.add_practice_thumb_image).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.image_source_popup_photo_source_gallery).performClick();
		File picture = File.createTempFile("pic", ".png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(StubServer.png("logo"));
		out.close();
		shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		// Waits until the thumbnail is decoded at width 80; by then the upload has set imagePath
		// under upload/.
		TestSupport.waitFor(() -> f.thumbImage.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) f.thumbImage.getDrawable()).getBitmap().getWidth() == 80);
		assertTrue(f.imagePath.startsWith("upload/"));

		f.companyNameEdit.setText("北京云帆科技股份有限公司");
		f.findViewById(R.id.save_button).performClick();
		TestSupport.waitFor(() -> f.isFinishing());
		// The save stores the new name, the uploaded path and the unchanged start time, and sets
		// ADD_PRACTICE_FLUSH to 1.
		JSONObject saved = server.find("practices", 1);
		assertEquals("北京云帆科技股份有限公司", saved.getString("company_name"));
		assertEquals(f.imagePath, saved.getString("path_thumb"));
		assertEquals("2015-07", saved.getString("start_time"));
		assertEquals("1", new PreferenceStore(a).getString("ADD_PRACTICE_FLUSH"));

		// After a restart the list screen shows the edited record and leaves the flag cleared to
		// an empty string.
		controller.pause().stop().restart().resume();
		TestSupport.waitFor(() -> a.practiceList.getVisibility() == View.VISIBLE && a.practiceItems.size() == 2);
		assertEquals("北京云帆科技股份有限公司", a.practiceItems.get(0).get("company_name"));
		assertEquals("", new PreferenceStore(a).getString("ADD_PRACTICE_FLUSH"));
	}

	@Test
	public void addRefusesEmptyFieldsAndEqualDatesThenSaves() throws Exception {
		PracticeActivity a = practice();
		a.findViewById(R.id.bt_header_add).performClick();
		final AddPracticeActivity f = form(shadowOf(a).getNextStartedActivity());
		View save = f.findViewById(R.id.save_button);
		// The checks run in a fixed order, and each save shows only the first failure: company
		// name, job name, end after start, then content.
		save.performClick();
		assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());
		f.companyNameEdit.setText("成都锦城软件");
		save.performClick();
		assertEquals("请输入职位名称", ShadowToast.getTextOfLatestToast());
		f.jobNameEdit.setText("测试实习生");
		save.performClick();
		// A new form starts with equal start and end times, so the date check fails until the end
		// year is raised by one.
		assertEquals("结束时间必须晚于开始时间", ShadowToast.getTextOfLatestToast());
		NumberPicker endYear = wheel(f, R.id.add_practice_end_time_picker_frame, R.id.wheel_year);
		endYear.setValue(endYear.getValue() + 1);
		save.performClick();
		assertEquals("请输入实习内容", ShadowToast.getTextOfLatestToast());
		f.contentEdit.setText("编写测试用例");
		save.performClick();
		TestSupport.waitFor(() -> f.isFinishing());
		// The added record is found by its company name and must belong to user 1.
		JSONObject added = server.find("practices", "company_name", "成都锦城软件");
		assertEquals(1, added.getInt("user_id"));
		assertEquals("测试实习生", added.getString("job_name"));
	}

	@Test
	public void errorsOfPracticeScreens() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// refused: another user's record, and a list without session
		Intent other = new Intent(ctx, AddPracticeActivity.class).putExtra("id", "3")
				.putExtra("company_name", "广州青禾教育").putExtra("job_name", "助教").putExtra("content", "改作业")
				.putExtra("start_time", "2015-10").putExtra("end_time", "2015-12");
		form(other).findViewById(R.id.save_button).performClick();
		toast("实习记录不存在");
		new PreferenceStore(ctx).putString("USER_SESSION_ID", "");
		Robolectric.buildActivity(PracticeActivity.class).setup();
		toast(StubServer.NO_LOGIN);

		// server gone
		StubServer.stop();
		Robolectric.buildActivity(PracticeActivity.class).setup();
		toast("网络连接失败，请稍后重试");
		ShadowToast.reset();
		// The same hand-built form is saved again with the server down; the reset above means the
		// failure toast counts only if it is shown anew.
		form(other).findViewById(R.id.save_button).performClick();
		toast("网络连接失败，请稍后重试");

		// offline
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(PracticeActivity.class).setup();
		toast("网络不可用，请检查网络设置");
	}
}
