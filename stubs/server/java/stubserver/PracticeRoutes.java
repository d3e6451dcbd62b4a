// Stand-in for the server's practice-record, evaluation, interview and mark calls (route group
// "Practice"), answering from the tables practices, evaluations, job_interviews and marks
// (seeded from data/practice.json).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PracticeRoutes {
	public static void install(final StubServer s) {
		s.route("get_trainee_practice_list", list(s, "practices"));
		s.route("get_user_evaluate_list", list(s, "evaluations"));
		s.route("delete_trainee_practice", delete(s, "practices"));
		s.route("delete_user_evaluate", delete(s, "evaluations"));
		s.route("upload_practice_image", new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				if (c.user() == null) return StubServer.res("0", StubServer.NO_LOGIN);
				String path = c.files.get("file");
				if (path == null) return StubServer.res("0", "没有收到图片");
				return StubServer.res("1", "图片上传成功").put("path", path).put("path_thumb", path);
			}
		});
		// id empty: a new practice, else the user's practice or evaluation row; dates come as
		// yyyy-MM-dd and are kept as yyyy-MM
		s.route("save_trainee_practice", new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return StubServer.res("0", StubServer.NO_LOGIN);
				if (c.param("company_name").equals("") || c.param("job_name").equals("") || c.param("content").equals(""))
					return StubServer.res("0", "请填写公司、职位和实习内容");
				if (c.param("start_time").compareTo(c.param("end_time")) > 0) return StubServer.res("0", "开始时间不能晚于结束时间");
				JSONObject row = new JSONObject().put("user_id", u.optInt("id")).put("display", 0).put("path_thumb", "");
				String[] dates = { "start_time", "end_time" };
				if (!c.param("id").equals("")) {
					row = own(s, "practices", c.param("id"), u);
					// PracticeActivity opens this form for an evaluation row too: its dates are offer/leave_time
					if (row == null && (row = own(s, "evaluations", c.param("id"), u)) != null) dates = new String[] { "offer_time", "leave_time" };
					if (row == null) return StubServer.res("0", "实习记录不存在");
				}
				for (String key : new String[] { "company_name", "job_name", "content" }) row.put(key, c.param(key));
				row.put(dates[0], month(c.param("start_time"))).put(dates[1], month(c.param("end_time")));
				if (!c.param("path_thumb").equals("")) row.put("path_thumb", c.param("path_thumb"));
				if (c.param("id").equals("")) s.add("practices", row);
				return StubServer.res("1", "保存成功");
			}
		});
		s.route("get_job_interview", new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return StubServer.res("0", StubServer.NO_LOGIN);
				JSONObject row = own(s, "job_interviews", c.param("id"), u);
				if (row == null) return StubServer.res("0", "面试信息不存在");
				return StubServer.res("1", "加载成功").put("data", row);
			}
		});
		s.route("submit_interview_evaluate", new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return StubServer.res("0", StubServer.NO_LOGIN);
				JSONObject row = own(s, "job_interviews", c.param("job_interview_id"), u);
				if (row == null) return StubServer.res("0", "面试信息不存在");
				int rating = c.param("rating").matches("[1-5]") ? Integer.parseInt(c.param("rating")) : 0;
				if (rating == 0) return StubServer.res("0", "评分应为1到5星");
				if (c.param("content").trim().equals("")) return StubServer.res("0", "请填写评价内容");
				row.put("rating", rating).put("evaluate_content", c.param("content"));
				return StubServer.res("1", "评价成功，谢谢您的" + rating + "星评价");
			}
		});
		// ipapi/get_trainee_subject_mark_list/<1 required | 0 elective>: the user's courses by term,
		// each term with its credit-weighted average mark
		s.route("get_trainee_subject_mark_list", new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return StubServer.fail("sid", StubServer.NO_LOGIN);
				Map<String, JSONObject> terms = new LinkedHashMap<String, JSONObject>();
				for (JSONObject m : s.where("marks", "user_id", u.optString("id"))) {
					if (!m.optString("required").equals(c.arg(0))) continue;
					JSONObject t = terms.get(m.optString("term"));
					if (t == null) {
						terms.put(m.optString("term"), t = new JSONObject().put("title", m.optString("term"))
								.put("subject_mark_item_list", new JSONArray()).put("sum", 0.0).put("credits", 0.0));
					}
					t.getJSONArray("subject_mark_item_list").put(m);
					t.put("sum", t.getDouble("sum") + m.getDouble("mark") * m.getDouble("credit"));
					t.put("credits", t.getDouble("credits") + m.getDouble("credit"));
				}
				List<JSONObject> rows = new ArrayList<JSONObject>(terms.values());
				for (JSONObject t : rows) {
					t.put("average_credit", String.format(Locale.ROOT, "%.1f", t.getDouble("sum") / t.getDouble("credits")));
					t.remove("sum");
					t.remove("credits");
				}
				return StubServer.list(rows);
			}
		});
	}

	private static StubServer.Handler list(final StubServer s, final String table) {
		return new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return StubServer.fail("sid", StubServer.NO_LOGIN);
				return StubServer.list(s.where(table, "user_id", u.optString("id")));
			}
		};
	}

	private static StubServer.Handler delete(final StubServer s, final String table) {
		return new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws Exception {
				JSONObject u = c.user();
				if (u == null) return StubServer.res("0", StubServer.NO_LOGIN);
				JSONObject row = own(s, table, c.param("id"), u);
				if (row == null) return StubServer.res("0", "记录不存在");
				s.remove(table, row.optInt("id"));
				return StubServer.res("1", "删除成功");
			}
		};
	}

	/** The row of the table with this id, when it belongs to the user. */
	private static JSONObject own(StubServer s, String table, String id, JSONObject u) {
		JSONObject row = s.find(table, "id", id);
		return row != null && row.optString("user_id").equals(u.optString("id")) ? row : null;
	}

	private static String month(String date) {
		return date.length() > 7 ? date.substring(0, 7) : date;
	}
}
