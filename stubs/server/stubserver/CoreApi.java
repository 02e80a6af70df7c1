/*
 * Part of the stand-in backend: the core.* methods of the friends circle. This file holds the
 * social users (friends, requests, remarks, search), the follows of businesses and zones, the fans,
 * the daily group-message limit and the offline chat messages; CoreActions holds the posts, likes
 * and comments. Records live in the store's collections (social.json seeds them):
 * friends {uid, fid} both ways, requests {uid, fid, time}, remarks {ownerid, userid, remark},
 * follows {uid, sid} (a fan and the business owner's user id), zonefollows {uid, zid},
 * groupsends {sid, day}, messages {from, to, type, content, time}.
 */
package stubserver;

import java.text.Collator;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class CoreApi {

	static void register(Map<String, StubServer.Api> m, Store s, ImRelay im) {
		seedTimes(s);
		users(m, s, im);
		follows(m, s);
		zones(m, s);
		messages(m, s);
		CoreActions.register(m, s);
	}

	/** Seeded records say how many minutes ago they happened ("ago"); they get a real time here. */
	private static void seedTimes(Store s) {
		long now = System.currentTimeMillis();
		for (String name : new String[] { "actions", "comments", "likes", "requests", "follows", "messages" }) {
			for (JsonElement e : s.list(name)) {
				JsonObject o = e.getAsJsonObject();
				if (o.has("ago")) {
					o.addProperty("time", now - o.remove("ago").getAsLong() * 60000);
				}
			}
		}
	}

	private static void users(Map<String, StubServer.Api> m, Store s, ImRelay im) {
		m.put("core.user.friends", r -> {
			String uid = r.str("uid");
			JsonArray list = new JsonArray();
			for (JsonObject f : pairs(s, "friends", "uid", uid, "fid", null)) {
				JsonObject u = user(s, str(f, "fid"));
				if (u != null) {
					String fname = display(s, uid, u);
					list.add(obj("fid", id(u), "fname", fname, "fpic", logo(s, u), "first_letter", firstLetter(fname),
							"type", num(u, "role") == -1 ? 3 : 1, "id", str(u, "user_id")));
				}
			}
			int ishave = pairs(s, "requests", "fid", uid, "uid", null).isEmpty() ? 0 : 1;
			return StubServer.ok(obj("count", list.size(), "ishave", ishave, "friendlist", list));
		});
		m.put("core.user.newfriends", r -> {
			JsonArray flist = new JsonArray();
			for (JsonObject q : reversed(pairs(s, "requests", "fid", r.str("uid"), "uid", null))) {
				JsonObject u = user(s, str(q, "uid"));
				if (u != null) {
					flist.add(obj("uid", str(u, "user_id"), "pic", logo(s, u), "uname", name(u)));
				}
			}
			return StubServer.ok(obj("flist", flist));
		});
		m.put("core.user.offfriend", r -> {
			String uid = r.str("uid"), fid = r.str("fid");
			if (user(s, uid) == null || user(s, fid) == null || uid.equals(fid)) {
				return StubServer.fail("参数无效");
			}
			if (friends(s, uid, fid)) {
				return StubServer.fail("你们已经是好友了");
			}
			if (!pairs(s, "requests", "uid", uid, "fid", fid).isEmpty()) {
				return StubServer.fail("已发送过好友请求，请等待验证");
			}
			im.friendRequest(s.add("requests", obj("uid", Integer.parseInt(uid), "fid", Integer.parseInt(fid),
					"time", System.currentTimeMillis())));
			return StubServer.ok("已发送添加好友邀请", null);
		});
		m.put("core.user.agrfriends", r -> {
			String uid = r.str("uid"), fid = r.str("fid");
			if (removePairs(s, "requests", "uid", fid, "fid", uid) == 0) {
				return StubServer.fail("好友请求已失效");
			}
			removePairs(s, "requests", "uid", uid, "fid", fid);
			if (!friends(s, uid, fid)) {
				s.add("friends", obj("uid", Integer.parseInt(uid), "fid", Integer.parseInt(fid)));
				s.add("friends", obj("uid", Integer.parseInt(fid), "fid", Integer.parseInt(uid)));
			}
			return StubServer.ok("添加好友成功", null);
		});
		m.put("core.user.delfriends", r -> {
			removePairs(s, "requests", "uid", r.str("fid"), "fid", r.str("uid"));
			return StubServer.ok("已忽略", null);
		});
		m.put("core.user.removefriends", r -> {
			String uid = r.str("uid"), fid = r.str("fid");
			if (removePairs(s, "friends", "uid", uid, "fid", fid) + removePairs(s, "friends", "uid", fid, "fid", uid) == 0) {
				return StubServer.fail("你们还不是好友");
			}
			return StubServer.ok("移除成功", null);
		});
		m.put("core.user.remark", r -> {
			String owner = r.str("ownerid"), target = r.str("userid");
			JsonObject u = user(s, target);
			if (u == null) {
				return StubServer.fail("参数无效");
			}
			removePairs(s, "remarks", "ownerid", owner, "userid", target);
			if (r.str("remark").length() > 0) {
				s.add("remarks", obj("ownerid", Integer.parseInt(owner), "userid", Integer.parseInt(target), "remark",
						r.str("remark")));
			}
			return StubServer.ok(obj("firstLetter", firstLetter(display(s, owner, u))));
		});
		m.put("core.user.basic", r -> {
			JsonArray list = new JsonArray();
			for (String id : r.str("userids").split("\\|")) {
				JsonObject u = user(s, id.trim());
				if (u != null) {
					list.add(obj("uid", id(u), "type", num(u, "role") == 2 ? 2 : 1, "name", name(u), "logo", logo(s, u),
							"alisname", remark(s, r.str("ownerid"), id.trim())));
				}
			}
			return StubServer.ok(obj("list", list));
		});
		m.put("core.user.info", r -> {
			String oid = r.str("oid"), uid = r.str("uid");
			if (uid.isEmpty()) {
				return StubServer.fail("参数无效");
			}
			JsonObject u = user(s, uid);
			if (u == null) {
				return StubServer.fail("服务器忙");
			}
			int role = num(u, "role");
			JsonObject store = storeOf(s, u);
			if (role == 2 && store != null && store.has("state") && num(store, "state") != 1) {
				return StubServer.fail("店铺已关闭");
			}
			int isfriend;
			if (role == 2) {
				isfriend = pairs(s, "follows", "uid", oid, "sid", uid).isEmpty() ? 0 : 1;
			} else {
				isfriend = friends(s, oid, uid) ? 1 : pairs(s, "requests", "uid", oid, "fid", uid).isEmpty() ? 0 : 2;
			}
			String alis = remark(s, oid, uid);
			List<JsonObject> acts = s.where("actions", a -> str(a, "uid").equals(uid));
			JsonElement act = acts.isEmpty() ? JsonNull.INSTANCE
					: CoreActions.item(s, newest(acts).get(0), oid, Double.NaN, Double.NaN);
			return StubServer.ok(obj("type", role == 2 ? 2 : role == -1 ? 3 : 1, "isfriend", isfriend, "isremark",
					alis.isEmpty() ? 0 : 1, "attcount", s.where("follows", f -> str(f, "sid").equals(uid)).size(), "user",
					obj("uid", id(u), "name", name(u), "alisname", alis, "desc", str(u, "desc"), "pic", logo(s, u)), "act", act));
		});
		m.put("core.user.search", r -> {
			String kw = r.str("keyword").trim(), uid = r.str("uid");
			JsonArray ulist = new JsonArray(), slist = new JsonArray();
			if (!kw.isEmpty()) {
				for (JsonObject u : s.where("users", u -> num(u, "role") != 2 && !str(u, "user_id").equals(uid)
						&& (name(u).contains(kw) || str(u, "mobile").contains(kw)))) {
					ulist.add(obj("uid", str(u, "user_id"), "uname", name(u), "upic", logo(s, u)));
				}
				for (JsonObject st : s.where("stores", st -> str(st, "store_name").contains(kw))) {
					JsonObject owner = s.find("users", "store_id", str(st, "store_id"));
					if (owner != null) {
						slist.add(obj("uid", str(owner, "user_id"), "sid", str(st, "store_id"), "sname", str(st, "store_name"),
								"logo", s.url(str(st, "pic_url"))));
					}
				}
			}
			return StubServer.ok(obj("ulist", ulist, "slist", slist));
		});
		m.put("core.user.twod", r -> user(s, r.str("uid")) == null ? StubServer.fail("参数无效")
				: StubServer.ok(obj("pic", s.url("/qrcode/" + r.str("uid") + ".png"))));
	}

	/** Fans: a user follows a business (sid is the owner's user id); the business sends its fans one group message a day. */
	private static void follows(Map<String, StubServer.Api> m, Store s) {
		m.put("core.user.offstore", r -> {
			String uid = r.str("uid"), sid = r.str("sid");
			if (user(s, uid) == null || user(s, sid) == null || uid.equals(sid)) {
				return StubServer.fail("参数无效");
			}
			if (!pairs(s, "follows", "uid", uid, "sid", sid).isEmpty()) {
				return StubServer.fail("已经关注过了");
			}
			s.add("follows", obj("uid", Integer.parseInt(uid), "sid", Integer.parseInt(sid), "time", System.currentTimeMillis()));
			return StubServer.ok("关注成功", null);
		});
		m.put("core.user.delstorefriend", r -> {
			removePairs(s, "follows", "uid", r.str("uid"), "sid", r.str("sid"));
			return StubServer.ok("已取消关注", null);
		});
		m.put("core.user.attstore", r -> {
			JsonArray slist = new JsonArray();
			for (JsonObject f : reversed(pairs(s, "follows", "uid", r.str("uid"), "sid", null))) {
				JsonObject owner = user(s, str(f, "sid"));
				JsonObject st = owner == null ? null : storeOf(s, owner);
				if (st != null) {
					slist.add(obj("sid", str(st, "store_id"), "sname", str(st, "store_name"), "logo", s.url(str(st, "pic_url")),
							"uid", str(owner, "user_id"), "score", str(st, "score"), "attcount", fans(s, str(owner, "user_id")) + ""));
				}
			}
			return StubServer.ok(obj("slist", slist));
		});
		m.put("core.user.storenums", r -> StubServer.ok(obj("fans", fans(s, r.str("userid")), "attnum",
				pairs(s, "follows", "uid", r.str("userid"), "sid", null).size())));
		m.put("core.user.oldfans", r -> {
			JsonObject owner = s.find("users", "store_id", r.str("storeid"));
			String stid = owner == null ? "" : str(owner, "user_id");
			int atts = owner == null || pairs(s, "follows", "uid", r.str("userid"), "sid", stid).isEmpty() ? 0 : 1;
			return StubServer.ok(obj("stid", stid, "fans", owner == null ? 0 : fans(s, stid), "atts", atts));
		});
		m.put("core.user.fanslist", r -> {
			String viewer = r.str("ownerid");
			List<JsonObject> all = reversed(pairs(s, "follows", "sid", r.str("userid"), "uid", null));
			JsonArray list = new JsonArray();
			for (JsonElement e : Store.page(all, r.integer("curpage", 1), r.integer("pagesize", 10))) {
				JsonObject u = user(s, str(e.getAsJsonObject(), "uid"));
				if (u != null) {
					String fan = str(u, "user_id");
					int rel = friends(s, viewer, fan) ? 1 : pairs(s, "requests", "uid", viewer, "fid", fan).isEmpty() ? 0 : 2;
					list.add(obj("uid", id(u), "rel", rel, "type", num(u, "role") == 2 ? 2 : 1, "uname", name(u), "ulogo",
							logo(s, u), "desc", str(u, "desc")));
				}
			}
			return StubServer.ok(obj("count", all.size(), "list", list));
		});
		m.put("core.user.cancelfans", r -> {
			removePairs(s, "follows", "uid", r.str("userid"), "sid", r.str("ownerid"));
			return StubServer.ok("已移除", null);
		});
		m.put("core.counter.iscansend", r -> StubServer.ok(obj("iscansend", sentToday(s, r.str("sid")) ? 0 : 1)));
	}

	/** The zones (商圈) of the seeded cities, and the ones each user follows. */
	private static void zones(Map<String, StubServer.Api> m, Store s) {
		m.put("core.zone.mylist", r -> {
			String uid = r.str("uid"), site = r.str("site");
			JsonArray zlist = new JsonArray();
			for (JsonObject z : allZones(s)) {
				if ((site.isEmpty() || site.equals(str(z, "site")))
						&& !pairs(s, "zonefollows", "uid", uid, "zid", str(z, "zid")).isEmpty()) {
					zlist.add(obj("zid", str(z, "zid"), "name", str(z, "zname"), "zname", str(z, "zname"), "att", "1"));
				}
			}
			return StubServer.ok(obj("size", zlist.size(), "zlist", zlist, "list", new JsonArray()));
		});
		m.put("core.zone.all", r -> {
			String uid = r.str("uid"), site = r.str("site");
			Map<String, JsonArray> districts = new LinkedHashMap<String, JsonArray>();
			for (JsonObject z : allZones(s)) {
				if (site.equals(str(z, "site"))) {
					districts.computeIfAbsent(str(z, "district"), k -> new JsonArray()).add(obj("zoneOf", num(z, "did"), "name",
							str(z, "district"), "zid", num(z, "zid"), "zname", str(z, "zname"), "att",
							pairs(s, "zonefollows", "uid", uid, "zid", str(z, "zid")).isEmpty() ? 0 : 1));
				}
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<String, JsonArray> d : districts.entrySet()) {
				list.add(obj(d.getKey(), d.getValue()));
			}
			return StubServer.ok(obj("size", list.size(), "list", list));
		});
		m.put("core.zone.attzone", r -> {
			String uid = r.str("uid"), zid = r.str("zid");
			if (user(s, uid) == null || zid.isEmpty()) {
				return StubServer.fail("参数无效");
			}
			if (!pairs(s, "zonefollows", "uid", uid, "zid", zid).isEmpty()) {
				return StubServer.fail("该商圈已关注过");
			}
			s.add("zonefollows", obj("uid", Integer.parseInt(uid), "zid", Integer.parseInt(zid)));
			return StubServer.ok("关注成功", null);
		});
		m.put("core.zone.canzone", r -> {
			removePairs(s, "zonefollows", "uid", r.str("uid"), "zid", r.str("zid"));
			return StubServer.ok("已取消关注", null);
		});
		m.put("core.zone.attention", r -> {
			Map<String, JsonArray> cities = new LinkedHashMap<String, JsonArray>();
			for (JsonObject z : allZones(s)) {
				if (!pairs(s, "zonefollows", "uid", r.str("uid"), "zid", str(z, "zid")).isEmpty()) {
					cities.computeIfAbsent(str(z, "city"), k -> new JsonArray()).add(str(z, "zname"));
				}
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<String, JsonArray> c : cities.entrySet()) {
				list.add(obj("sname", c.getKey(), "zlist", c.getValue()));
			}
			return StubServer.ok(obj("list", list));
		});
	}

	/** Chat messages kept for a receiver who wasn't connected (ImRelay keeps them), fetched and removed here. */
	private static void messages(Map<String, StubServer.Api> m, Store s) {
		m.put("core.message.list", r -> {
			Map<String, List<JsonObject>> bySender = new LinkedHashMap<String, List<JsonObject>>();
			for (JsonObject msg : s.where("messages", msg -> str(msg, "to").equals(r.str("uid")))) {
				bySender.computeIfAbsent(str(msg, "from"), k -> new ArrayList<JsonObject>()).add(msg);
			}
			JsonArray mlist = new JsonArray();
			for (Map.Entry<String, List<JsonObject>> e : bySender.entrySet()) {
				JsonObject u = user(s, e.getKey());
				JsonObject last = e.getValue().get(e.getValue().size() - 1);
				mlist.add(obj("fid", Integer.parseInt(e.getKey()), "fname", u == null ? "" : display(s, r.str("uid"), u), "fpic",
						u == null ? "" : logo(s, u), "count", e.getValue().size(), "mess",
						obj("type", str(last, "type"), "time", str(last, "time"), "content", str(last, "content"))));
			}
			return StubServer.ok(obj("mlist", mlist));
		});
		m.put("core.message.friendmess", r -> {
			JsonArray mlist = new JsonArray();
			for (JsonObject msg : pairs(s, "messages", "to", r.str("uid"), "from", r.str("fid"))) {
				mlist.add(obj("type", str(msg, "type"), "time", msg.get("time").getAsLong(), "content", str(msg, "content")));
			}
			return StubServer.ok(obj("picPrefix", "", "mlist", mlist));
		});
		m.put("core.message.delmess", r -> {
			removePairs(s, "messages", "to", r.str("uid"), "from", r.str("fid"));
			return StubServer.ok(null);
		});
	}

	// ---- helpers shared by CoreActions and ImRelay ----

	static JsonObject user(Store s, Object uid) {
		return s.find("users", "user_id", uid);
	}

	static String name(JsonObject u) {
		return str(u, "real_name");
	}

	static String logo(Store s, JsonObject u) {
		return s.url(str(u, "portrait"));
	}

	static int id(JsonObject u) {
		return num(u, "user_id");
	}

	/** The business user's mall store, or null. */
	static JsonObject storeOf(Store s, JsonObject u) {
		return u.has("store_id") ? s.find("stores", "store_id", str(u, "store_id")) : null;
	}

	static boolean friends(Store s, String a, String b) {
		return !pairs(s, "friends", "uid", a, "fid", b).isEmpty();
	}

	static int fans(Store s, String sid) {
		return pairs(s, "follows", "sid", sid, "uid", null).size();
	}

	static String remark(Store s, String owner, String target) {
		List<JsonObject> r = pairs(s, "remarks", "ownerid", owner, "userid", target);
		return r.isEmpty() ? "" : str(r.get(0), "remark");
	}

	/** The name the owner sees for a user: the owner's remark, else the real name. */
	static String display(Store s, String owner, JsonObject u) {
		String r = remark(s, owner, str(u, "user_id"));
		return r.isEmpty() ? name(u) : r;
	}

	static String today() {
		return LocalDate.now().toString();
	}

	static boolean sentToday(Store s, String sid) {
		return !pairs(s, "groupsends", "sid", sid, "day", today()).isEmpty();
	}

	/** Records of a collection whose field f1 is v1 and f2 is v2 (a null v2 matches anything), compared as text. */
	static List<JsonObject> pairs(Store s, String name, String f1, Object v1, String f2, Object v2) {
		return s.where(name, o -> str(o, f1).equals(String.valueOf(v1)) && (v2 == null || str(o, f2).equals(String.valueOf(v2))));
	}

	static int removePairs(Store s, String name, String f1, Object v1, String f2, Object v2) {
		return s.remove(name, o -> str(o, f1).equals(String.valueOf(v1)) && str(o, f2).equals(String.valueOf(v2)));
	}

	static List<JsonObject> reversed(List<JsonObject> list) {
		List<JsonObject> out = new ArrayList<JsonObject>(list);
		Collections.reverse(out);
		return out;
	}

	/** Newest first, by the records' time. */
	static List<JsonObject> newest(List<JsonObject> list) {
		List<JsonObject> out = new ArrayList<JsonObject>(list);
		out.sort((a, b) -> Long.compare(b.has("time") ? b.get("time").getAsLong() : 0, a.has("time") ? a.get("time").getAsLong() : 0));
		return out;
	}

	/**
	 * Every zone of the seeded cities ("sites"), flattened to {site, city, did, district, zid, zname}. A city's "zone"
	 * tree is districts with their zones in "child"; a child that repeats its district's id is the "all of it" entry.
	 */
	static List<JsonObject> allZones(Store s) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement c : s.list("sites")) {
			JsonObject city = c.getAsJsonObject();
			if (!city.has("zone")) {
				continue;
			}
			for (JsonElement d : city.getAsJsonArray("zone")) {
				JsonObject district = d.getAsJsonObject();
				if (!district.has("child") || !district.get("child").isJsonArray()) {
					continue;
				}
				for (JsonElement z : district.getAsJsonArray("child")) {
					JsonObject zone = z.getAsJsonObject();
					if (!str(zone, "zid").equals(str(district, "zid"))) {
						out.add(obj("site", str(city, "sname"), "city", str(city, "name"), "did", num(district, "zid"), "district",
								str(district, "name"), "zid", num(zone, "zid"), "zname", str(zone, "name")));
					}
				}
			}
		}
		return out;
	}

	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
	/** The first character (in pinyin order) of each letter above. */
	private static final String BOUNDS = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";

	/** A-Z from a name's first letter or its first character's pinyin, else "#". */
	static String firstLetter(String name) {
		if (name == null || name.isEmpty()) {
			return "#";
		}
		char c = name.charAt(0);
		if (c < 128) {
			return Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#";
		}
		Collator pinyin = Collator.getInstance(Locale.CHINA);
		for (int i = LETTERS.length() - 1; i >= 0; i--) {
			if (pinyin.compare(String.valueOf(c), String.valueOf(BOUNDS.charAt(i))) >= 0) {
				return String.valueOf(LETTERS.charAt(i));
			}
		}
		return "#";
	}

	static String str(JsonObject o, String field) {
		return o == null || !o.has(field) || o.get(field).isJsonNull() ? "" : o.get(field).getAsString();
	}

	static int num(JsonObject o, String field) {
		try {
			return Integer.parseInt(str(o, field));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A JSON object from name, value pairs (strings, numbers, booleans, JSON elements; null as JSON null). */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) kv[i], (Boolean) v);
			} else {
				o.add((String) kv[i], v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
			}
		}
		return o;
	}
}
