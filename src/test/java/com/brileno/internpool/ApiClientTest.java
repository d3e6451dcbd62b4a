/*
 * Robolectric tests that call ApiClient directly against the stub server, with a session for user
 * 1 set up before each test through TestSupport. They check the JSON replies for the attachment
 * list, password change and image upload. They also check that an uploaded file is served back
 * byte for byte under the returned path, and what the client returns when the server is stopped.
 */
package com.brileno.internpool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.brileno.internpool.net.ApiClient;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	Context ctx;
	ApiClient api = new ApiClient();

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		TestSupport.server();
		TestSupport.login();
	}

	@Test
	public void attachListOfSessionUserHasSeededRows() throws Exception {
		JSONObject reply = api.getAttachList(ctx, "1");
		assertEquals("1", reply.getString("res"));
		// Rows arrive as a JSON object keyed by the index strings "0" and "1", not as an array, so
		// they are read by key.
		JSONObject rows = reply.getJSONObject("wbfjrow");
		assertEquals(2, rows.length());
		assertEquals("个人简历.doc", rows.getJSONObject("0").getString("fjname"));
		assertEquals("attach/1/marks.pdf", rows.getJSONObject("1").getString("fjUri"));
	}

	@Test
	public void changePasswordChecksOldPassword() throws Exception {
		// A wrong old password gets res "0" with the server's message. After a change with the
		// right one, logging in with the new password succeeds.
		JSONObject wrong = api.changePassword(ctx, "1", "000000", "654321");
		assertEquals("0", wrong.getString("res"));
		assertEquals("原密码错误", wrong.getString("msg"));
		assertEquals("1", api.changePassword(ctx, "1", "123456", "654321").getString("res"));
		JSONObject login = api.post(ctx, "ipapi/login", "username", "13800000001", "password", "654321");
		assertEquals("1", login.getString("res"));
	}

	@Test
	public void uploadedImageIsServedUnderItsPath() throws Exception {
		File file = File.createTempFile("avatar", ".png");
		byte[] bytes = StubServer.png("ok");
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		// The reply's path_thumb is then fetched back through api.get. Status 200 and identical
		// bytes prove the file is served under that path.
		JSONObject reply = api.uploadUserImage(ctx, "1", file.getPath(), "1", "");
		assertEquals("1", reply.getString("res"));
		HttpResponse image = api.get(reply.getString("path_thumb"));
		assertEquals(200, image.getStatusLine().getStatusCode());
		assertArrayEquals(bytes, EntityUtils.toByteArray(image.getEntity()));
	}

	@Test
	public void unreachableServerGives503AndEmptyJson() throws Exception {
		// With the server down, get returns a response with status 503 instead of throwing, and
		// the JSON call returns an empty object.
		StubServer.stop();
		try {
			HttpResponse response = api.get("ipapi/get_attach_list");
			assertEquals(503, response.getStatusLine().getStatusCode());
			assertEquals(0, api.changeSign(ctx, "1", "sign", "resume").length());
		} finally {
			// Calls TestSupport.server() in finally so the server setup is redone even when an
			// assertion fails.
			TestSupport.server();
		}
	}
}
