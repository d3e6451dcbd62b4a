package com.brileno.internpool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.util.PreferenceStore;

import stubserver.StubServer;

/** Shared test steps: the server stand-in, a logged-in user 1, waiting while the main looper runs. */
public class TestSupport {
	static final String[] LOGIN_PREFS = { "USER_ID", "user_id", "USER_SESSION_ID", "sid", "USER_ALIAS", "alias",
			"USER_PATH", "path", "USER_PATH_THUMB", "path_thumb", "USER_INFO_AUDIT", "info_audit",
			"USER_REAL_NAME", "real_name", "USER_SEX", "sex", "USER_SCHOOL", "school", "USER_STUDENT_ID", "student_id",
			"USER_EXTRA_SEE", "extra_see", "USER_USER_SIGN", "user_sign", "USER_USER_RESUME", "user_resume",
			"USER_IS_VERIFY_CODE", "is_verify_code", "USER_VERIFY_CODE_FLUSH", "verify_code_flush" };

	/** Starts the server once (port 8086) and resets its data. */
	static StubServer server() {
		StubServer s = StubServer.start(8086, "stubs/server/data");
		s.reset();
		return s;
	}

	/** Logs in user 1 through ApiClient and stores what the login screen stores. */
	static void login() throws Exception {
		PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
		JSONObject data = new ApiClient().post(RuntimeEnvironment.getApplication(), "ipapi/login",
				"username", "13800000001", "password", "123456").getJSONObject("data");
		for (int i = 0; i < LOGIN_PREFS.length; i += 2) prefs.putString(LOGIN_PREFS[i], data.getString(LOGIN_PREFS[i + 1]));
		prefs.putString("FIRST_START_GO", "1");
	}

	/** Runs the main looper until the condition holds; fails after about 10 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
