// Stand-in for the qt49 server (not the real one): the account, know (zhi), happy (le), share (xiang, zyjn,
// cgfx), message and money methods, and the generic ones (comments, praise, recommend, share reward,
// favourites, counts) that work on every kind of item.
//
// Rows get the id "<table><n>" (as the college/crowd methods do), so an id names its item across kinds.
// Counts are worked out from the rows of "comment", "recommend", "store" (favourites), "praise", "reword"
// (shares) and "vote", each holding the item id under "id", its kind under "mt" and the user under "uid".
package qt49.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class CoreMethods {

	static final int PAGE = 10;

	/** Tables of the item kinds (mt 001 dxhjt, 002 zhi, 003 le, 004 shjy, 005 cgfx, 006 xiang, 007 crowd, 010 zyjn, 015 bkdx). */
	private static final String[] KINDS = { "dxhjt", "zhi", "le", "shjy", "cgfx", "xiang", "crowd", "zyjn", "bkdx" };

	private final StubServer server;
	private final Store st;
	private final Random random = new Random();

	private CoreMethods(StubServer server) {
		this.server = server;
		this.st = server.store;
	}

	static void register(StubServer s) {
		CoreMethods c = new CoreMethods(s);
		// accounts
		s.on("mob.code", c::mobCode);
		s.on("mob.ck", c::mobCk);
		s.on("reg.ic", c::regIc);
		s.on("reg.iu", c::regIu);
		s.on("reg.sv1", c::regSv1);
		s.on("reg.sv2", c::regSv2);
		s.on("reg.qq", f -> c.regOpen(f, "bind_qq"));
		s.on("reg.sina", f -> c.regOpen(f, "bind_weibo"));
		s.on("pw.up", c::pwUp);
		s.on("user.login", c::userLogin);
		s.on("user.info", c::userInfo);
		s.on("user.iu", c::userIu);
		s.on("user.pt", c::userPt);
		s.on("user.bind", c::userBind);
		s.on("user.dst", c::userDst);
		s.on("user.qu", c::userQu);
		s.on("user.as", c::userAs);
		s.on("user.scoreAndMoney", c::scoreAndMoney);
		s.on("corep.find", c::corepFind);
		s.on("corepg.find", f -> c.rows("corepg", r -> true));
		s.on("tags.get", c::tagsGet);
		// know
		s.on("zhi.addcq", c::zhiAdd);
		s.on("zhi.all", c::zhiAll);
		s.on("zhi.findByKeyWord", c::zhiByTags);
		s.on("zhi.findById", c::zhiById);
		s.on("vote.save", c::voteSave);
		// happy
		s.on("le.addGxyl", c::leAdd);
		s.on("le.all", c::leAll);
		s.on("le.findById", c::leById);
		s.on("le.piece", f -> page(newest(c.rows("le", r -> "0".equals(r.getString("jt_type")))), f.get("cup"), 0, c::happy));
		s.on("le.videoandpicture", c::leMedia);
		// shares
		s.on("xiang.getxqahclassify", f -> map(c.rows("xiang_class", r -> "".equals(r.getString("parent"))), c::top));
		s.on("xiang.getciclassify", f -> c.classes("xiang", "xqah_name", f));
		s.on("xiang.getxqahlist", f -> c.resources("xiang", f));
		s.on("xiang.getxqahinfo", f -> c.resource("xiang", f));
		s.on("zyjn.getxqahclassify", f -> page(c.rows("zyjn_class", r -> "".equals(r.getString("parent"))), f.get("cup"), 0, c::top));
		s.on("zyjn.getciclassify", f -> c.classes("zyjn", "zyjn_name", f));
		s.on("zyjn.getxqahlist", f -> c.resources("zyjn", f));
		s.on("zyjn.getxqahinfo", f -> c.resource("zyjn", f));
		s.on("cgfx.getall", c::cgfxAll);
		s.on("cgfx.findById", c::cgfxById);
		s.on("cgfx.addCgfx", c::cgfxAdd);
		// on every kind of item
		s.on("comment.list", c::commentList);
		s.on("commentforhot.list", c::commentList);
		s.on("comment.save", c::commentSave);
		s.on("praise.save", c::praise);
		s.on("praise.save4piece", c::praise);
		s.on("recommend.add", c::recommend);
		s.on("reword.add", c::reword);
		s.on("store.add", c::storeAdd);
		s.on("find.store", c::findStore);
		s.on("find.count", c::findCount);
		// settings, messages, money
		s.on("version.find", c::versionFind);
		s.on("redis.getallmsg", f -> c.messages(f, r -> true));
		s.on("redis.getmsg", f -> c.messages(f, r -> text(f, "su").equals(r.getString("sender"))));
		s.on("balance.detail", f -> page(newest(c.rows("balance", r -> text(f, "d").equals(r.getString("uid")))), f.get("cup"), 0, r -> r));
		s.on("score.detail", f -> page(newest(c.rows("score", r -> text(f, "d").equals(r.getString("uid")))), f.get("cup"), 0, r -> r));
	}

	// ---------------------------------------------------------------- accounts

	/** Stands in for the SMS service: a code for the number, kept and written to the log. */
	Object mobCode(Map<String, String> f) {
		String m = text(f, "m");
		String code = String.format("%06d", random.nextInt(1000000));
		JSONObject row = first("sms", r -> m.equals(r.getString("mobile")));
		if (row == null) {
			row = insert("sms", new JSONObject());
			row.put("mobile", m);
		}
		row.put("code", code);
		row.put("cre_date", now());
		System.out.println("qt49 server stand-in: SMS code " + code + " for " + m);
		return code;
	}

	/** "1" when the number belongs to a registered user (the register screens then refuse it), else "0". */
	Object mobCk(Map<String, String> f) {
		return registered(byMobile(text(f, "m"))) ? "1" : "0";
	}

	/** An invitation code is the mobile number of a registered user. */
	Object regIc(Map<String, String> f) throws Fail {
		if (!registered(byMobile(text(f, "ic")))) {
			throw new Fail("490400", "邀请码不存在");
		}
		return "1";
	}

	Object regIu(Map<String, String> f) throws Fail {
		if (st.user(text(f, "un")) != null) {
			throw new Fail("490400", "用户名已存在");
		}
		return "1";
	}

	/** Step one of registering by mobile: the number (and who invited it). */
	Object regSv1(Map<String, String> f) throws Fail {
		JSONObject u = pending(text(f, "m"));
		if (!text(f, "ic").isEmpty()) {
			u.put("invite_code", text(f, "ic"));
		}
		return "1";
	}

	/** Step two: user name, password and the chosen tags ("id_name,id_name"). */
	Object regSv2(Map<String, String> f) throws Fail {
		String un = text(f, "un");
		if (un.isEmpty() || text(f, "pw").isEmpty()) {
			throw new Fail("490400", "用户名和密码不能为空");
		}
		if (st.user(un) != null) {
			throw new Fail("490400", "用户名已存在");
		}
		JSONObject u = pending(text(f, "m"));
		u.put("username", un);
		u.put("password", text(f, "pw"));
		u.put("tags", tags(text(f, "t")));
		return "1";
	}

	/** Registering through QQ (bind_qq) or Weibo (bind_weibo): the sign-in's id becomes the user name. */
	Object regOpen(Map<String, String> f, String bind) throws Fail {
		String uid = text(f, "uid");
		if (uid.isEmpty() || text(f, "pw").isEmpty()) {
			throw new Fail("490400", "注册信息不完整");
		}
		if (st.user(uid) != null) {
			throw new Fail("490400", "该账号已经注册");
		}
		JSONObject u = pending(text(f, "m"));
		u.put("username", uid);
		u.put("password", text(f, "pw"));
		u.put(bind, uid);
		u.put("photopath", text(f, "ph"));
		u.put("sex", text(f, "sex"));
		if (f.containsKey("ps")) {
			u.put("personal_sign", text(f, "ps"));
		}
		if (f.containsKey("lc")) {
			u.put("location", text(f, "lc"));
		}
		if (!text(f, "ic").isEmpty()) {
			u.put("invite_code", text(f, "ic"));
		}
		return "1";
	}

	Object pwUp(Map<String, String> f) throws Fail {
		JSONObject u = byMobile(text(f, "m"));
		if (!registered(u) || text(f, "pw").isEmpty()) {
			throw new Fail("490400", "该手机号码未注册");
		}
		u.put("password", text(f, "pw"));
		return "1";
	}

	/** "m" is the mobile number or the user name. */
	Object userLogin(Map<String, String> f) throws Fail {
		String m = text(f, "m");
		JSONObject u = first("user", r -> r.getString("username") != null
				&& (m.equals(r.getString("mobile")) || m.equals(r.getString("username"))));
		if (u == null || !text(f, "pw").equals(u.getString("password"))) {
			throw new Fail("490400", "手机号或密码错误");
		}
		return shown(u);
	}

	/** "m" is the mobile number, the user name or the id of a QQ/Weibo sign-in. */
	Object userInfo(Map<String, String> f) throws Fail {
		String m = text(f, "m");
		JSONObject u = first("user", r -> r.getString("username") != null && (m.equals(r.getString("mobile"))
				|| m.equals(r.getString("username")) || m.equals(r.getString("bind_qq")) || m.equals(r.getString("bind_weibo"))));
		return shown(need(u, "用户不存在"));
	}

	/** One profile field: ut 1 user name, 2 address, 3 sex, 4 mobile (a number not yet registered), 5 personal sign, 13 location; ui the value. */
	Object userIu(Map<String, String> f) throws Fail {
		JSONObject u = need(byMobile(text(f, "m")), "用户不存在");
		String ui = text(f, "ui");
		switch (text(f, "ut")) {
		case "1":
			JSONObject other = st.user(ui);
			if (ui.isEmpty() || (other != null && other != u)) {
				throw new Fail("490400", "用户名已存在");
			}
			u.put("username", ui);
			break;
		case "2":
			u.put("address", ui);
			break;
		case "3":
			u.put("sex", ui);
			break;
		case "4":
			if (ui.isEmpty() || byMobile(ui) != null) {
				throw new Fail("490400", "手机号码已经注册");
			}
			u.put("mobile", ui);
			break;
		case "5":
			u.put("personal_sign", ui);
			break;
		case "13":
			u.put("location", ui);
			break;
		default:
			throw new Fail("490400", "不支持的修改类型");
		}
		return "1";
	}

	/** The profile photo, Base64 in "photo". */
	Object userPt(Map<String, String> f) throws Fail {
		JSONObject u = need(byMobile(text(f, "m")), "用户不存在");
		String path = st.saveUpload(u.getString("username") + ".jpg", base64(text(f, "photo")));
		u.put("photopath", path);
		return path;
	}

	/** Binds an account: bt 1 is a QQ number, bi its number. */
	Object userBind(Map<String, String> f) throws Fail {
		JSONObject u = need(byMobile(text(f, "m")), "用户不存在");
		if (!"1".equals(text(f, "bt"))) {
			throw new Fail("490400", "不支持的绑定类型");
		}
		u.put("bind_qq", text(f, "bi"));
		return "1";
	}

	/** Removes favourites by their store_id ("ids", several joined by commas). */
	Object userDst(Map<String, String> f) throws Fail {
		List<JSONObject> gone = new ArrayList<JSONObject>();
		for (String id : text(f, "ids").split(",")) {
			JSONObject s = st.byId("store", id.trim());
			if (s != null) {
				gone.add(s);
			}
		}
		if (gone.isEmpty()) {
			throw new Fail("490400", "收藏不存在");
		}
		st.table("store").removeAll(gone);
		return "1";
	}

	/** My questions: the topics the user ("m" = user name) published, also anonymously; "cp" from 1. */
	Object userQu(Map<String, String> f) {
		String un = text(f, "m");
		JSONObject u = st.user(un);
		String mobile = u == null ? null : u.getString("mobile");
		List<JSONObject> mine = rows("zhi", r -> un.equals(r.getString("creator"))
				|| (mobile != null && mobile.equals(r.getString("mobile"))));
		return page(newest(mine), f.get("cp"), 1, r -> {
			JSONObject q = know(r, un);
			q.put("answer", String.valueOf(count("comment", r.getString("_id"))));
			q.put("previews_count", r.getLongValue("previews_count"));
			return q;
		});
	}

	/** My answers: the user's ("m" = mobile) comments on topics; "cp" from 1. */
	Object userAs(Map<String, String> f) {
		JSONObject u = byMobile(text(f, "m"));
		String un = u == null ? null : u.getString("username");
		List<JSONObject> mine = rows("comment", r -> "002".equals(r.getString("mt")) && un != null && un.equals(r.getString("uid")));
		return page(newest(mine), f.get("cp"), 1, r -> {
			JSONObject topic = st.byId("zhi", r.getString("id"));
			JSONObject a = new JSONObject(true);
			a.put("id", r.getString("id"));
			a.put("title", topic == null ? "" : topic.getString("title"));
			a.put("ans", r.getString("remark_content"));
			a.put("ans_date_str", r.getString("remark_date"));
			a.put("photopath", text(u, "photopath"));
			return a;
		});
	}

	/** "b" is the Base64 user name; the screen reads the values beside respCode. */
	Object scoreAndMoney(Map<String, String> f) throws Fail {
		String un = new String(base64(text(f, "b")), StandardCharsets.UTF_8).trim();
		JSONObject u = need(st.user(un), "用户不存在");
		JSONObject d = new JSONObject(true);
		d.put("score_balance", String.valueOf(u.getLongValue("score_balance")));
		d.put("money_balance", String.valueOf(u.getDoubleValue("money_balance")));
		d.put("vip_id", text(u, "vip_id"));
		d.put("is_vip", u.getString("is_vip") == null ? "2" : u.getString("is_vip"));
		Reply r = new Reply(d);
		for (String k : d.keySet()) {
			r.put(k, d.get(k));
		}
		return r;
	}

	/** Tags of the group "gp", a page ("cup" from 0). */
	Object corepFind(Map<String, String> f) {
		return page(rows("corep", r -> text(f, "gp").equals(r.getString("group_key"))), f.get("cup"), 0, r -> r);
	}

	/** The user's own tags (by mobile). */
	Object tagsGet(Map<String, String> f) {
		JSONObject u = byMobile(text(f, "m"));
		return u == null || u.getJSONArray("tags") == null ? new JSONArray() : u.getJSONArray("tags");
	}

	// ---------------------------------------------------------------- know (zhi)

	/** Publishes a topic: t title, cu creator ("" anonymous), dis, kw tags, is vote, mb, jt, vt options "a&b&", cr list icon, uploads. */
	Object zhiAdd(Map<String, String> f) throws Fail {
		if (text(f, "t").isEmpty()) {
			throw new Fail("490400", "标题不能为空");
		}
		JSONObject row = new JSONObject(true);
		row.put("title", text(f, "t"));
		row.put("discript", text(f, "dis"));
		row.put("creator", text(f, "cu"));
		row.put("mobile", text(f, "mb"));
		row.put("tags", tags(text(f, "kw")));
		row.put("is_select", "1".equals(f.get("is")) ? "1" : "0");
		row.put("jt_type", f.get("jt") == null ? "0" : f.get("jt"));
		row.put("cre_date", now());
		row.put("deadline", "");
		JSONArray res = uploads(f);
		row.put("core_url", text(f, "cr").isEmpty() ? firstPicture(res) : st.saveUpload("icon.jpg", base64(text(f, "cr"))));
		row.put("resources", res);
		JSONArray votes = new JSONArray();
		if ("1".equals(row.getString("is_select"))) {
			for (String v : text(f, "vt").split("&")) {
				if (!v.trim().isEmpty()) {
					JSONObject o = new JSONObject(true);
					o.put("id", String.valueOf(votes.size() + 1));
					o.put("vote", v.trim());
					votes.add(o);
				}
			}
		}
		row.put("vote", votes);
		row.put("previews_count", 0);
		insert("zhi", row);
		return "1";
	}

	/** Topics: t keyword ("" all), d 1 newest / 2 hot, c the user (for "flag": voted), "cup" from 0; total as "totalcount". */
	Object zhiAll(Map<String, String> f) {
		String t = text(f, "t");
		List<JSONObject> found = rows("zhi", r -> t.isEmpty() || text(r, "title").contains(t) || text(r, "discript").contains(t));
		found = "2".equals(f.get("d")) ? hot(found, this::zhiHeat) : newest(found);
		return new Reply(page(found, f.get("cup"), 0, r -> know(r, text(f, "c")))).put("totalcount", found.size());
	}

	/** Advanced search: t is Base64 of "id_name,id_name"; topics with any of these tags; total as "count". */
	Object zhiByTags(Map<String, String> f) {
		JSONArray wanted = tags(new String(base64(text(f, "t")), StandardCharsets.UTF_8).trim());
		List<JSONObject> found = newest(rows("zhi", r -> {
			JSONArray has = r.getJSONArray("tags");
			for (int i = 0; has != null && i < has.size(); i++) {
				for (int k = 0; k < wanted.size(); k++) {
					JSONObject a = has.getJSONObject(i), b = wanted.getJSONObject(k);
					if (text(a, "tag_id").equals(text(b, "tag_id")) || text(a, "tag_name").equals(text(b, "tag_name"))) {
						return true;
					}
				}
			}
			return false;
		}));
		return new Reply(page(found, f.get("cup"), 0, r -> know(r, text(f, "c")))).put("count", found.size());
	}

	/** A topic: b its id, n the user; counts a view. The screens read the detail beside respCode. */
	Object zhiById(Map<String, String> f) throws Fail {
		JSONObject r = need(st.byId("zhi", f.get("b")), "话题不存在");
		r.put("previews_count", r.getLongValue("previews_count") + 1);
		String id = r.getString("_id");
		JSONObject cq = new JSONObject(true);
		for (String k : new String[] { "title", "core_url", "deadline", "discript", "is_select", "cre_date" }) {
			cq.put(k, r.get(k));
		}
		cq.put("answer", String.valueOf(count("comment", id)));
		cq.put("recommend_count", count("recommend", id));
		cq.put("forward_count", count("reword", id));
		cq.put("previews_count", r.getLongValue("previews_count"));
		cq.put("stores_count", count("store", id));
		JSONObject creator = st.user(r.getString("creator"));
		JSONObject d = new JSONObject(true);
		d.put("username", text(r, "creator"));
		d.put("creator", text(r, "creator").isEmpty() ? "匿名用户" : r.getString("creator"));
		d.put("photopath", text(creator, "photopath"));
		d.put("coreQuestion", list(cq));
		d.put("hdhtResources", r.getJSONArray("resources"));
		JSONArray votes = new JSONArray();
		int sum = 0;
		for (Object o : votes(r)) {
			JSONObject v = ((JSONObject) o).clone();
			int n = rows("vote", x -> id.equals(x.getString("id")) && v.getString("id").equals(x.getString("option"))).size();
			v.put("vote_count", n);
			sum += n;
			votes.add(v);
		}
		d.put("vote", votes);
		d.put("sumvote", sum);
		d.put("voteflag", voted(id, text(f, "n")) ? 1 : 0);
		Reply reply = new Reply(d);
		for (String k : d.keySet()) {
			reply.put(k, d.get(k));
		}
		return reply;
	}

	/** A vote: id the topic, uid the option, mt the user name (so the screen sends them). */
	Object voteSave(Map<String, String> f) throws Fail {
		JSONObject topic = need(st.byId("zhi", f.get("id")), "话题不存在");
		String un = text(f, "mt");
		if (st.user(un) == null) {
			throw new Fail("490400", "请先登录");
		}
		if (voted(topic.getString("_id"), un)) {
			throw new Fail("490400", "您已经投过票了");
		}
		boolean known = false;
		for (Object o : votes(topic)) {
			known |= text(f, "uid").equals(((JSONObject) o).getString("id"));
		}
		if (!known) {
			throw new Fail("490400", "投票选项不存在");
		}
		JSONObject v = event("002", topic.getString("_id"), un);
		v.put("option", text(f, "uid"));
		insert("vote", v);
		return "1";
	}

	// ---------------------------------------------------------------- happy (le)

	/** Publishes an item: t, dis, cu, jt (0 words, 1 pictures, 2 video), mb, cr list icon, uploads. */
	Object leAdd(Map<String, String> f) throws Fail {
		return publish("le", f);
	}

	/** Keeps a published item of the table: t, dis, cu, mb, jt, cr list icon (else the first picture), uploads. */
	private Object publish(String table, Map<String, String> f) throws Fail {
		if (text(f, "t").isEmpty()) {
			throw new Fail("490400", "标题不能为空");
		}
		JSONObject row = new JSONObject(true);
		row.put("gxyl_name", text(f, "t"));
		row.put("descript", text(f, "dis"));
		row.put("creator", text(f, "cu"));
		row.put("mobile", text(f, "mb"));
		row.put("jt_type", f.get("jt") == null ? "0" : f.get("jt"));
		row.put("create_date", now());
		JSONArray res = uploads(f);
		row.put("pic_url", text(f, "cr").isEmpty() ? firstPicture(res) : st.saveUpload("icon.jpg", base64(text(f, "cr"))));
		row.put("resources", res);
		insert(table, row);
		return "1";
	}

	/** Items: t keyword, d 0 hot / 1 newest / else (-1, 2) in publishing order, "cup" from 0; total as "totalcount". */
	Object leAll(Map<String, String> f) {
		String t = text(f, "t");
		List<JSONObject> found = rows("le", r -> t.isEmpty() || text(r, "gxyl_name").contains(t) || text(r, "descript").contains(t));
		if ("0".equals(f.get("d"))) {
			found = hot(found, r -> praises(r) + count("recommend", r.getString("_id")) + count("store", r.getString("_id"))
					+ count("reword", r.getString("_id")) + count("comment", r.getString("_id")));
		} else if ("1".equals(f.get("d"))) {
			found = newest(found);
		}
		return new Reply(page(found, f.get("cup"), 0, this::happy)).put("totalcount", found.size());
	}

	/** An item; the screens read "gxylList" and "gxylResourceList" beside respCode. */
	Object leById(Map<String, String> f) throws Fail {
		JSONObject h = happy(need(st.byId("le", f.get("id")), "内容不存在"));
		return new Reply(h).put("gxylList", list(h)).put("gxylResourceList", h.getJSONArray("resources"));
	}

	/** Pictures (d 1) or videos (d 2), newest first. */
	Object leMedia(Map<String, String> f) {
		String jt = "2".equals(f.get("d")) ? "2" : "1";
		return page(newest(rows("le", r -> jt.equals(r.getString("jt_type")))), f.get("cup"), 0, this::happy);
	}

	// ---------------------------------------------------------------- shares (xiang, zyjn, cgfx)

	/** Sub-categories of "id" (tables xiang_class / zyjn_class), a page; "counts" the resources below each. */
	Object classes(String area, String nameKey, Map<String, String> f) {
		return page(rows(area + "_class", r -> text(f, "id").equals(r.getString("parent"))), f.get("cup"), 0, r -> {
			JSONObject c = new JSONObject(true);
			c.put("did", r.getString("_id"));
			c.put(nameKey, r.getString("name"));
			c.put("pic_url", r.getString("pic_url"));
			c.put("department_code", r.getString("code"));
			c.put("node_type", r.getString("node_type"));
			c.put("counts", rows(area, x -> text(x, "department_code").startsWith(r.getString("code"))).size());
			return c;
		});
	}

	/** Resources of the category "id", a page ("t", the keyword or the area's name, is not a filter). */
	Object resources(String area, Map<String, String> f) {
		return page(rows(area, r -> text(f, "id").equals(r.getString("department_code"))), f.get("cup"), 0, this::resourceOut);
	}

	/** One resource, in a list; counts a view. */
	Object resource(String area, Map<String, String> f) throws Fail {
		JSONObject r = need(st.byId(area, f.get("id")), "资源不存在");
		r.put("count", r.getLongValue("count") + 1);
		return list(resourceOut(r));
	}

	/** Result shares: t keyword, newest first, "cup" from 0; "praisesum" is the views. */
	Object cgfxAll(Map<String, String> f) {
		String t = text(f, "t");
		return page(newest(rows("cgfx", r -> t.isEmpty() || text(r, "gxyl_name").contains(t))), f.get("cup"), 0, r -> {
			JSONObject o = new JSONObject(true);
			o.put("gxyl_id", r.getString("_id"));
			o.put("gxyl_name", r.getString("gxyl_name"));
			o.put("pic_url", r.getString("pic_url"));
			o.put("praisesum", r.getLongValue("count"));
			return o;
		});
	}

	/**
	 * A result share; counts a view. The screen reads "cgfxList" and "cgfxResourceList" beside respCode,
	 * and shows "praisesum" as the views (nothing praises a result share itself).
	 */
	Object cgfxById(Map<String, String> f) throws Fail {
		JSONObject r = need(st.byId("cgfx", f.get("id")), "内容不存在");
		r.put("count", r.getLongValue("count") + 1);
		JSONObject h = happy(r);
		h.put("praisesum", r.getLongValue("count"));
		return new Reply(h).put("cgfxList", list(h)).put("cgfxResourceList", h.getJSONArray("resources"));
	}

	/** Publishes a result share: t title, dis, cu the user, mb, jt (0 words, 1 pictures), uploads; listed first by cgfx.getall. */
	Object cgfxAdd(Map<String, String> f) throws Fail {
		return publish("cgfx", f);
	}

	// ---------------------------------------------------------------- on every kind of item

	/**
	 * Comments of the item "id", newest first, "cup" from 0. The id alone names the item: the crowd
	 * comment screen sends no "mt".
	 */
	Object commentList(Map<String, String> f) {
		String id = text(f, "id");
		return page(newest(rows("comment", r -> id.equals(r.getString("id")))), f.get("cup"), 0, this::comment);
	}

	/** A comment: id the item, mt its kind, ru the user, rc the Base64 text. Tells the item's author. */
	Object commentSave(Map<String, String> f) throws Fail {
		JSONObject u = need(st.user(text(f, "ru")), "请先登录");
		String content = new String(base64(text(f, "rc")), StandardCharsets.UTF_8).trim();
		if (content.isEmpty()) {
			throw new Fail("490400", "评论内容不能为空");
		}
		JSONObject c = event(text(f, "mt"), text(f, "id"), u.getString("username"));
		c.put("remark_content", content);
		c.put("remark_date", now());
		insert("comment", c);
		JSONObject item = item(text(f, "id"));
		String author = text(item, "creator");
		if (st.user(author) != null && !author.equals(u.getString("username"))) {
			JSONObject m = new JSONObject(true);
			m.put("sender", u.getString("username"));
			m.put("receiver", author);
			m.put("contents", u.getString("username") + "评论了您发布的《" + title(item) + "》：" + content);
			m.put("cre_date", now());
			insert("message", m);
		}
		return "1";
	}

	/** Praise of a comment (its id) or of an item, once per user (490405 again); respData "1". */
	Object praise(Map<String, String> f) throws Fail {
		String id = text(f, "id");
		boolean ofComment = st.byId("comment", id) != null;
		need(ofComment ? st.byId("comment", id) : item(id), "内容不存在");
		if (done("praise", id, text(f, "uid"))) {
			throw new Fail("490405", "您已经赞过了");
		}
		insert("praise", event(text(f, "mt"), id, user(f, "uid")));
		return "1";
	}

	/** A recommend, once per user. */
	Object recommend(Map<String, String> f) throws Fail {
		String id = text(f, "id");
		String un = user(f, "uid");
		if (done("recommend", id, un)) {
			throw new Fail("490400", "您已经推荐过了");
		}
		insert("recommend", event(text(f, "mt"), id, un));
		return "1";
	}

	/** A share of the item (the share sheet opens after it); the user's first share of it earns 1 score. */
	Object reword(Map<String, String> f) throws Fail {
		String id = text(f, "id");
		String un = user(f, "un");
		JSONObject item = item(id);
		if (!done("reword", id, un)) {
			changeScore(st.user(un), 1, "分享《" + title(item) + "》奖励");
		}
		insert("reword", event(text(f, "mt"), id, un));
		return "1";
	}

	/** A favourite, once per user (490403 "用户已收藏" again). */
	Object storeAdd(Map<String, String> f) throws Fail {
		String id = text(f, "id");
		String un = user(f, "uid");
		if (done("store", id, un)) {
			throw new Fail("490403", "用户已收藏");
		}
		JSONObject s = event(text(f, "mt"), id, un);
		s.put("create_date", now());
		insert("store", s);
		return "1";
	}

	/**
	 * The user's ("t") favourites of the kind "id", "cup" from 0, newest first, as "storelist" beside
	 * respCode. "005" stands for all shares (005, 006, 010), "001" for the college ones (001, 004).
	 */
	Object findStore(Map<String, String> f) {
		String kind = text(f, "id");
		String kinds = "005".equals(kind) ? "005,006,010" : "001".equals(kind) ? "001,004" : kind;
		List<JSONObject> mine = newest(rows("store", r -> text(f, "t").equals(r.getString("uid"))
				&& ("," + kinds + ",").contains("," + r.getString("mt") + ",") && item(r.getString("id")) != null));
		JSONArray list = page(mine, f.get("cup"), 0, s -> {
			JSONObject r = item(s.getString("id"));
			JSONObject o = new JSONObject(true);
			o.put("store_id", s.getString("_id"));
			o.put("model_type", s.getString("mt"));
			o.put("id", s.getString("id"));
			o.put("gxyl_id", s.getString("id"));
			o.put("title", title(r));
			o.put("gxyl_name", title(r));
			o.put("cre_date", s.getString("create_date"));
			o.put("create_date", s.getString("create_date"));
			String pic = first(r, "pic_url", "core_url", "front_pic_path", "college_logo_url");
			o.put("pic_url", pic);
			o.put("core_url", pic);
			o.put("jt_type", text(r, "jt_type"));
			o.put("is_select", text(r, "is_select"));
			o.put("flag", voted(s.getString("id"), text(f, "t")) ? 1 : 0);
			return o;
		});
		return new Reply(list).put("storelist", list);
	}

	/** Counts of the item "b" (views, recommends, favourites, comments), read beside respCode. */
	Object findCount(Map<String, String> f) {
		String id = text(f, "b");
		JSONObject r = item(id);
		JSONObject d = new JSONObject(true);
		d.put("preview_count", r == null ? 0 : Math.max(r.getLongValue("count"), r.getLongValue("preview_counts")));
		d.put("recommend_count", count("recommend", id));
		d.put("store_count", count("store", id));
		d.put("remark_count", count("comment", id));
		Reply reply = new Reply(d);
		for (String k : d.keySet()) {
			reply.put(k, d.get(k));
		}
		return reply;
	}

	// ---------------------------------------------------------------- settings, messages

	/** "b" the running version; v_flag 1 when it is the newest, else the newest in "newVersionList". */
	Object versionFind(Map<String, String> f) {
		JSONObject newest = null;
		for (JSONObject v : st.table("version")) {
			if (newest == null || compareVersions(v.getString("v_name"), newest.getString("v_name")) > 0) {
				newest = v;
			}
		}
		JSONArray list = new JSONArray();
		if (newest != null && compareVersions(newest.getString("v_name"), text(f, "b")) > 0) {
			JSONObject v = newest.clone();
			v.put("v_url", server.getUrl() + "/" + v.getString("v_url"));
			list.add(v);
		}
		return new Reply(list).put("v_flag", list.isEmpty() ? "1" : "0").put("newVersionList", list);
	}

	/** Messages to the user "au" (and to everyone), newest first, "cup" from 0, as "msglist" beside respCode; sent at "send_date". */
	Object messages(Map<String, String> f, Predicate<JSONObject> which) {
		String au = text(f, "au");
		JSONArray list = page(newest(rows("message", r -> ("".equals(text(r, "receiver")) || au.equals(r.getString("receiver")))
				&& which.test(r))), f.get("cup"), 0, r -> {
					JSONObject m = r.clone();
					m.put("send_date", r.getString("cre_date"));
					return m;
				});
		return new Reply(list).put("msglist", list);
	}

	// ---------------------------------------------------------------- views of rows

	private JSONObject know(JSONObject r, String user) {
		JSONObject o = new JSONObject(true);
		o.put("id", r.getString("_id"));
		for (String k : new String[] { "title", "discript", "cre_date", "core_url", "is_select", "jt_type", "creator" }) {
			o.put(k, r.get(k));
		}
		o.put("flag", voted(r.getString("_id"), user) ? 1 : 0);
		return o;
	}

	/** An le / cgfx row as HappyInfo: counts, and the first resource's fields for the lists. */
	private JSONObject happy(JSONObject r) {
		JSONObject h = r.clone();
		String id = r.getString("_id");
		h.remove("mobile");
		h.put("gxyl_id", id);
		h.put("praisesum", praises(r));
		h.put("recommend_count", count("recommend", id));
		h.put("favorites_count", count("store", id));
		h.put("reword_count", count("reword", id));
		h.put("commentsum", count("comment", id));
		JSONArray res = r.getJSONArray("resources");
		if (res != null && !res.isEmpty()) {
			for (String k : new String[] { "file_app_kinds", "absolute_url", "original_filename" }) {
				h.put(k, res.getJSONObject(0).get(k));
			}
		}
		return h;
	}

	private JSONObject resourceOut(JSONObject r) {
		JSONObject o = r.clone();
		o.put("res_id", r.getString("_id"));
		o.put("count", r.getLongValue("count"));
		o.put("reword_count", count("reword", r.getString("_id")));
		return o;
	}

	private JSONObject top(JSONObject r) {
		JSONObject o = new JSONObject(true);
		o.put("department_code", r.getString("code"));
		o.put("department_name", r.getString("name"));
		o.put("pic_url", r.getString("pic_url"));
		return o;
	}

	private JSONObject comment(JSONObject r) {
		JSONObject c = new JSONObject(true);
		c.put("id", r.getString("_id"));
		c.put("remark_user", r.getString("uid"));
		c.put("remark_date", r.getString("remark_date"));
		c.put("remark_content", r.getString("remark_content"));
		c.put("photopath", text(st.user(r.getString("uid")), "photopath"));
		c.put("like_counts", count("praise", r.getString("_id")));
		return c;
	}

	private static JSONObject shown(JSONObject u) {
		JSONObject o = u.clone();
		o.remove("password");
		return o;
	}

	// ---------------------------------------------------------------- helpers

	/** The item of any kind with this id (ids are "<table><n>"). */
	private JSONObject item(String id) {
		if (id == null) {
			return null;
		}
		for (String k : KINDS) {
			if (id.startsWith(k)) {
				JSONObject r = st.byId(k, id);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	private static String title(JSONObject r) {
		return first(r, "title", "gxyl_name", "original_filename", "college_name");
	}

	private long praises(JSONObject r) {
		return count("praise", r.getString("_id"));
	}

	private long zhiHeat(JSONObject r) {
		String id = r.getString("_id");
		return r.getLongValue("previews_count") + count("recommend", id) + count("store", id) + count("reword", id)
				+ count("comment", id);
	}

	private static JSONArray votes(JSONObject topic) {
		return topic.getJSONArray("vote") == null ? new JSONArray() : topic.getJSONArray("vote");
	}

	private boolean voted(String topic, String user) {
		return done("vote", topic, user);
	}

	private boolean done(String table, String id, String user) {
		return first(table, r -> text(r, "id").equals(id) && text(r, "uid").equals(user)) != null;
	}

	private int count(String table, String id) {
		return rows(table, r -> text(r, "id").equals(id)).size();
	}

	private static JSONObject event(String mt, String id, String user) {
		JSONObject e = new JSONObject(true);
		e.put("mt", mt);
		e.put("id", id);
		e.put("uid", user);
		return e;
	}

	/** The user name in field key, of a known user. */
	private String user(Map<String, String> f, String key) throws Fail {
		return need(st.user(text(f, key)), "请先登录").getString("username");
	}

	/** Changes the score and keeps the change for score.detail (table "score"). */
	private void changeScore(JSONObject u, int delta, String why) {
		if (u == null) {
			return;
		}
		long balance = u.getLongValue("score_balance") + delta;
		u.put("score_balance", balance);
		u.put("score_for_level", u.getLongValue("score_for_level") + Math.max(delta, 0));
		JSONObject d = new JSONObject(true);
		d.put("uid", u.getString("username"));
		d.put("score_balance", balance);
		d.put("type_details", why);
		d.put("score_num", Math.abs(delta));
		d.put("cre_date", now());
		d.put("add_flag", delta >= 0 ? "Y" : "N");
		insert("score", d);
	}

	private JSONObject byMobile(String m) {
		return first("user", r -> m.equals(r.getString("mobile")));
	}

	private static boolean registered(JSONObject u) {
		return u != null && u.getString("username") != null;
	}

	/** The not yet registered user row of a mobile number, made when missing. */
	private JSONObject pending(String m) throws Fail {
		if (m.isEmpty()) {
			throw new Fail("490400", "手机号码不能为空");
		}
		JSONObject u = byMobile(m);
		if (registered(u)) {
			throw new Fail("490400", "手机号码已经注册");
		}
		if (u == null) {
			u = new JSONObject(true);
			u.put("mobile", m);
			u.put("photopath", "");
			u.put("sex", "");
			u.put("user_level_name", "普通会员");
			u.put("score_for_level", 0);
			u.put("score_balance", 0);
			u.put("money_balance", 0.0);
			u.put("is_vip", "2");
			u.put("vip_id", "");
			u.put("cre_date", now());
			insert("user", u);
		}
		return u;
	}

	/** Tags sent as "id_name,id_name" (or "id->name$$$$$...") as [{tag_id, tag_name}]. */
	private static JSONArray tags(String s) {
		JSONArray list = new JSONArray();
		for (String p : s.split(",|\\$+")) {
			String[] kv = p.contains("->") ? p.split("->", 2) : p.split("_", 2);
			if (kv.length == 2 && !kv[0].trim().isEmpty()) {
				JSONObject t = new JSONObject(true);
				t.put("tag_id", kv[0].trim());
				t.put("tag_name", kv[1].trim());
				list.add(t);
			}
		}
		return list;
	}

	/** The uploads of the form as resources {file_app_kinds, absolute_url, original_filename, pic_url}. */
	private JSONArray uploads(Map<String, String> f) {
		JSONArray res = new JSONArray();
		List<Integer> slots = Store.uploadSlots(f);
		List<String> paths = st.uploads(f);
		for (int i = 0; i < slots.size(); i++) {
			JSONObject r = new JSONObject(true);
			r.put("res_id", String.valueOf(i + 1));
			r.put("file_app_kinds", text(f, "fak" + slots.get(i)));
			r.put("absolute_url", paths.get(i));
			r.put("original_filename", text(f, "fn" + slots.get(i)));
			r.put("pic_url", paths.get(i));
			res.add(r);
		}
		return res;
	}

	private static String firstPicture(JSONArray res) {
		for (int i = 0; i < res.size(); i++) {
			if (!"10".equals(res.getJSONObject(i).getString("file_app_kinds"))) {
				return res.getJSONObject(i).getString("absolute_url");
			}
		}
		return "";
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private List<JSONObject> rows(String table, Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : st.table(table)) {
			if (p.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	private JSONObject first(String table, Predicate<JSONObject> p) {
		List<JSONObject> l = rows(table, p);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Adds a row under the id "<table><n>". */
	private JSONObject insert(String table, JSONObject row) {
		int max = 0;
		for (JSONObject r : st.table(table)) {
			max = Math.max(max, number(r.getString("_id").substring(Math.min(table.length(), r.getString("_id").length()))));
		}
		row.put("_id", table + (max + 1));
		return st.add(table, row);
	}

	/** Rows are kept in the order they were added, so the newest are last. */
	private static List<JSONObject> newest(List<JSONObject> rows) {
		List<JSONObject> l = new ArrayList<JSONObject>(rows);
		Collections.reverse(l);
		return l;
	}

	private static List<JSONObject> hot(List<JSONObject> rows, Function<JSONObject, Long> heat) {
		List<JSONObject> l = newest(rows);
		l.sort(Comparator.comparing(heat).reversed());
		return l;
	}

	/** Page "cup" (counted from first: 0 or 1) of PAGE rows, each shown through view. */
	private static JSONArray page(List<JSONObject> rows, String cup, int first, Function<JSONObject, Object> view) {
		int from = Math.max(0, number(cup == null ? String.valueOf(first) : cup) - first) * PAGE;
		JSONArray out = new JSONArray();
		for (int i = from; i < Math.min(rows.size(), from + PAGE); i++) {
			out.add(view.apply(rows.get(i)));
		}
		return out;
	}

	private static JSONArray map(List<JSONObject> rows, Function<JSONObject, Object> view) {
		JSONArray out = new JSONArray();
		for (JSONObject r : rows) {
			out.add(view.apply(r));
		}
		return out;
	}

	private static JSONArray list(Object o) {
		JSONArray a = new JSONArray();
		a.add(o);
		return a;
	}

	static String text(Map<String, String> f, String key) {
		String v = f.get(key);
		return v == null ? "" : v;
	}

	static String text(JSONObject r, String key) {
		String v = r == null ? null : r.getString(key);
		return v == null ? "" : v;
	}

	private static String first(JSONObject r, String... keys) {
		for (String k : keys) {
			if (!text(r, k).isEmpty()) {
				return r.getString(k);
			}
		}
		return "";
	}

	private static JSONObject need(JSONObject row, String info) throws Fail {
		if (row == null) {
			throw new Fail("490400", info);
		}
		return row;
	}

	private static byte[] base64(String s) {
		return Base64.getMimeDecoder().decode(s);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
