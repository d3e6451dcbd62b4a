/*
 * Robolectric tests that drive the account screens through their real views against a local stub
 * server. They check which activity each screen starts next, which toast it shows, and what it
 * saves in the preferences and on the server. Each test first gets the server through
 * TestSupport.server(), and tests that need a session call TestSupport.login(). Results that
 * arrive later are polled with TestSupport.waitFor through small Callable builders, never asserted
 * at once. The tests split into happy paths for the screens and the refusal, offline and
 * unreachable-server paths.
 */
package com.brileno.internpool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.util.PreferenceStore;
import com.umeng.message.PushAgent;

import stubserver.StubServer;

/** Guide, login, registration, password recovery, personal info and settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * prefs works on the application context. It seeds values before a screen starts and reads
	 * back what a screen saved.
	 */
	Context ctx = RuntimeEnvironment.getApplication();
	PreferenceStore prefs = new PreferenceStore(ctx);
	/**
	 * The server handle is used to read its rows (find, where), the SMS code last sent to a phone,
	 * and the current verify codes.
	 */
	StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	@After
	public void restartServer() {
		// Starts the stub server on port 8086 with the stub data after every test, since several
		// tests call StubServer.stop().
		StubServer.start(8086, "stubs/server/data");
	}

	// ---- the screens

	@Test
	public void guideMarksFirstStartAndLaterStartsAreRouted() throws Exception {
		// Opening MainActivity through the launcher intent shows the guide pager and its row of
		// indicator circles.
		Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		MainActivity a = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		ViewGroup circles = (ViewGroup) a.findViewById(R.id.layoutCircles);
		// The circle of the current page is disabled. Circle 0 starts disabled, and after moving
		// to page 2 circle 2 is disabled while circle 0 is enabled again.
		assertFalse(circles.getChildAt(0).isEnabled());
		((ViewPager) a.findViewById(R.id.vp_guide)).setCurrentItem(2);
		// Waits for the start button of the third page to exist before clicking it.
		TestSupport.waitFor(visible(a, R.id.getStartButtonID3));
		assertTrue(circles.getChildAt(0).isEnabled());
		assertFalse(circles.getChildAt(2).isEnabled());
		click(a, R.id.getStartButtonID3);
		assertEquals("1", prefs.getString("FIRST_START_GO"));
		assertEquals(LoginActivity.class.getName(), next(a));
		// Each route() call reopens MainActivity once the guide is marked done. No stored audit
		// status goes to login, audit "0" goes to the info form, and audit "1" goes to the job
		// home.
		assertEquals(LoginActivity.class.getName(), route(null));
		assertEquals(AddUserInfoActivity.class.getName(), route("0"));
		assertEquals(JobActivity.class.getName(), route("1"));
	}

	@Test
	public void loginStoresTheSessionAndOpensTheJobHome() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.usernameEdit, "13800000001");
		type(a, R.id.passwordEdit, "123456");
		assertEquals(View.VISIBLE, a.findViewById(R.id.usernameClearIcon).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.clearPasswordButton).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.hidePasswordIcon).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.showPasswordIcon).getVisibility());
		click(a, R.id.loginButton);
		assertEquals(JobActivity.class.getName(), next(a));
		// The session id kept on the device must equal the sid the server now holds for user 1.
		// The alias and signature come from the same login reply.
		assertEquals(server.find("users", 1).getString("sid"), prefs.getString("USER_SESSION_ID"));
		assertEquals("1", prefs.getString("USER_ID"));
		assertEquals("xiaoming", prefs.getString("USER_ALIAS"));
		assertEquals("认真做好每一件事", prefs.getString("USER_USER_SIGN"));
		// Clearing the username hides its clear icon again.
		click(a, R.id.clearUsernameButton);
		assertEquals(View.GONE, a.findViewById(R.id.usernameClearIcon).getVisibility());
	}

	@Test
	public void registerCountsDownAndTheNewAccountLogsIn() throws Exception {
		RegActivity a = Robolectric.buildActivity(RegActivity.class).setup().get();
		type(a, R.id.phone_edit, "13900000009");
		click(a, R.id.sendcode_button);
		// The countdown label and the disabled state appear at once on click, before the server
		// replies. Waiting for the 59-second label proves the timer ticks.
		assertEquals("60秒后重发", text(a, R.id.sendcode_button));
		assertFalse(a.findViewById(R.id.sendcode_button).isEnabled());
		waitToast("验证码已发送");
		TestSupport.waitFor(shows(a, R.id.sendcode_button, "59秒后重发"));
		// The stub server records the code it sent to each phone. Typing that code passes step
		// one, which hides step one and shows step two.
		type(a, R.id.code_edit, server.lastSmsCode("13900000009"));
		click(a, R.id.next_button);
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_step_two).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.main_step_one).getVisibility());
		type(a, R.id.password_edit, "abc123");
		((CheckBox) a.findViewById(R.id.agree_checkbox)).setChecked(true);
		click(a, R.id.register_button);
		assertEquals(AddUserInfoActivity.class.getName(), next(a));
		// A new account is stored with audit status "99" and opens the info form. The session id
		// matches the server's row for that phone.
		assertEquals("99", prefs.getString("USER_INFO_AUDIT"));
		assertEquals(server.find("users", "phone", "13900000009").getString("sid"), prefs.getString("USER_SESSION_ID"));
		// A direct API login with the new password answering "1" shows the password was saved.
		assertEquals("1", login("13900000009", "abc123"));
	}

	@Test
	public void recoveredPasswordLogsInAndLoginOpens() throws Exception {
		GetPassActivity a = Robolectric.buildActivity(GetPassActivity.class).setup().get();
		type(a, R.id.loginName, "13800000001");
		click(a, R.id.sendCodeButton);
		assertEquals("60秒后重发", text(a, R.id.sendCodeButton));
		TestSupport.waitFor(shows(a, R.id.sendCodeButton, "59秒后重发"));
		type(a, R.id.loginCode, server.lastSmsCode("13800000001"));
		type(a, R.id.loginPass, "654321");
		click(a, R.id.submitButton);
		assertEquals(LoginActivity.class.getName(), next(a));
		// The reset toasts its message, opens login and finishes itself.
		assertEquals("密码已重置，请登录", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals("1", login("13800000001", "654321"));
		// The old password now gets "0", so the reset replaced it on the server.
		assertEquals("0", login("13800000001", "123456"));
	}

	@Test
	public void personalInfoShowsListsDeletesPicksSchoolAndSubmits() throws Exception {
		TestSupport.login();
		// With USER_IS_VERIFY_CODE set to "1", the form shows the verify code row.
		prefs.putString("USER_IS_VERIFY_CODE", "1");
		ActivityController<AddUserInfoActivity> c = Robolectric.buildActivity(AddUserInfoActivity.class).setup();
		AddUserInfoActivity a = c.get();
		assertEquals("王小明", text(a, R.id.userinfo_realname));
		assertEquals("20150001", text(a, R.id.userinfo_studentid));
		assertEquals(s(R.string.audit_status_1), text(a, R.id.userinfo_audit_status));
		assertEquals(View.VISIBLE, a.findViewById(R.id.userinfo_verify_layout).getVisibility());
		// the verify image shows the server's current code: at first, after a tap, and on reopening
		TestSupport.waitFor(showsServerCode(a));
		click(a, R.id.userinfo_verify_img);
		TestSupport.waitFor(showsServerCode(a));
		// A freshly built second instance must also show the server's current code.
		TestSupport.waitFor(showsServerCode(Robolectric.buildActivity(AddUserInfoActivity.class).setup().get()));
		final ListView list = (ListView) a.findViewById(R.id.userinfo_listview);
		// The attachment list fills after the server reply. User 1 starts with two rows on the
		// server.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("个人简历.doc", ((Map<?, ?>) list.getItemAtPosition(0)).get("title"));
		// Tapping a row asks for confirmation. Yes deletes the attachment on the server, leaving
		// one list row and one server row for user 1.
		list.performItemClick(null, 0, 0);
		dialogYes();
		waitToast("简历附件已删除");
		assertEquals(1, list.getAdapter().getCount());
		final ImageView thumb = (ImageView) a.findViewById(R.id.user_thumb); // the avatar (80 wide), not the placeholder
		TestSupport.waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 80);
		assertEquals(1, server.where("attachments", "user_id", 1).size());

		click(a, R.id.userinfo_school);
		assertEquals(SchoolAreaActivity.class.getName(), next(a));
		// Plays the result of the school picker by storing GLOBLE_SCHOOL_NAME. It then takes the
		// form through stop and restart, after which the form shows the stored name.
		prefs.putString("GLOBLE_SCHOOL_NAME", "清华大学");
		c.pause().stop().restart().start().resume();
		assertEquals("清华大学", text(a, R.id.userinfo_school));

		type(a, R.id.userinfo_extra, "软件工程");
		click(a, R.id.btn_submit);
		waitToast("提交成功，等待审核");
		// Submitting sends the picked school, which the server stores on user 1.
		assertEquals("清华大学", server.find("users", 1).getString("school"));
	}

	@Test
	public void settingsTogglePushShowVersionOpenPagesAndLogOut() throws Exception {
		TestSupport.login();
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ToggleButton push = (ToggleButton) a.findViewById(R.id.recv_push_message_button);
		// Each toggle writes GLOBAL_PUSH ("0" off, "1" on) and switches the push agent to match.
		push.performClick();
		assertEquals("0", prefs.getString("GLOBAL_PUSH"));
		assertFalse(PushAgent.getInstance(ctx).isEnabled());
		push.performClick();
		assertEquals("1", prefs.getString("GLOBAL_PUSH"));
		assertTrue(PushAgent.getInstance(ctx).isEnabled());
		// The version line is built from the installed package's versionName.
		assertEquals("当前版本 " + ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName,
				text(a, R.id.current_version_text_view));
		click(a, R.id.change_pass_layout);
		assertEquals(ChangePassActivity.class.getName(), next(a));
		click(a, R.id.about_protocol);
		assertEquals(ProtocolActivity.class.getName(), next(a));
		click(a, R.id.logout_layout);
		dialogYes();
		assertEquals(LoginActivity.class.getName(), next(a));
		// Logout removes the session and audit keys but keeps FIRST_START_GO, and the server
		// clears user 1's sid.
		assertFalse(prefs.contains("USER_SESSION_ID") || prefs.contains("USER_INFO_AUDIT"));
		assertEquals("1", prefs.getString("FIRST_START_GO"));
		assertEquals("", server.find("users", 1).getString("sid"));
	}

	// ---- rules and error paths

	@Test
	public void emptyFieldsAreRefusedInOrder() throws Exception {
		// Each refused() click must toast the hint for the first empty field and start nothing.
		// Filling the fields one at a time walks the checks in their order.
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		refused(l, R.id.loginButton, R.string.login_hint);
		type(l, R.id.usernameEdit, "13800000001");
		refused(l, R.id.loginButton, R.string.pwd_hint);

		RegActivity r = Robolectric.buildActivity(RegActivity.class).setup().get();
		refused(r, R.id.sendcode_button, R.string.error_field_required);
		refused(r, R.id.next_button, R.string.error_field_required);
		// The agreement box is checked before any field, so its hint comes first even when every
		// field is empty.
		refused(r, R.id.register_button, R.string.error_register_agreement_required);
		((CheckBox) r.findViewById(R.id.agree_checkbox)).setChecked(true);
		refused(r, R.id.register_button, R.string.error_field_required);
		type(r, R.id.phone_edit, "13900000009");
		refused(r, R.id.next_button, R.string.error_code_required);
		refused(r, R.id.register_button, R.string.error_code_required);
		type(r, R.id.code_edit, "123456");
		refused(r, R.id.register_button, R.string.error_password_required);

		GetPassActivity g = Robolectric.buildActivity(GetPassActivity.class).setup().get();
		refused(g, R.id.sendCodeButton, R.string.msgLoginNameNull);
		refused(g, R.id.submitButton, R.string.msgLoginNameNull);
		type(g, R.id.loginName, "13800000001");
		refused(g, R.id.submitButton, R.string.msgCodeNull);
		type(g, R.id.loginCode, "123456");
		refused(g, R.id.submitButton, R.string.msgPassword);

		TestSupport.login();
		// An empty USER_PATH_THUMB means no avatar, which is refused before any text field. After
		// the path is restored, the fields are checked in the order real name, school, student id,
		// extra.
		prefs.putString("USER_PATH_THUMB", "");
		AddUserInfoActivity u = Robolectric.buildActivity(AddUserInfoActivity.class).setup().get();
		refused(u, R.id.btn_submit, R.string.warning_no_picture);
		prefs.putString("USER_PATH_THUMB", "upload/u1.png");
		type(u, R.id.userinfo_realname, "");
		refused(u, R.id.btn_submit, R.string.warning_no_realname);
		type(u, R.id.userinfo_realname, "王小明");
		type(u, R.id.userinfo_school, "");
		refused(u, R.id.btn_submit, R.string.warning_no_school);
		type(u, R.id.userinfo_school, "北京大学");
		type(u, R.id.userinfo_studentid, "");
		refused(u, R.id.btn_submit, R.string.warning_no_studentid);
		type(u, R.id.userinfo_studentid, "20150001");
		refused(u, R.id.btn_submit, R.string.warning_no_extrasee);
	}

	@Test
	public void offlineLoginAndLogoutStopWithTheNoNetworkToast() throws Exception {
		TestSupport.login();
		// With no active network info, login and logout stop with the not-connected toast, start
		// nothing, and keep the stored session.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(l, R.id.usernameEdit, "13800000001");
		type(l, R.id.passwordEdit, "123456");
		refused(l, R.id.loginButton, R.string.network_not_connected);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.logout_layout);
		dialogYes();
		waitToast(s(R.string.network_not_connected));
		assertNull(shadowOf(s).getNextStartedActivity());
		assertTrue(prefs.contains("USER_SESSION_ID"));
	}

	@Test
	public void serverRefusalsShowTheServersMessage() throws Exception {
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(l, R.id.usernameEdit, "13800000001");
		type(l, R.id.passwordEdit, "wrong");
		click(l, R.id.loginButton);
		// A wrong password shows the server's own message, and no session is stored.
		waitToast("密码错误");
		assertFalse(prefs.contains("USER_SESSION_ID"));

		RegActivity r = Robolectric.buildActivity(RegActivity.class).setup().get();
		type(r, R.id.phone_edit, "13900000009");
		type(r, R.id.code_edit, "000000");
		type(r, R.id.password_edit, "abc123");
		((CheckBox) r.findViewById(R.id.agree_checkbox)).setChecked(true);
		click(r, R.id.register_button);
		waitToast("验证码错误");
		// A wrong code creates no user on the server.
		assertNull(server.find("users", "phone", "13900000009"));

		GetPassActivity g = Robolectric.buildActivity(GetPassActivity.class).setup().get();
		type(g, R.id.loginName, "13800000001");
		type(g, R.id.loginCode, "000000");
		type(g, R.id.loginPass, "654321");
		// reset() clears the earlier toast, so waitToast cannot match a leftover toast with the
		// same text.
		ShadowToast.reset();
		click(g, R.id.submitButton);
		waitToast("验证码错误");
		assertFalse(g.isFinishing());

		TestSupport.login();
		// The flag is set only on the server, so the form opens with the verify row hidden. The
		// row appears after the server refuses the submit with its code error.
		server.find("users", 1).put("is_verify_code", "1");
		AddUserInfoActivity u = Robolectric.buildActivity(AddUserInfoActivity.class).setup().get();
		assertEquals(View.GONE, u.findViewById(R.id.userinfo_verify_layout).getVisibility());
		type(u, R.id.userinfo_extra, "软件工程");
		ShadowToast.reset();
		click(u, R.id.btn_submit);
		waitToast("验证码错误");
		assertEquals(View.VISIBLE, u.findViewById(R.id.userinfo_verify_layout).getVisibility());

		// A session the server does not know makes logout fail with the server's not-logged-in
		// message, and the local session stays.
		prefs.putString("USER_SESSION_ID", "stale");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.logout_layout);
		dialogYes();
		waitToast(StubServer.NO_LOGIN);
		assertTrue(prefs.contains("USER_SESSION_ID"));
	}

	@Test
	public void unreachableServerShowsTheNetworkError() throws Exception {
		TestSupport.login();
		// With the server stopped, login, submit, code sending and logout must each end in the
		// generic network error toast, and the session stays stored.
		StubServer.stop();
		String error = s(R.string.warning_network_error);
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(l, R.id.usernameEdit, "13800000001");
		type(l, R.id.passwordEdit, "123456");
		click(l, R.id.loginButton);
		waitToast(error);
		AddUserInfoActivity u = Robolectric.buildActivity(AddUserInfoActivity.class).setup().get();
		type(u, R.id.userinfo_extra, "软件工程");
		ShadowToast.reset();
		click(u, R.id.btn_submit);
		waitToast(error);
		GetPassActivity g = Robolectric.buildActivity(GetPassActivity.class).setup().get();
		type(g, R.id.loginName, "13800000001");
		ShadowToast.reset();
		click(g, R.id.sendCodeButton);
		waitToast(error);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.logout_layout);
		dialogYes();
		ShadowToast.reset();
		waitToast(error);
		assertTrue(prefs.contains("USER_SESSION_ID"));
	}

	// ---- helpers

	private String route(String audit) {
		// A null audit leaves USER_INFO_AUDIT as it is. Only create() runs, and next() reads the
		// activity that onCreate started.
		if (audit != null) prefs.putString("USER_INFO_AUDIT", audit);
		return next(Robolectric.buildActivity(MainActivity.class).create().get());
	}

	private String login(String username, String password) {
		// Logs in through the API directly and returns the reply's res field, which these tests
		// expect to be "1" on success and "0" on refusal.
		JSONObject reply = new ApiClient().post(ctx, "ipapi/login", "username", username, "password", password);
		return reply.optString("res");
	}

	private String s(int id) {
		return ctx.getString(id);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The toast is read right after the click, so the refusal must be shown synchronously inside
	 * the click handler.
	 */
	private void refused(Activity a, int button, int hint) {
		click(a, button);
		assertEquals(s(hint), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Waits until an alert dialog has been shown, then presses its positive button.
	 */
	private static void dialogYes() throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Polls until the activity has started another one and returns that intent's class name.
	 * getNextStartedActivity consumes the intent, so consecutive calls see successive screens. A
	 * timeout becomes an AssertionError, so the helper needs no throws clause.
	 */
	private static String next(final Activity a) {
		// The one-slot array lets the anonymous Callable hand the intent out, since it can only
		// capture final locals.
		final Intent[] next = new Intent[1];
		try {
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
				}
			});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return next[0].getComponent().getClassName();
	}

	/**
	 * A matching toast from earlier in the test also satisfies this wait, which is why some tests
	 * call ShadowToast.reset() before repeated messages.
	 */
	private static void waitToast(final String text) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static Callable<Boolean> shows(final Activity a, final int id, final String value) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return value.equals(text(a, id));
			}
		};
	}

	private Callable<Boolean> showsServerCode(final AddUserInfoActivity a) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Builds the PNG StubServer.png makes for the code the server now holds under "1"
				// and compares pixels with sameAs. A drawable that is not yet a bitmap counts as
				// not loaded.
				byte[] png = StubServer.png(String.valueOf(server.verifyCodes.get("1")));
				return a.verifyImage.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) a.verifyImage.getDrawable())
						.getBitmap().sameAs(BitmapFactory.decodeByteArray(png, 0, png.length));
			}
		};
	}

	private static Callable<Boolean> visible(final Activity a, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Counts the view as present once findViewById finds it. Its visibility flag is
				// not checked.
				return a.findViewById(id) != null;
			}
		};
	}
}
