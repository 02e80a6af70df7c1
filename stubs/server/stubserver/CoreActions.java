/*
 * Part of the stand-in backend: the posts of the friends circle (core.action.*), their likes
 * (core.like.*) and comments (core.comment.*). Records (social.json seeds them):
 * actions {cid, type, uid, id, content, piclist, zids, site, lat, lng, addr, time, good?, activity?},
 * likes {id, cid, uid, time}, comments {id, cid, uid, content, ruid?, time}.
 * Picture paths may be relative ("/img/x.jpg"); answers make them absolute.
 */
package stubserver;

import static stubserver.CoreApi.newest;
import static stubserver.CoreApi.obj;
import static stubserver.CoreApi.pairs;
import static stubserver.CoreApi.str;
import static stubserver.CoreApi.user;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Req;

public class CoreActions {

	/** How far "nearby" reaches. */
	static final double NEARBY_METRES = 50000;

	static void register(Map<String, StubServer.Api> m, Store s) {
		m.put("core.action.storelist", r -> {
			String site = r.str("site");
			JsonObject data = feed(s, r, r.str("uid"), a -> CoreApi.num(user(s, str(a, "uid")), "role") == 2
					&& (site.isEmpty() || str(a, "site").isEmpty() || site.equals(str(a, "site"))), false);
			// The goods tab reads the city's coupons and cards from the same answer, paged.
			List<JsonObject> goods = new ArrayList<JsonObject>();
			for (JsonElement ge : s.list("goods")) {
				JsonObject g = ge.getAsJsonObject();
				JsonObject st = s.find("stores", "store_id", str(g, "store_id"));
				if (site.isEmpty() || site.equals(str(st, "site"))) {
					goods.add(AppGoods.goods(s, g, r));
				}
			}
			for (Map.Entry<String, JsonElement> e : AppApi.page("goods_list", goods, r).entrySet()) {
				data.add(e.getKey(), e.getValue());
			}
			return StubServer.ok(data);
		});
		m.put("core.action.nearlist", r -> {
			// Nearby: the posts with a location within NEARBY_METRES of the asker (all located
			// posts when the asker sends no location).
			double lat = r.dbl("lat", Double.NaN), lng = r.dbl("lng", Double.NaN);
			boolean located = !Double.isNaN(lat) && !Double.isNaN(lng);
			return StubServer.ok(feed(s, r, r.str("uid"), a -> located ? metres(a, lat, lng) <= NEARBY_METRES
					: metres(a, 0, 0) != Double.MAX_VALUE, true));
		});
		m.put("core.action.friend", r -> {
			String uid = r.str("uid");
			return StubServer.ok(feed(s, r, uid, a -> str(a, "uid").equals(uid) || CoreApi.friends(s, uid, str(a, "uid")), false));
		});
		m.put("core.action.myzone", r -> {
			String uid = r.str("uid"), zone = r.str("zoneid");
			return StubServer.ok(feed(s, r, uid, a -> {
				for (JsonElement z : list(a, "zids")) {
					if (zone.isEmpty() ? !pairs(s, "zonefollows", "uid", uid, "zid", z.getAsString()).isEmpty()
							: zone.equals(z.getAsString())) {
						return true;
					}
				}
				return false;
			}, false));
		});
		m.put("core.action.user", r -> {
			String uid = r.str("uid");
			return StubServer.ok(feed(s, r, r.str("oid"), a -> str(a, "uid").equals(uid), false));
		});
		m.put("core.action.theme", r -> {
			JsonObject u = user(s, r.str("uid"));
			if (u == null) {
				return StubServer.fail("请先登录");
			}
			if (r.str("content").trim().isEmpty()) {
				return StubServer.fail("内容不能为空");
			}
			JsonArray pics = new JsonArray(), zids = new JsonArray();
			for (String p : r.str("pic").split(",")) {
				if (!p.trim().isEmpty()) {
					pics.add(p.trim());
				}
			}
			for (String z : r.str("zid").split(",")) {
				if (!z.trim().isEmpty()) {
					zids.add(Integer.parseInt(z.trim()));
				}
			}
			int uid = CoreApi.id(u);
			int cid = s.nextId("actions", "cid");
			s.add("actions", obj("cid", cid, "type", 1, "uid", uid, "id", u.has("store_id") ? CoreApi.num(u, "store_id") : uid,
					"content", r.str("content"), "piclist", pics, "zids", zids, "site", r.str("site"), "lat", r.str("lat"), "lng",
					r.str("lng"), "addr", r.str("addr"), "time", System.currentTimeMillis()));
			return StubServer.ok("发布成功", obj("cid", cid));
		});
		m.put("core.action.uploadpic", r -> upload(s, r, "action"));
		m.put("core.action.uploadimpic", r -> upload(s, r, "im"));
		m.put("core.action.delete", r -> {
			JsonObject a = s.find("actions", "cid", r.str("cid"));
			if (a == null) {
				return StubServer.fail("动态不存在");
			}
			if (!str(a, "uid").equals(String.valueOf(r.userId()))) {
				return StubServer.fail("只能删除自己的动态");
			}
			String cid = r.str("cid");
			s.remove("actions", o -> str(o, "cid").equals(cid));
			s.remove("likes", o -> str(o, "cid").equals(cid));
			s.remove("comments", o -> str(o, "cid").equals(cid));
			return StubServer.ok("删除成功", null);
		});

		m.put("core.comment.list", r -> {
			List<JsonObject> all = newest(pairs(s, "comments", "cid", r.str("actid"), "uid", null));
			int page = r.integer("curpage", 1), size = r.integer("pagesize", 20);
			JsonArray clist = new JsonArray();
			for (JsonElement e : Store.page(all, page, size)) {
				JsonObject c = comment(s, e.getAsJsonObject());
				JsonObject u = user(s, str(e.getAsJsonObject(), "uid"));
				c.addProperty("ctime", ctime(e.getAsJsonObject()));
				c.addProperty("ulogo", u == null ? "" : CoreApi.logo(s, u));
				clist.add(c);
			}
			return StubServer.ok(obj("total", all.size(), "nextpage", next(all, page, size), "clist", clist));
		});
		m.put("core.comment.add", r -> addComment(s, r, null));
		m.put("core.comment.reply", r -> {
			if (r.str("ruid").equals(r.str("uid"))) {
				return StubServer.fail("不能回复自己的评论");
			}
			return addComment(s, r, r.str("ruid"));
		});
		m.put("core.comment.delete", r -> {
			JsonObject c = s.find("comments", "id", r.str("cid"));
			if (c == null) {
				return StubServer.fail("评论不存在");
			}
			String me = String.valueOf(r.userId());
			if (!str(c, "uid").equals(me) && !str(s.find("actions", "cid", str(c, "cid")), "uid").equals(me)) {
				return StubServer.fail("不能删除别人的评论");
			}
			s.remove("comments", o -> str(o, "id").equals(r.str("cid")));
			return StubServer.ok("删除成功", null);
		});

		m.put("core.like.add", r -> {
			String actid = r.str("actid"), uid = r.str("uid");
			if (s.find("actions", "cid", actid) == null || user(s, uid) == null) {
				return StubServer.fail("参数无效");
			}
			if (!pairs(s, "likes", "cid", actid, "uid", uid).isEmpty()) {
				return StubServer.fail("已经喜欢过");
			}
			s.add("likes", obj("id", s.nextId("likes", "id"), "cid", Integer.parseInt(actid), "uid", Integer.parseInt(uid), "time",
					System.currentTimeMillis()));
			return StubServer.ok("喜欢成功", null);
		});
		m.put("core.like.delete", r -> {
			CoreApi.removePairs(s, "likes", "cid", r.str("actid"), "uid", r.str("uid"));
			return StubServer.ok("已取消", null);
		});
		m.put("core.like.list", r -> {
			List<JsonObject> all = newest(pairs(s, "likes", "cid", r.str("actid"), "uid", null));
			int page = r.integer("curpage", 1), size = r.integer("pagesize", 20);
			JsonArray ulist = new JsonArray();
			for (JsonElement e : Store.page(all, page, size)) {
				JsonObject u = user(s, str(e.getAsJsonObject(), "uid"));
				if (u != null) {
					ulist.add(obj("uid", str(u, "user_id"), "name", CoreApi.name(u), "logo", CoreApi.logo(s, u)));
				}
			}
			return StubServer.ok(obj("total", all.size(), "nextpage", next(all, page, size), "ulist", ulist));
		});
	}

	/**
	 * One page of the actions that pass the test, newest first (nearest first when byDistance and the
	 * request has lat/lng), each as the viewer sees it.
	 */
	private static JsonObject feed(Store s, Req r, String viewer, Predicate<JsonObject> test, boolean byDistance) {
		double lat = r.dbl("lat", Double.NaN), lng = r.dbl("lng", Double.NaN);
		List<JsonObject> all = newest(s.where("actions", test));
		if (byDistance && !Double.isNaN(lat) && !Double.isNaN(lng)) {
			all.sort((a, b) -> Double.compare(metres(a, lat, lng), metres(b, lat, lng)));
		}
		int page = r.integer("curpage", 1), size = r.integer("pagesize", 20);
		JsonArray actlist = new JsonArray();
		for (JsonElement e : Store.page(all, page, size)) {
			actlist.add(item(s, e.getAsJsonObject(), viewer, lat, lng));
		}
		return obj("nextpage", next(all, page, size), "actlist", actlist);
	}

	/** An action as the feeds answer it for a viewer: publisher, pictures, times, distance, likes and the newest comments. */
	static JsonObject item(Store s, JsonObject a, String viewer, double lat, double lng) {
		JsonObject u = user(s, str(a, "uid"));
		String cid = str(a, "cid");
		JsonArray piclist = new JsonArray(), likes = new JsonArray(), likelist = new JsonArray(), comlist = new JsonArray();
		for (JsonElement p : list(a, "piclist")) {
			piclist.add(s.url(p.getAsString()));
		}
		for (JsonObject l : newest(pairs(s, "likes", "cid", cid, "uid", null))) {
			JsonObject lu = user(s, str(l, "uid"));
			likes.add(obj("uid", str(l, "uid"), "id", str(l, "id"), "uname", CoreApi.name(lu)));
			likelist.add(CoreApi.name(lu));
		}
		List<JsonObject> comments = newest(pairs(s, "comments", "cid", cid, "uid", null));
		for (int i = 0; i < comments.size() && i < 3; i++) {
			comlist.add(comment(s, comments.get(i)));
		}
		double m = metres(a, lat, lng);
		JsonObject o = obj("cid", Integer.parseInt(cid), "type", CoreApi.num(a, "type"), "id", CoreApi.num(a, "id"), "uid",
				CoreApi.num(a, "uid"), "name", CoreApi.name(u), "logo", u == null ? "" : CoreApi.logo(s, u), "content",
				str(a, "content"), "piclist", piclist, "stime", stime(a), "ctime", ctime(a), "dist",
				m == Double.MAX_VALUE ? "" : Store.distanceText(m), "addr", str(a, "addr"), "lat", str(a, "lat"), "lng",
				str(a, "lng"), "bright", pairs(s, "likes", "cid", cid, "uid", viewer).isEmpty() ? "0" : "1", "likes", likes,
				"likelist", likelist, "comlist", comlist);
		for (String part : new String[] { "good", "activity" }) {
			if (a.has(part)) {
				JsonObject g = a.getAsJsonObject(part).deepCopy();
				g.addProperty("pic", s.url(str(g, "pic")));
				o.add(part, g);
			}
		}
		return o;
	}

	private static JsonObject addComment(Store s, Req r, String ruid) {
		if (s.find("actions", "cid", r.str("actid")) == null || user(s, r.str("uid")) == null) {
			return StubServer.fail("参数无效");
		}
		if (r.str("content").trim().isEmpty()) {
			return StubServer.fail("评论内容不能为空");
		}
		JsonObject c = obj("id", s.nextId("comments", "id"), "cid", Integer.parseInt(r.str("actid")), "uid",
				Integer.parseInt(r.str("uid")), "content", r.str("content"), "time", System.currentTimeMillis());
		if (ruid != null && user(s, ruid) != null) {
			c.addProperty("ruid", Integer.parseInt(ruid));
		}
		s.add("comments", c);
		return StubServer.ok("评论成功", null);
	}

	/** A comment as the feeds' comlist shows it; ruid and runame stay null unless it is a reply. */
	private static JsonObject comment(Store s, JsonObject c) {
		JsonObject u = user(s, str(c, "uid"));
		JsonObject ru = c.has("ruid") ? user(s, str(c, "ruid")) : null;
		return obj("id", str(c, "id"), "uid", str(c, "uid"), "uname", CoreApi.name(u), "ruid", ru == null ? null : str(c, "ruid"),
				"runame", ru == null ? null : CoreApi.name(ru), "content", str(c, "content"));
	}

	private static JsonObject upload(Store s, Req r, String kind) {
		byte[] pic = r.files.get("pic");
		if (pic == null || pic.length == 0) {
			return StubServer.envelope(0, "没有收到图片", obj("pic", ""));
		}
		return StubServer.ok(obj("pic", s.upload(kind, pic)));
	}

	/** Distance in metres from the action to lat/lng, or MAX_VALUE when either has no location. */
	private static double metres(JsonObject a, double lat, double lng) {
		try {
			double m = Store.metres(lat, lng, Double.parseDouble(str(a, "lat")), Double.parseDouble(str(a, "lng")));
			return Double.isNaN(m) ? Double.MAX_VALUE : m;
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

	private static int next(List<JsonObject> all, int page, int size) {
		return page < Store.totalPages(all.size(), size) ? page + 1 : 0;
	}

	private static JsonArray list(JsonObject o, String field) {
		return o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
	}

	/** The day label of the profile timelines: 今天, 昨天 or MM/dd. */
	private static String stime(JsonObject o) {
		long t = o.has("time") ? o.get("time").getAsLong() : System.currentTimeMillis();
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long midnight = day.getTimeInMillis();
		return t >= midnight ? "今天" : t >= midnight - 86400000L ? "昨天" : new SimpleDateFormat("MM/dd").format(new Date(t));
	}

	/** A display time: 刚刚, N分钟前, N小时前, else MM-dd HH:mm. */
	private static String ctime(JsonObject o) {
		long t = o.has("time") ? o.get("time").getAsLong() : System.currentTimeMillis();
		long minutes = (System.currentTimeMillis() - t) / 60000;
		return minutes < 1 ? "刚刚" : minutes < 60 ? minutes + "分钟前" : minutes < 24 * 60 ? minutes / 60 + "小时前"
				: new SimpleDateFormat("MM-dd HH:mm").format(new Date(t));
	}
}
