// Stand-in for the account part of the app's server: SMS codes (kept in the core's SMS store),
// registration, password recovery and logout. Login and the user's own info are core routes.
package stubserver;

import org.json.JSONObject;

public class AccountRoutes {
	static final String WRONG_CODE = "验证码错误";

	public static void install(final StubServer s) {
		// ipapi/send_code (phone): "texts" a new code to the phone
		s.route("send_code", new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				s.sendSms(c.param("phone"));
				return StubServer.res("1", "验证码已发送");
			}
		});
		// ipapi/register (phone, code, password): a new user, logged in as ipapi/login does
		s.route("register", new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				String phone = c.param("phone");
				if (!c.param("code").equals(s.lastSmsCode(phone))) return StubServer.res("0", WRONG_CODE);
				if (s.find("users", "phone", phone) != null) return StubServer.res("0", "该手机号已注册");
				JSONObject u = new JSONObject().put("username", phone).put("phone", phone).put("password", c.param("password"))
						.put("alias", phone).put("info_audit", "99").put("is_verify_code", "0").put("verify_code_flush", "1")
						.put("sid", s.newSid());
				return StubServer.res("1", "注册成功").put("data", StubServer.userData(s.add("users", u)));
			}
		});
		// ipapi/reset_password (phone, code, password)
		s.route("reset_password", new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				JSONObject u = s.find("users", "phone", c.param("phone"));
				if (!c.param("code").equals(s.lastSmsCode(c.param("phone")))) return StubServer.res("0", WRONG_CODE);
				if (u == null) return StubServer.res("0", "该手机号未注册");
				u.put("password", c.param("password"));
				return StubServer.res("1", "密码已重置，请登录");
			}
		});
		// ipapi/logout (sid): ends the session
		s.route("logout", new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return StubServer.res("0", StubServer.NO_LOGIN);
				u.put("sid", "");
				return StubServer.res("1", "已退出登录");
			}
		});
	}
}
