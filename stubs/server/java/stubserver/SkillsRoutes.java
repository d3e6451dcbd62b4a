// Stand-in for the app server's skills, hobbies and school activities API (ipapi/...): the
// trainee's rows in tables "skills", "trainee_hobbies" and "school_activities" (per user_id),
// the public "hobbies", seeded from data/skills.json.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SkillsRoutes {
	public static void install(final StubServer s) {
		s.route("get_trainee_skill_2_list", list(s, "skills", false));
		s.route("get_trainee_skill_list", list(s, "skills", false));
		s.route("search_trainee_skill", list(s, "skills", true));
		s.route("get_trainee_hobby_list", list(s, "trainee_hobbies", false));
		s.route("get_t_s_activity_list", list(s, "school_activities", false));
		s.route("get_hobby_list", list(s, "hobbies", false));
		// the picture creates the skill (or replaces the thumbnail of skill "id"); save then names it
		s.route("upload_skill_thumb", new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return StubServer.res("0", StubServer.NO_LOGIN);
				String path = c.files.get("file");
				if (path == null) return StubServer.res("0", "没有收到图片");
				JSONObject skill = own(s, "skills", u, c.param("id"));
				if (skill == null) skill = s.add("skills", new JSONObject().put("user_id", u.optInt("id"))
						.put("title", "").put("grade_name", ""));
				skill.put("path_thumb", path);
				return StubServer.res("1", "图片上传成功").put("id", skill.optString("id")).put("path_thumb", path);
			}
		});
		s.route("save_trainee_skill", new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return StubServer.res("0", StubServer.NO_LOGIN);
				JSONObject skill = own(s, "skills", u, c.param("id"));
				if (skill == null) return StubServer.res("0", "请先上传技能缩略图");
				if (c.param("title").equals("") || c.param("grade_name").equals("")) return StubServer.res("0", "请填写技能名称和等级");
				skill.put("title", c.param("title")).put("grade_name", c.param("grade_name"));
				return StubServer.res("1", "技能已保存");
			}
		});
		s.route("delete_trainee_skill", delete(s, "skills", "ids"));
		s.route("delete_trainee_hobby", delete(s, "trainee_hobbies", "ids"));
		s.route("delete_t_s_activity", delete(s, "school_activities", "id"));
		// a typed title, or the public hobby "hobby_id"
		s.route("add_trainee_hobby", new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return StubServer.res("0", StubServer.NO_LOGIN);
				String title = c.param("title");
				if (!c.param("hobby_id").equals("")) {
					JSONObject hobby = s.find("hobbies", "id", c.param("hobby_id"));
					if (hobby == null) return StubServer.res("0", "爱好不存在");
					title = hobby.optString("title");
				}
				if (title.trim().equals("")) return StubServer.res("0", "爱好不能为空");
				List<JSONObject> mine = mine(s, "trainee_hobbies", u);
				if (mine.size() >= 10) return StubServer.res("0", "最多添加10个爱好");
				for (JSONObject h : mine)
					if (h.optString("title").equals(title)) return StubServer.res("0", "已有这个爱好");
				JSONObject row = s.add("trainee_hobbies", new JSONObject().put("user_id", u.optInt("id")).put("title", title));
				return StubServer.res("1", "爱好已添加").put("id", row.optString("id"));
			}
		});
		// adds, or updates activity "id" of the user
		s.route("save_t_s_activity", new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return StubServer.res("0", StubServer.NO_LOGIN);
				if (c.param("title").equals("") || c.param("content").equals("")) return StubServer.res("0", "请填写标题和内容");
				JSONObject row = new JSONObject().put("user_id", u.optInt("id"));
				if (!c.param("id").equals("")) {
					row = own(s, "school_activities", u, c.param("id"));
					if (row == null) return StubServer.res("0", "活动不存在");
				} else {
					s.add("school_activities", row);
				}
				row.put("title", c.param("title")).put("content", c.param("content")).put("activity_time", c.param("activity_time"));
				return StubServer.res("1", "活动已保存");
			}
		});
	}

	/** The user's named rows (all public hobbies); with search, titles holding "keyword", which must be given. */
	static StubServer.Handler list(final StubServer s, final String table, final boolean search) {
		return new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return StubServer.fail("sid", StubServer.NO_LOGIN);
				if (search && c.param("keyword").equals("")) return StubServer.fail("keyword", "请输入关键字");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject r : table.equals("hobbies") ? s.where(table, null, null) : mine(s, table, u))
					if (!r.optString("title").equals("") && r.optString("title").contains(c.param("keyword"))) rows.add(r);
				return StubServer.list(rows);
			}
		};
	}

	/** Removes the user's rows named in the comma-joined param. */
	static StubServer.Handler delete(final StubServer s, final String table, final String param) {
		return new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return StubServer.res("0", StubServer.NO_LOGIN);
				int count = 0;
				for (String id : c.param(param).split(",")) {
					JSONObject row = own(s, table, u, id.trim());
					if (row != null && s.remove(table, row.optInt("id"))) count++;
				}
				if (count == 0) return StubServer.res("0", "请选择要删除的信息");
				return StubServer.res("1", "已删除" + count + "条");
			}
		};
	}

	static List<JSONObject> mine(StubServer s, String table, JSONObject u) {
		return s.where(table, "user_id", u.optString("id"));
	}

	static JSONObject own(StubServer s, String table, JSONObject u, String id) {
		JSONObject row = s.find(table, "id", id);
		return row != null && row.optString("user_id").equals(u.optString("id")) ? row : null;
	}
}
