/*
 * Robolectric tests that drive the profile screens against a local StubServer: protocol text, area
 * and school choice, avatar picking with crop and upload, signature, password change, and the
 * offline, refused and failed cases. Before each test, setUp resets the server data and logs in
 * user 1, so every test starts from the same seeded rows and stored session. Assertions compare
 * what the screens show with the server's rows and with the values in PreferenceStore. The private
 * helpers build the activity, feed it input, and then wait on the main looper through
 * TestSupport.waitFor until the screen reacts.
 */
package com.brileno.internpool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.third_party.abc_group.LetterView;
import com.brileno.internpool.util.PreferenceStore;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	Context app = RuntimeEnvironment.getApplication();
	PreferenceStore prefs = new PreferenceStore(app);
	/**
	 * Set in setUp; failuresShowTheirMessage stops the server and assigns this field again in its
	 * finally block.
	 */
	StubServer server;

	@Before
	public void setUp() throws Exception {
		// Starting the server must come before login(), which posts to it; the reset puts the
		// seeded data back after earlier tests changed it.
		server = TestSupport.server();
		TestSupport.login();
	}

	/**
	 * Builds a condition for TestSupport.waitFor. Calling equals on the expected text stays false,
	 * rather than throwing, while no toast has been shown yet.
	 */
	private Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * Gives the ConnectivityManager an active network that reports DISCONNECTED wifi, so screens
	 * created after this call load with no connection.
	 */
	private void offline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * A null areaId leaves the extra out, which serverRefusalsShowTheirMessage uses. The wait for
	 * a visible list also ends on offline or failed loads: those tests call this helper and then
	 * find an empty list and a toast.
	 */
	private SchoolSelectActivity schools(String areaId) throws Exception {
		Intent intent = new Intent(app, SchoolSelectActivity.class);
		if (areaId != null) intent.putExtra("area_id", areaId);
		final SchoolSelectActivity a = Robolectric.buildActivity(SchoolSelectActivity.class, intent).setup().get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.listView.getVisibility() == View.VISIBLE;
			}
		});
		return a;
	}

	/** Picks an image file and runs it through the avatar screen's source popup. */
	private AddUserImageActivity pickAvatar(String action, boolean camera, byte[] content) throws Exception {
		Intent intent = new Intent(app, AddUserImageActivity.class);
		if (action != null) intent.putExtra("action", action);
		AddUserImageActivity a = Robolectric.buildActivity(AddUserImageActivity.class, intent).setup().visible().get();
		a.findViewById(R.id.add_user_image_avatar_select_button).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The camera result below carries no data intent, so the captured picture can only be
		// reached through this fixed file, which is written before the click. The gallery file is
		// instead passed back as a URI.
		File file = camera ? new File(Environment.getExternalStorageDirectory(), "camera.jpg") : new File(app.getCacheDir(), "pick.png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Raw bytes let failuresShowTheirMessage feed a file that is not an image. Otherwise the
		// file is a 40x30 PNG, which the avatar test expects to come out as a 30x30 crop, square
		// at the shorter side.
		if (content != null) out.write(content);
		else Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		popup.findViewById(camera ? R.id.image_source_popup_photo_source_capture : R.id.image_source_popup_photo_source_gallery).performClick();
		// The popup click must start a request for a result. Its intent is taken from the shadow
		// and then answered with RESULT_OK, which reaches the activity's onActivityResult.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(camera ? "android.media.action.IMAGE_CAPTURE" : Intent.ACTION_GET_CONTENT, started.getAction());
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(file)));
		return a;
	}

	@Test
	public void protocolShowsServedText() throws Exception {
		final ProtocolActivity a = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
		// The expected text is read from protocol row 1 on the server. The progress dialog must be
		// gone once the text has arrived.
		final String text = server.find("protocol", 1).getString("content");
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.protocolText.getText().toString().equals(text);
			}
		});
		assertFalse(a.progressDialog.isShowing());
	}

	@Test
	public void pickSchoolByAreaAndLetter() throws Exception {
		SchoolAreaActivity area = Robolectric.buildActivity(SchoolAreaActivity.class).setup().visible().get();
		ListView list = area.listView;
		// 34 shipped areas; SharedUiTest adds one more row and counts 35.
		assertEquals(34, list.getCount());
		// Sections follow the indexer's alphabet, where 0 is A and 18 is S, so this is the first
		// row whose letter is S.
		int firstS = area.letterIndexer.getPositionForSection(18);
		assertEquals("山东", ((android.database.Cursor) list.getItemAtPosition(firstS)).getString(1));
		LetterView bar = area.letterView;
		// The y value assumes the bar splits its height into 27 equal bands, A to Z and then #.
		// 18.5/27 of the height is the middle of band 18, which is S.
		float y = bar.getHeight() * 18.5f / 27;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		// Runs the posted main-looper work, so the letter toast, the scroll to the first S row and
		// the header update have all happened before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("S", area.toastText.getText().toString());
		assertEquals(firstS, list.getFirstVisiblePosition());
		assertEquals("S", area.headerTitle.getText().toString());

		int beijing = area.letterIndexer.getPositionForSection(1);
		// getChildAt takes an index among the visible children, so the first visible position is
		// subtracted from the adapter position of the first B row.
		list.performItemClick(list.getChildAt(beijing - list.getFirstVisiblePosition()), beijing, list.getItemIdAtPosition(beijing));
		Intent next = shadowOf(area).getNextStartedActivity();
		assertEquals(SchoolSelectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("area_id"));
		assertTrue(area.isFinishing());

		SchoolSelectActivity select = schools("3");
		assertEquals(3, select.listView.getCount());
		// Choosing position 1 among the 3 schools of area 3 must store that school's name and
		// close the screen.
		select.listView.performItemClick(null, 1, 1);
		assertEquals("清华大学", prefs.getString("GLOBLE_SCHOOL_NAME"));
		assertTrue(select.isFinishing());

		select = schools("3");
		// Back on the school list must go back to the area screen rather than only closing.
		select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(SchoolAreaActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void avatarFromGalleryAndCameraIsCroppedAndUploaded() throws Exception {
		AddUserImageActivity a = pickAvatar(null, false, null);
		TestSupport.waitFor(toastIs("头像上传成功"));
		String path = server.find("users", 1).getString("path");
		// The seeded avatar path is upload/u1.png; a new path proves the upload reached user 1's
		// row.
		assertNotEquals("upload/u1.png", path);
		assertEquals(path, prefs.getString("USER_PATH"));
		assertEquals(path, prefs.getString("USER_PATH_THUMB"));
		// The flush flag "1", with both paths updated, is what this test checks after a successful
		// upload.
		assertEquals("1", prefs.getString("USER_PATH_FLUSH"));
		assertNotNull(((ImageView) a.findViewById(R.id.add_user_image_avatar_image)).getDrawable());
		Bitmap crop = BitmapFactory.decodeStream(new FileInputStream(a.imagePath));
		assertEquals(30, crop.getWidth());
		assertEquals(30, crop.getHeight());

		// Set before the camera pick; the camera file lives in external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final String first = path;
		// An unset key reads as an empty string here; the "add_image" action must later fill it
		// with the crop path.
		assertEquals("", prefs.getString("ADD_USER_IMAGE_PATH"));
		a = pickAvatar("add_image", true, null);
		// Waits until the stored path has left the first upload's value and matches the server
		// again, which means the second upload finished.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				String now = prefs.getString("USER_PATH");
				return !now.equals(first) && now.equals(server.find("users", 1).getString("path"));
			}
		});
		assertEquals(a.imagePath, prefs.getString("ADD_USER_IMAGE_PATH"));
	}

	@Test
	public void signatureIsShownAndStored() throws Exception {
		final ChangeSignActivity a = Robolectric.buildActivity(ChangeSignActivity.class).setup().get();
		EditText sign = (EditText) a.findViewById(R.id.changesign_sign);
		EditText resume = (EditText) a.findViewById(R.id.changesign_resume);
		assertEquals("认真做好每一件事", sign.getText().toString());
		assertEquals("熟悉Java与Android开发", resume.getText().toString());
		// The texts and the thumb tag come from the values login() stored from user 1's seeded
		// row.
		assertEquals("upload/u1.png", a.findViewById(R.id.user_thumb).getTag());
		sign.setText("新的签名");
		resume.setText("新的简介");
		a.findViewById(R.id.btn_submit).performClick();
		// Success is shown as an alert dialog. The server row and the stored texts are only
		// checked once that dialog appears.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals("新的签名", server.find("users", 1).getString("user_sign"));
		assertEquals("新的简介", server.find("users", 1).getString("user_resume"));
		assertEquals("新的签名", prefs.getString("USER_USER_SIGN"));
		assertEquals("新的简介", prefs.getString("USER_USER_RESUME"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());

		// a reply that comes after the user has left shows no dialog
		ChangeSignActivity b = Robolectric.buildActivity(ChangeSignActivity.class).setup().get();
		((EditText) b.findViewById(R.id.changesign_sign)).setText("再次修改");
		// The click and finish() run while this thread holds the server object's monitor. Any
		// server code that locks on that same object therefore waits until the activity is already
		// finishing.
		synchronized (server) {
			b.findViewById(R.id.btn_submit).performClick();
			b.finish();
		}
		TestSupport.waitFor(() -> "再次修改".equals(prefs.getString("USER_USER_SIGN")));
		// ProgressDialog is a kind of AlertDialog. If the latest dialog is still the progress
		// dialog from the submit, no result alert was shown after it.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void changePasswordChecksFieldsAndOldPassword() throws Exception {
		// The checks run in this order: empty old password, then empty new password (both toasted
		// at once, without a wait), then the server's check of the old password against login's
		// 123456.
		ChangePassActivity a = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
		View submit = a.findViewById(R.id.btn_submit);
		submit.performClick();
		assertEquals(a.getString(R.string.warning_no_user_pass), ShadowToast.getTextOfLatestToast());
		a.oldPassEdit.setText("654321");
		submit.performClick();
		assertEquals(a.getString(R.string.warning_no_new_pass), ShadowToast.getTextOfLatestToast());
		a.newPassEdit.setText("abc123");
		submit.performClick();
		TestSupport.waitFor(toastIs("原密码错误"));
		assertFalse(a.isFinishing());
		a.oldPassEdit.setText("123456");
		submit.performClick();
		TestSupport.waitFor(toastIs("密码修改成功"));
		assertTrue(a.isFinishing());
		// A fresh login with the new password must succeed; setUp's reset restores the old
		// password for the next test.
		assertEquals("1", new ApiClient().post(app, "ipapi/login", "username", "13800000001", "password", "abc123").getString("res"));
	}

	@Test
	public void offlineShowsNoNetwork() throws Exception {
		// Set before the activity exists, so its first load already sees no network.
		offline();
		ProtocolActivity p = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
		TestSupport.waitFor(toastIs("网络不可用"));
		assertEquals("", p.protocolText.getText().toString());
		// Clears the protocol screen's toast, so the next assert sees only the school screen's
		// toast.
		ShadowToast.reset();
		SchoolSelectActivity s = schools("3");
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(0, s.listView.getCount());
	}

	@Test
	public void serverRefusalsShowTheirMessage() throws Exception {
		SchoolSelectActivity s = schools(null);
		assertEquals("请先选择地区", ShadowToast.getTextOfLatestToast());
		assertEquals(0, s.listView.getCount());
		// An unknown session id makes the upload's request be refused; the stored path and flush
		// flag must stay as login left them.
		prefs.putString("USER_SESSION_ID", "gone");
		pickAvatar(null, false, null);
		TestSupport.waitFor(toastIs(StubServer.NO_LOGIN));
		assertEquals("upload/u1.png", prefs.getString("USER_PATH"));
		assertEquals("", prefs.getString("USER_PATH_FLUSH"));
	}

	@Test
	public void failuresShowTheirMessage() throws Exception {
		// An unreadable image is reported at once inside receiveResult, before any request, so no
		// wait is needed.
		pickAvatar(null, false, "not an image".getBytes());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot read image"));
		StubServer.stop();
		try {
			ProtocolActivity p = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
			TestSupport.waitFor(toastIs("网络连接失败"));
			assertEquals("", p.protocolText.getText().toString());
			ShadowToast.reset();
			SchoolSelectActivity s = schools("3");
			// With the server down, the school screen shows 3 toasts and its maxRetries field ends
			// at 0, while schools() waits for the list to appear.
			assertEquals(3, ShadowToast.shownToastCount());
			assertEquals(0, s.maxRetries);
			pickAvatar(null, false, null);
			TestSupport.waitFor(toastIs("网络连接失败"));
			assertEquals("", prefs.getString("USER_PATH_FLUSH"));
		} finally {
			// Runs even when an assertion fails, so the field again points to a started and reset
			// server.
			server = TestSupport.server();
		}
	}
}
