// Stand-in for the qt49 server (not the real one): the crowd-funding methods (projects, rewards, resources,
// supports, favourites), the orders (never paid here: payment is a stand-in that answers unpaid) and the
// integral store (goods, exchanges for score, exchanges for money), with user.getUserPostAddress.
package qt49.server;

import static qt49.server.CollegeCrowdMethods.*;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

final class CrowdMethods {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private CrowdMethods() {
	}

	static void register(StubServer s) {
		final Store st = s.store;
		// the catalogue gives the projects' dates as days before now and days of running
		for (JSONObject r : st.table("crowd")) {
			if (r.containsKey("start_days_ago")) {
				long start = System.currentTimeMillis() - r.getIntValue("start_days_ago") * DAY;
				r.put("check_date", date(new Date(start), "yyyy-MM-dd HH:mm"));
				r.put("day", date(new Date(start + r.getIntValue("days") * DAY), "yyyy-MM-dd HH:mm"));
				r.put("create_date", date(new Date(start), "yyyy-MM-dd HH:mm:ss"));
				r.remove("start_days_ago");
			}
		}

		// projects: id 1 newest, 2 most supporters, 3 most money; only those running or reached (status 1, 2)
		s.on("crowd.getlist", f -> {
			String kind = text(f, "id");
			List<JSONObject> list = rows(st, "crowd",
					r -> "1".equals(r.getString("crowd_status")) || "2".equals(r.getString("crowd_status")));
			list.sort("2".equals(kind) ? most("count") : "3".equals(kind) ? most("money") : NEWEST);
			return page(list, f.get("cup"), r -> project(st, r));
		});
		s.on("crowd.getall", f -> list(project(st, need(st.byId("crowd", text(f, "b")), "没有找到该助力项目"))));
		s.on("crowd.getallbyname", f -> {
			String user = text(f, "id");
			List<JSONObject> list = rows(st, "crowd", r -> user.equals(r.getString("username")));
			list.sort(NEWEST);
			return page(list, f.get("cup"), r -> project(st, r));
		});
		// rewards of a project; flag 1 where the user (mt) has supported it
		s.on("crowd.getreward", f -> {
			String crowd = text(f, "id"), user = text(f, "mt");
			List<JSONObject> list = rows(st, "crowd_reward", r -> crowd.equals(r.getString("crowd_id")));
			list.sort(most("crowd_money").reversed());
			return all(list, r -> {
				JSONObject c = out(r, "id");
				c.put("flag", first(st, "crowd_support", x -> x.getString("reward_id").equals(r.getString("_id"))
						&& x.getString("username").equals(user)) == null ? 0 : 1);
				return c;
			});
		});
		s.on("crowd.getresource", f -> resources(st, text(f, "b"), "credit"));
		s.on("crowd.getresourcepic", f -> resources(st, text(f, "b"), "pic"));
		// the publisher: projects published, projects supported, the dates of this project, photo
		s.on("crowd.getpublishPerson", f -> {
			JSONObject r = need(st.byId("crowd", text(f, "b")), "没有找到该助力项目");
			String name = r.getString("username");
			JSONObject user = st.user(name);
			String photo = user != null && user.getString("photopath") != null ? user.getString("photopath") : r.getString("photopath");
			JSONObject p = new JSONObject(true);
			p.put("username", name);
			p.put("crowCount", rows(st, "crowd", x -> name.equals(x.getString("username"))).size());
			p.put("supportCount", rows(st, "crowd_support", x -> name.equals(x.getString("username"))).size());
			p.put("biginDate", date(time(r.getString("check_date")), "yyyy-MM-dd HH:mm:ss.SSS"));
			p.put("finishDate", date(time(r.getString("day")), "yyyy-MM-dd"));
			p.put("photopath", photo);
			Reply reply = new Reply(p);
			for (Map.Entry<String, Object> e : p.entrySet()) {
				reply.put(e.getKey(), e.getValue());
			}
			return reply;
		});
		// before supporting: the reward (id), its project and the user's (cu) delivery details
		s.on("crowd.gotoCrowd", f -> {
			JSONObject reward = need(st.byId("crowd_reward", text(f, "id")), "没有找到该回报");
			JSONObject crowd = need(st.byId("crowd", reward.getString("crowd_id")), "没有找到该助力项目");
			JSONObject user = st.user(text(f, "cu"));
			JSONObject project = new JSONObject(true);
			project.put("id", crowd.getString("_id"));
			project.put("title", crowd.getString("title"));
			project.put("username", crowd.getString("username"));
			JSONObject delivery = new JSONObject(true);
			if (user != null) {
				delivery.put("realname", user.getString("to_name") != null ? user.getString("to_name") : user.getString("realname"));
				for (String k : new String[] { "to_address", "to_mobile", "to_remark" }) {
					delivery.put(k, user.getString(k));
				}
			}
			return top(null, "fundsList", list(out(reward, "id")), "crowdList", list(project), "userList",
					user == null ? list() : list(delivery));
		});
		// a support of the reward rd, kept unpaid (its order comes from orders.add): no figure grows, as nothing is paid
		s.on("crowd.support", f -> {
			JSONObject reward = need(st.byId("crowd_reward", text(f, "rd")), "没有找到该回报");
			JSONObject crowd = need(st.byId("crowd", reward.getString("crowd_id")), "没有找到该助力项目");
			JSONObject user = need(st.user(text(f, "un")), "用户不存在");
			if (!"1".equals(crowd.getString("crowd_status")) || time(crowd.getString("day")).getTime() < System.currentTimeMillis()) {
				throw fail("该项目不在助力中");
			}
			if (reward.getIntValue("count") >= reward.getIntValue("support_counts")) {
				throw fail("该回报的名额已满");
			}
			if (text(f, "ta").isEmpty() || text(f, "tm").isEmpty() || text(f, "tn").isEmpty()) {
				throw fail("收货人信息不完整");
			}
			delivery(user, f.get("ta"), f.get("tn"), f.get("tm"), f.get("tr"));
			JSONObject support = new JSONObject(true);
			support.put("crowd_id", crowd.getString("_id"));
			support.put("reward_id", reward.getString("_id"));
			support.put("username", user.getString("username"));
			support.put("crowd_money", reward.getLongValue("crowd_money"));
			support.put("create_date", now());
			insert(st, "crowd_support", support);
			return "1";
		});
		// the user's (id) supports, newest first, with their orders
		s.on("crowd.getrewardByUsername", f -> {
			String user = text(f, "id");
			List<JSONObject> list = rows(st, "crowd_support", r -> user.equals(r.getString("username")));
			list.sort(NEWEST);
			return page(list, f.get("cup"), r -> {
				JSONObject crowd = st.byId("crowd", r.getString("crowd_id"));
				JSONObject order = r.containsKey("order_id") ? st.byId("orders", r.getString("order_id")) : new JSONObject();
				JSONObject c = out(r, "id");
				c.put("title", crowd.getString("title"));
				c.put("front_pic_path", crowd.getString("front_pic_path"));
				c.put("order_code", order.getString("order_code"));
				c.put("order_status", order.getString("order_status"));
				c.put("payment_status", order.getString("payment_status"));
				return c;
			});
		});
		// the projects the user (id) keeps as favourites (store.add), and taking one (b) away for the user nu
		s.on("crowd.getstore", f -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject fav : rows(st, "store", r -> text(f, "id").equals(r.getString("uid")))) {
				JSONObject crowd = st.byId("crowd", fav.getString("id"));
				if (crowd != null) {
					list.add(crowd);
				}
			}
			list.sort(NEWEST);
			return page(list, f.get("cup"), r -> project(st, r));
		});
		s.on("crowd.deleteCrowd", f -> {
			List<JSONObject> gone = rows(st, "store",
					r -> text(f, "nu").equals(r.getString("uid")) && text(f, "b").equals(r.getString("id")));
			st.table("store").removeAll(gone);
			return gone.isEmpty() ? "0" : "1";
		});

		// orders: tp 001 VIP, 002 crowd funding (the order of the user's newest support without one), 004 goods;
		// respData "1" and the new order's id as "order_id"
		s.on("orders.add", f -> {
			JSONObject user = need(st.user(text(f, "un")), "用户不存在");
			double amount = money(text(f, "pm"));
			if (amount <= 0 || text(f, "tp").isEmpty()) {
				throw fail("订单金额不正确");
			}
			String name = text(f, "gn").isEmpty() && "001".equals(text(f, "tp")) ? "VIP会员" : text(f, "gn");
			JSONObject order = order(st, user, text(f, "tp"), name, amount);
			List<JSONObject> supports = rows(st, "crowd_support", r -> user.getString("username").equals(r.getString("username")) && !r.containsKey("order_id"));
			if ("002".equals(text(f, "tp")) && !supports.isEmpty()) {
				supports.get(supports.size() - 1).put("order_id", order.getString("_id"));
			}
			return top("1", "order_id", order.getString("_id"));
		});
		s.on("orders.findById", f -> list(out(need(st.byId("orders", text(f, "b")), "没有找到该订单"), "id")));
		s.on("orders.findOrderList", f -> {
			String user = text(f, "userName");
			List<JSONObject> list = rows(st, "orders", r -> user.equals(r.getString("username")));
			list.sort(NEWEST);
			return page(list, f.get("pageIndex"), as("id"));
		});
		s.on("orders.getVipRechargePrice", f -> {
			JSONObject price = new JSONObject(true);
			price.put("vip_recharge_price", need(first(st, "vip_price", r -> true), "没有会员价格").getString("vip_recharge_price"));
			return price;
		});

		// goods: id 1003 most exchanged, 1004 newest, 1005 those sold for money, cheapest first
		s.on("integral.getlist", f -> {
			String kind = text(f, "id");
			List<JSONObject> list = rows(st, "integral", r -> !"1005".equals(kind) || r.getDoubleValue("market_price") > 0);
			list.sort("1003".equals(kind) ? most("exchange_count") : "1005".equals(kind) ? most("market_price").reversed() : NEWEST);
			return page(list, f.get("cup"), as("goods_id"));
		});
		// the goods (id) and the user's (un) score, balance and delivery details
		s.on("integral.exchange", f -> {
			JSONObject goods = need(st.byId("integral", text(f, "id")), "没有找到该商品");
			JSONObject user = need(st.user(text(f, "un")), "用户不存在");
			JSONObject u = new JSONObject(true);
			u.put("score_balance", user.getIntValue("score_balance"));
			u.put("money_balance", user.getDoubleValue("money_balance"));
			for (String k : new String[] { "to_name", "to_address", "to_mobile", "to_remark" }) {
				u.put(k, user.getString(k));
			}
			return top(null, "goodsList", list(out(goods, "goods_id")), "userList", list(u));
		});
		// exchange for score: the goods' score from score_balance (490428 when short), its freight from
		// money_balance (490427 when short)
		s.on("integral.confirmExchange", f -> {
			JSONObject goods = need(st.byId("integral", text(f, "id")), "没有找到该商品");
			JSONObject user = need(st.user(text(f, "un")), "用户不存在");
			if (text(f, "tu").isEmpty() || text(f, "tad").isEmpty() || text(f, "tm").isEmpty()) {
				throw fail("收货人信息不完整");
			}
			int score = goods.getIntValue("integral");
			double freight = goods.getDoubleValue("freight");
			if (user.getDoubleValue("score_balance") < score) {
				throw new Fail("490428", "您的积分不足！");
			}
			if (user.getDoubleValue("money_balance") < freight) {
				throw new Fail("490427", "您的余额不足！");
			}
			spend(st, user, "score", score, "兑换" + goods.getString("goods_name"));
			spend(st, user, "balance", freight, "兑换" + goods.getString("goods_name") + "的运费");
			delivery(user, f.get("tu"), f.get("tad"), f.get("tm"), f.get("rm"));
			goods.put("exchange_count", goods.getIntValue("exchange_count") + 1);
			JSONObject exchange = new JSONObject(true);
			exchange.put("goods_id", goods.getString("_id"));
			exchange.put("goods_name", goods.getString("goods_name"));
			exchange.put("username", user.getString("username"));
			exchange.put("integral", score);
			exchange.put("freight", freight);
			exchange.put("create_date", now());
			insert(st, "integral_exchange", exchange);
			return "1";
		});
		// exchange for money: an unpaid order (tp, 004) of the goods' price (VIP price for VIP users) and freight
		s.on("integral.confirmOnlyMoneyExchange", f -> {
			JSONObject goods = need(st.byId("integral", text(f, "id")), "没有找到该商品");
			JSONObject user = need(st.user(text(f, "un")), "用户不存在");
			if (text(f, "tu").isEmpty() || text(f, "tad").isEmpty() || text(f, "tm").isEmpty()) {
				throw fail("收货人信息不完整");
			}
			double price = goods.getDoubleValue("1".equals(user.getString("is_vip")) ? "vip_price" : "market_price");
			delivery(user, f.get("tu"), f.get("tad"), f.get("tm"), f.get("rm"));
			JSONObject order = order(st, user, text(f, "tp").isEmpty() ? "004" : text(f, "tp"), goods.getString("goods_name"),
					price + goods.getDoubleValue("freight"));
			order.put("goods_id", goods.getString("_id"));
			return top("1", "order_id", order.getString("_id"));
		});
		s.on("user.getUserPostAddress", f -> {
			String mobile = text(f, "mobile");
			JSONObject user = first(st, "user", r -> mobile.equals(r.getString("mobile")));
			if (user == null || mobile.isEmpty()) {
				return null;
			}
			JSONObject post = new JSONObject(true);
			post.put("postName", user.getString("to_name"));
			post.put("postMobile", user.getString("to_mobile"));
			post.put("postAddress", user.getString("to_address"));
			post.put("postRemark", user.getString("to_remark"));
			return post;
		});
	}

	/** A project as the lists and the detail read it: percent reached and days left worked out. */
	static JSONObject project(Store st, JSONObject r) {
		JSONObject c = out(r, "id");
		c.put("share_counts", r.getIntValue("share_counts") + count(st, "reword", r.getString("_id")));
		long dest = r.getLongValue("money_dest");
		c.put("surplus_percent", dest <= 0 ? 0 : Math.round(r.getLongValue("money") * 10000.0 / dest) / 100.0);
		c.put("surplus_days", Math.max(0, (time(r.getString("day")).getTime() - System.currentTimeMillis() + DAY - 1) / DAY));
		return c;
	}

	private static Object resources(Store st, String crowd, String use) {
		return all(rows(st, "crowd_resource", r -> crowd.equals(r.getString("crowd_id")) && use.equals(r.getString("use"))), as("id"));
	}

	/** A new unpaid order of the user, delivered to the user's delivery details. */
	private static JSONObject order(Store st, JSONObject user, String type, String name, double amount) {
		JSONObject o = new JSONObject(true);
		o.put("order_type", type);
		o.put("goods_name", name);
		o.put("payment", amount);
		o.put("payment_status", "0");
		o.put("order_status", "0");
		o.put("username", user.getString("username"));
		for (String k : new String[] { "to_name", "to_address", "to_mobile", "to_remark" }) {
			o.put(k, user.getString(k) == null ? "" : user.getString(k));
		}
		o.put("create_date", now());
		insert(st, "orders", o);
		o.put("order_code", "QT" + date(new Date(), "yyyyMMddHHmmss") + String.format("%04d", idNum(o)));
		return o;
	}

	/** Takes an amount from the user's score ("score") or money ("balance"), kept for score.detail / balance.detail. */
	private static void spend(Store st, JSONObject user, String table, double amount, String why) {
		if (amount == 0) {
			return;
		}
		boolean score = "score".equals(table);
		String field = score ? "score_balance" : "money_balance";
		double left = user.getDoubleValue(field) - amount;
		user.put(field, score ? (Object) Math.round(left) : (Object) left);
		JSONObject d = new JSONObject(true);
		d.put("uid", user.getString("username"));
		d.put(field, user.get(field));
		d.put("type_details", why);
		d.put(score ? "score_num" : "money_num", score ? (Object) Math.round(amount) : (Object) amount);
		d.put("cre_date", now());
		d.put("add_flag", "N");
		insert(st, table, d);
	}

	/** Keeps the delivery details last given on the user row (they fill the next forms). */
	private static void delivery(JSONObject user, String name, String address, String mobile, String remark) {
		user.put("to_name", name.trim());
		user.put("to_address", address.trim());
		user.put("to_mobile", mobile.trim());
		user.put("to_remark", remark == null ? "" : remark.trim());
	}

	static Date time(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
		} catch (ParseException | RuntimeException e) {
			return new Date();
		}
	}
}
