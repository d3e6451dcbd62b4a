// Stand-in for the server's job routes: jobs, companies, favourites, applications and logos.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import static stubserver.StubServer.*;

public class JobsRoutes implements StubServer.Handler {
	private StubServer s;

	public static void install(StubServer s) {
		JobsRoutes routes = new JobsRoutes();
		routes.s = s;
		for (String name : ("get_job_list get_company_list get_job_info get_company_info get_job_favorite_list "
				+ "get_company_favorite_list delete_job_favorite delete_company_favorite add_job_favorite apply_job logo").split(" ")) {
			s.route(name, routes);
		}
	}

	/** Newest first; atMost > 0 keeps ids up to it (later pages), above keeps ids over it (refresh). */
	static List<JSONObject> window(List<JSONObject> rows, int atMost, int above) {
		List<JSONObject> kept = new ArrayList<JSONObject>();
		for (JSONObject r : rows) {
			if ((atMost == 0 || r.optInt("id") <= atMost) && r.optInt("id") > above) kept.add(0, r);
		}
		return kept;
	}

	JSONObject company(JSONObject company) throws Exception {
		return new JSONObject(company.toString()).put("job_count", s.where("jobs", "company_info_id", company.opt("id")).size());
	}

	/** A copy of the job with its company's fields. */
	JSONObject job(JSONObject job) throws Exception {
		JSONObject c = s.find("companies", job.optInt("company_info_id"));
		JSONObject row = new JSONObject(job.toString()).put("address", c.opt("com_address")).put("company_logo", c.opt("path_thumb"));
		for (String key : new String[] { "company_name", "tel", "scope", "auth_com", "credit", "path_thumb" }) row.put(key, c.opt(key));
		return row;
	}

	public Object handle(StubServer.Call c) throws Exception {
		String name = c.name, table = name.contains("job_fav") ? "job_favorites" : "company_favorites";
		JSONObject u = c.user();
		if (name.equals("logo")) return png("");
		if (u == null) return name.startsWith("get") ? fail("sid", NO_LOGIN) : res("0", NO_LOGIN);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (name.equals("get_job_list")) {
			// <company>/<school>/<edu>/<function>/<industry>/<atMost>/<above>/<size>/<page>
			for (JSONObject job : window(s.where("jobs", null, null), c.argInt(5), c.argInt(6))) {
				if (c.argInt(0) == 0 || job.optInt("company_info_id") == c.argInt(0)) rows.add(job);
			}
			return list(rows, c.argInt(7), c.argInt(8));
		} else if (name.equals("get_company_list")) {
			// <atMost>/<above>/<size>/<page>
			for (JSONObject company : window(s.where("companies", null, null), c.argInt(0), c.argInt(1))) rows.add(company(company));
			return list(rows, c.argInt(2), c.argInt(3));
		} else if (name.endsWith("favorite_list")) {
			// <atMost>/<above>/<size>/<page>; "id" is the favourite's
			for (JSONObject f : window(s.where(table, "user_id", u.opt("id")), c.argInt(0), c.argInt(1))) {
				JSONObject row = f.has("job_id") ? job(s.find("jobs", f.optInt("job_id"))) : company(s.find("companies", f.optInt("company_info_id")));
				rows.add(row.put("id", f.opt("id")).put("job_id", f.opt("job_id")).put("user_company_info_id", f.opt("company_info_id")));
			}
			return list(rows, c.argInt(2), c.argInt(3));
		} else if (name.endsWith("_info")) {
			String key = name.equals("get_job_info") ? "job_id" : "company_info_id";
			JSONObject row = s.find(key.equals("job_id") ? "jobs" : "companies", "id", c.param(key));
			if (row == null) return fail(key, key.equals("job_id") ? "职位不存在" : "企业不存在");
			return new JSONObject().put("success", true).put("data", key.equals("job_id") ? job(row) : company(row));
		} else if (name.startsWith("delete")) {
			int removed = 0;
			for (String id : c.param("ids").split(",")) {
				JSONObject f = s.find(table, "id", id);
				if (f != null && f.optInt("user_id") == u.optInt("id") && s.remove(table, f.optInt("id"))) removed++;
			}
			return removed == 0 ? res("0", "没有可删除的收藏") : res("1", "已删除" + removed + "条收藏");
		}
		// add_job_favorite, apply_job (job_id): once per user and job
		table = name.equals("apply_job") ? "job_applies" : table;
		if (s.find("jobs", "id", c.param("job_id")) == null) return res("0", "职位不存在");
		for (JSONObject r : s.where(table, "user_id", u.opt("id"))) {
			if (r.optString("job_id").equals(c.param("job_id"))) return res("0", table.equals("job_applies") ? "您已申请过该职位" : "您已收藏过该职位");
		}
		s.add(table, new JSONObject().put("user_id", u.opt("id")).put("job_id", Integer.parseInt(c.param("job_id"))));
		return res("1", table.equals("job_applies") ? "申请成功，请等待企业回复" : "收藏成功");
	}
}
