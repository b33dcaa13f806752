// Stand-in for the qt49 server (not the real one): the college methods - universities and their majors (bkdx),
// fake colleges and complaints (xjdx, get.province, get.area), black shots (dxhjt), society universities (shjy),
// study abroad (cglx) and ads.
package qt49.server;

import static qt49.server.CollegeCrowdMethods.*;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class CollegeMethods {

	private CollegeMethods() {
	}

	static void register(StubServer s) {
		final Store st = s.store;

		// universities: filters as the selection screen sends them (Base64, except the initial letter "cen")
		s.on("bkdx.getList", f -> {
			String key = b64(f.get("t")), province = b64(f.get("cpn")), type = b64(f.get("pt")), xz = b64(f.get("xz")),
					sub = b64(f.get("p")), level = b64(f.get("l")), ext = b64(f.get("e")), people = b64(f.get("pc")),
					letter = text(f, "cen");
			return page(rows(st, "bkdx", r -> like(r.getString("college_name"), key)
					&& like(r.getString("college_province_name"), province) && like(r.getString("college_type"), type)
					&& like(r.getString("xz"), xz) && like(r.getString("subjection"), sub) && like(r.getString("level"), level)
					&& like(r.getString("ext"), ext) && inRange(r.getString("people_count"), people)
					&& initial(r.getString("py"), letter)), f.get("cup"), CollegeMethods::college);
		});
		// the detail screen reads the admissions phone from the first <p> of recruit_students ("招生电话：...")
		s.on("bkdx.getCollegeInfo", f -> {
			String name = b64(f.get("b"));
			JSONArray found = new JSONArray();
			for (JSONObject r : rows(st, "bkdx", r -> name.equals(r.getString("college_name")))) {
				JSONObject c = college(r);
				c.put("recruit_students", "<p>招生电话：" + r.getString("zs_tel") + "</p><p>招生人数："
						+ r.getString("recruit_students") + "人</p><p>学费：" + r.getString("current_study_fee") + "</p>");
				found.add(c);
			}
			return found.isEmpty() ? null : found;
		});
		// one row per major of the university id (of all universities without one); majorenroll holds
		// "subject$$$$$province$$$$$average score" entries joined by ","
		s.on("bkdx.getMajorEnroll", f -> {
			String id = text(f, "id"), key = b64(f.get("t"));
			Map<String, List<String>> majors = new LinkedHashMap<String, List<String>>();
			for (JSONObject college : st.table("bkdx")) {
				JSONArray enrolls = college.getJSONArray("majors");
				if (enrolls == null || (!id.isEmpty() && !id.equals(college.getString("_id")))) {
					continue;
				}
				for (int i = 0; i < enrolls.size(); i++) {
					JSONObject m = enrolls.getJSONObject(i);
					if (m.getString("major_name").contains(key)) {
						majors.computeIfAbsent(m.getString("major_name"), k -> new ArrayList<String>()).add(m.getString("subject_type")
								+ "$$$$$" + m.getString("province_name") + "$$$$$" + m.getString("avg_score"));
					}
				}
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map.Entry<String, List<String>> e : majors.entrySet()) {
				JSONObject m = new JSONObject(true);
				m.put("major_name", e.getKey());
				m.put("majorenroll", String.join(",", e.getValue()));
				list.add(m);
			}
			return page(list, f.get("cup"), r -> r);
		});

		// fake colleges: the list (newest first), one by name, the check and the complaint
		s.on("xjdx.getList", f -> {
			List<JSONObject> list = rows(st, "xjdx", r -> true);
			list.sort(NEWEST);
			return page(list, f.get("cup"), as("id"));
		});
		s.on("xjdx.getValue", f -> {
			String name = b64(f.get("b"));
			return all(rows(st, "xjdx", r -> name.equals(r.getString("name"))), as("id"));
		});
		// respData: how often the name is listed as fake; "flag": how often it is a listed university
		s.on("xjdx.getVitual", f -> {
			String name = b64(f.get("b"));
			return top(rows(st, "xjdx", r -> name.equals(r.getString("name"))).size(),
					"flag", rows(st, "bkdx", r -> name.equals(r.getString("college_name"))).size());
		});
		// 1 = listed now, 0 = already listed
		s.on("xjdx.report", f -> {
			String name = text(f, "t");
			if (name.isEmpty() || text(f, "dp").isEmpty()) {
				throw fail("虚假大学名称和说明不能为空");
			}
			if (first(st, "xjdx", r -> name.equals(r.getString("name"))) != null) {
				return 0;
			}
			JSONObject r = new JSONObject(true);
			r.put("name", name);
			r.put("area", text(f, "ar"));
			r.put("address", text(f, "ar"));
			r.put("url", text(f, "url"));
			r.put("phone", text(f, "pn"));
			r.put("description", text(f, "dp"));
			r.put("creator", text(f, "cr"));
			r.put("create_date", now());
			insert(st, "xjdx", r).put("resources", resources(st, f, r.getString("_id")));
			return 1;
		});
		s.on("get.province", f -> all(rows(st, "province", r -> true), r -> r));
		s.on("get.area", f -> {
			String province = text(f, "b");
			return all(rows(st, "area", r -> province.equals(r.getString("pname"))), r -> r);
		});

		// black shots: d 1 newest, 2 hottest; e the kind (jt_type 0 text, 1 pictures, 2 video), blank for all
		s.on("dxhjt.getList", f -> {
			String key = b64(f.get("t")), kind = text(f, "e");
			List<JSONObject> list = rows(st, "dxhjt", r -> (kind.isEmpty() || kind.equals(r.getString("jt_type")))
					&& (r.getString("title") + " " + r.getString("description")).contains(key));
			list.sort("2".equals(text(f, "d")) ? most("preview_counts") : NEWEST);
			return page(list, f.get("cup"), r -> shot(st, r));
		});
		s.on("dxhjt.getDxhjtInfo", f -> {
			JSONObject r = need(st.byId("dxhjt", text(f, "b")), "没有找到该黑镜头");
			r.put("preview_counts", r.getLongValue("preview_counts") + 1);
			JSONArray info = list(shot(st, r));
			return top(info, "dxhjtList", info, "resourceList", r.getJSONArray("resources"));
		});
		// jt 0 text (des), 1 pictures, 2 video (ckN/fnN/fakN); cr the Base64 list icon
		s.on("dxhjt.addDxhjt", f -> {
			String title = text(f, "t");
			if (title.isEmpty()) {
				throw fail("标题不能为空");
			}
			JSONObject r = new JSONObject(true);
			r.put("title", title);
			r.put("description", text(f, "des"));
			r.put("jt_type", text(f, "jt").isEmpty() ? "0" : text(f, "jt"));
			r.put("creator", text(f, "cu"));
			r.put("mobile", text(f, "mb"));
			r.put("create_date", now());
			r.put("preview_counts", 0);
			r.put("share_counts", 0);
			insert(st, "dxhjt", r);
			JSONArray res = resources(st, f, r.getString("_id"));
			r.put("resources", res);
			String icon = "";
			if (!text(f, "cr").isEmpty()) {
				icon = st.saveUpload(r.getString("_id") + ".jpg", Base64.getMimeDecoder().decode(text(f, "cr")));
			} else if (!res.isEmpty() && "8".equals(res.getJSONObject(0).getString("file_app_kinds"))) {
				icon = res.getJSONObject(0).getString("absolute_url");
			}
			r.put("pic_url", icon);
			return 1;
		});

		// society universities: d 1 newest, 2 hottest, 3 most recommended
		s.on("shjy.getList", f -> {
			String key = b64(f.get("t")), d = text(f, "d");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject r : st.table("shjy")) {
				if ((r.getString("gxyl_name") + " " + r.getString("descript")).contains(key)) {
					list.add(society(st, r));
				}
			}
			list.sort("2".equals(d) ? most("preview_counts") : "3".equals(d) ? most("recommend_count") : NEWEST);
			return page(list, f.get("cup"), r -> r);
		});
		s.on("shjy.getShjyInfo", f -> {
			JSONObject r = need(st.byId("shjy", text(f, "b")), "没有找到该社会大学");
			r.put("preview_counts", r.getLongValue("preview_counts") + 1);
			JSONArray info = list(society(st, r));
			return top(info, "dxhjtList", info, "resourceList", r.getJSONArray("resources"));
		});

		// study abroad: countries, a country by name, its colleges, a college by its code
		s.on("cglx.getCountryList", f -> page(rows(st, "cglx", r -> true), f.get("cup"), as("id")));
		s.on("cglx.getCountryInfo", f -> {
			String name = b64(f.get("b"));
			return all(rows(st, "cglx", r -> name.equals(r.getString("countryName"))), as("id"));
		});
		s.on("cglx.getCollegeList", f -> {
			String country = text(f, "id");
			return page(rows(st, "cglx_college", r -> country.equals(r.getString("country"))), f.get("cup"), as("id"));
		});
		s.on("cglx.getCollegeInfo", f -> {
			String code = text(f, "b");
			return all(rows(st, "cglx_college", r -> code.equals(r.getString("country_code"))), as("id"));
		});
		s.on("ad.getAdListByPositionId", f -> {
			String position = text(f, "b");
			return all(rows(st, "ad", r -> position.equals(r.getString("position_id"))), as("id"));
		});
	}

	/** A university without its majors. */
	private static JSONObject college(JSONObject r) {
		JSONObject c = out(r, "id");
		c.remove("majors");
		return c;
	}

	/** A black shot with its counts (recommends, favourites, comments and shares kept by the core). */
	private static JSONObject shot(Store st, JSONObject r) {
		String id = r.getString("_id");
		JSONObject c = out(r, "id");
		c.put("recommend_counts", count(st, "recommend", id));
		c.put("store_counts", count(st, "store", id));
		c.put("remark_counts", count(st, "comment", id));
		c.put("share_counts", r.getIntValue("share_counts") + count(st, "reword", id));
		return c;
	}

	/** A society university with its counts (praisesum is shown as its favourites). */
	private static JSONObject society(Store st, JSONObject r) {
		String id = r.getString("_id");
		JSONObject c = out(r, "gxyl_id");
		c.put("recommend_count", count(st, "recommend", id));
		c.put("praisesum", count(st, "store", id));
		c.put("commentsum", count(st, "comment", id));
		c.put("share_counts", r.getIntValue("share_counts") + count(st, "reword", id));
		return c;
	}

	/** A filter of the selection screen: blank, "全部" and "不限" match all; otherwise one text holds the other. */
	private static boolean like(String value, String filter) {
		if (filter.isEmpty() || filter.startsWith("全部") || filter.startsWith("不限")) {
			return true;
		}
		return value != null && !value.isEmpty() && (value.contains(filter) || filter.contains(value));
	}

	/** "A", "ABC" or "A-E" against the initial letter of the name. */
	private static boolean initial(String py, String filter) {
		if (like("", filter)) {
			return true;
		}
		if (py == null || py.isEmpty()) {
			return false;
		}
		char c = Character.toUpperCase(py.charAt(0));
		String f = filter.toUpperCase().replace(" ", "");
		if (f.matches("[A-Z]-[A-Z]")) {
			return c >= f.charAt(0) && c <= f.charAt(2);
		}
		return f.indexOf(c) >= 0;
	}

	/** A number of students against "1万以下", "1-2万", "2万-3万", "3万以上", "5000人以下" and the like. */
	private static boolean inRange(String count, String range) {
		if (like("", range)) {
			return true;
		}
		double n = money(count), unit = range.contains("万") ? 10000 : 1;
		List<Double> bounds = new ArrayList<Double>();
		Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(range);
		while (m.find()) {
			bounds.add(Double.parseDouble(m.group()) * unit);
		}
		if (bounds.isEmpty()) {
			return true;
		} else if (range.contains("以下") || range.contains("以内")) {
			return n < bounds.get(0);
		} else if (range.contains("以上")) {
			return n >= bounds.get(0);
		}
		return n >= bounds.get(0) && (bounds.size() < 2 || n < bounds.get(1));
	}
}
