// Stand-in for the app server's profile paths: the protocol text (ipapi/get_protocol) and the
// schools of an area (ipapi/get_school_list/<area_id>/<count>/<page>, 0 = all), from the
// "protocol" and "schools" tables of stubs/server/data/profile.json.
package stubserver;

import java.util.List;

import org.json.JSONObject;

public class ProfileRoutes {
	public static void install(final StubServer s) {
		s.route("get_protocol", new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				JSONObject p = s.find("protocol", 1);
				return new JSONObject().put("success", true).put("data", p);
			}
		});
		s.route("get_school_list", new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				if (c.argInt(0) <= 0) return StubServer.fail("area_id", "请先选择地区");
				List<JSONObject> rows = s.where("schools", "area_id", c.argInt(0));
				return StubServer.list(rows, c.argInt(1), c.argInt(2));
			}
		});
	}
}
