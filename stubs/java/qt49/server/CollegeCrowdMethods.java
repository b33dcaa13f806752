// Stand-in for the qt49 server (not the real one): registers the college, crowd-funding, integral-store and
// order methods (CollegeMethods, CrowdMethods) and holds the small helpers they share.
package qt49.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class CollegeCrowdMethods {

	/** Rows per page of every paged list ("cup" and the like count pages from 0). */
	static final int PAGE = 10;

	private CollegeCrowdMethods() {
	}

	static void register(StubServer s) {
		CollegeMethods.register(s);
		CrowdMethods.register(s);
	}

	/** A respData whose reply also carries the given top-level keys (key, value, key, value, ...): "order_id", "flag", ... */
	static Reply top(Object respData, Object... keysAndValues) {
		Reply r = new Reply(respData);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			r.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return r;
	}

	/** Rows of a core table ("comment", "recommend", "store", "reword") that belong to the item id (ids name their kind). */
	static int count(Store st, String table, String id) {
		return rows(st, table, r -> id.equals(r.getString("id"))).size();
	}

	/** Text the app sends Base64-encoded (Base64.DEFAULT, with line breaks); blank gives "". */
	static String b64(String v) {
		if (v == null || v.trim().isEmpty()) {
			return "";
		}
		try {
			return new String(Base64.getMimeDecoder().decode(v.trim()), StandardCharsets.UTF_8).trim();
		} catch (IllegalArgumentException e) {
			return v.trim();
		}
	}

	static String text(Map<String, String> form, String key) {
		String v = form.get(key);
		return v == null ? "" : v.trim();
	}

	static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static double money(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String date(Date d, String pattern) {
		return new SimpleDateFormat(pattern).format(d);
	}

	static List<JSONObject> rows(Store st, String table, Predicate<JSONObject> p) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject r : st.table(table)) {
			if (p.test(r)) {
				list.add(r);
			}
		}
		return list;
	}

	static JSONObject first(Store st, String table, Predicate<JSONObject> p) {
		List<JSONObject> list = rows(st, table, p);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Adds a row under the id "<table><n>", so that ids of different kinds never meet (comments, counts). */
	static JSONObject insert(Store st, String table, JSONObject row) {
		int max = 0;
		for (JSONObject r : st.table(table)) {
			max = Math.max(max, idNum(r));
		}
		row.put("_id", table + (max + 1));
		return st.add(table, row);
	}

	static int idNum(JSONObject r) {
		String id = r.getString("_id");
		int i = id.length();
		while (i > 0 && Character.isDigit(id.charAt(i - 1))) {
			i--;
		}
		return num(id.substring(i));
	}

	/** Newest first: by create_date, then by the order of adding. */
	static final Comparator<JSONObject> NEWEST = Comparator
			.comparing((JSONObject r) -> r.getString("create_date") == null ? "" : r.getString("create_date"))
			.thenComparingInt(CollegeCrowdMethods::idNum).reversed();

	/** Largest value of the key first, newest first among equals. */
	static Comparator<JSONObject> most(String key) {
		return Comparator.comparingDouble((JSONObject r) -> -r.getDoubleValue(key)).thenComparing(NEWEST);
	}

	/** Page "cup" (from 0) of the rows, each as the view gives it; null when the page is empty. */
	static JSONArray page(List<JSONObject> rows, String cup, Function<JSONObject, Object> view) {
		int from = Math.max(0, num(cup == null ? "" : cup)) * PAGE;
		return from >= rows.size() ? null : all(rows.subList(from, Math.min(rows.size(), from + PAGE)), view);
	}

	/** All the rows, each as the view gives it; null when there are none. */
	static JSONArray all(List<JSONObject> rows, Function<JSONObject, Object> view) {
		JSONArray list = new JSONArray();
		for (JSONObject r : rows) {
			list.add(view.apply(r));
		}
		return list.isEmpty() ? null : list;
	}

	/** The view that copies a row with its id also under idKey. */
	static Function<JSONObject, Object> as(String idKey) {
		return r -> out(r, idKey);
	}

	/** A copy of the row for a reply, with its id also under idKey. */
	static JSONObject out(JSONObject row, String idKey) {
		JSONObject c = row.clone();
		c.put(idKey, row.getString("_id"));
		return c;
	}

	static JSONArray list(Object... items) {
		JSONArray a = new JSONArray();
		for (Object o : items) {
			a.add(o);
		}
		return a;
	}

	static Fail fail(String info) {
		return new Fail("490400", info);
	}

	static JSONObject need(JSONObject row, String info) throws Fail {
		if (row == null) {
			throw new Fail("490404", info);
		}
		return row;
	}

	/** Stores the uploads of a form (fn1/ck1/fak1, ...) as resources: res_id, file_app_kinds, absolute_url, original_filename. */
	static JSONArray resources(Store st, Map<String, String> form, String owner) {
		List<Integer> slots = Store.uploadSlots(form);
		List<String> paths = st.uploads(form);
		JSONArray res = new JSONArray();
		for (int i = 0; i < paths.size(); i++) {
			JSONObject r = new JSONObject(true);
			r.put("res_id", owner + "r" + slots.get(i));
			r.put("file_app_kinds", text(form, "fak" + slots.get(i)));
			r.put("absolute_url", paths.get(i));
			r.put("original_filename", text(form, "fn" + slots.get(i)));
			res.add(r);
		}
		return res;
	}
}
