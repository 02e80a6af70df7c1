/*
 * Part of the stand-in backend: the store directory. Search and filters over the seeded stores,
 * store detail (which records the user's browse history), favourites, product pictures, reviews
 * (listed per store and per author; adding or deleting one recomputes the store's score), an
 * activity's stores and the browse history.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import stubserver.StubServer.Req;

public class AppStores {

	static void register(Map<String, StubServer.Api> m, Store s) {
		m.put("app.storesearch.storelist", r -> {
			List<JsonObject> found = s.where("stores", st -> matches(s, st, r));
			// sort 1 keeps the seeded order, 2 popularity (detail views), 3 nearest, 4 rating
			switch (r.str("sort")) {
			case "2":
				found.sort(Comparator.comparingInt(st -> -AppApi.num(st, "hits")));
				break;
			case "3":
				found.sort(Comparator.comparingDouble(st -> Double.isNaN(AppApi.metres(st, r)) ? 0 : AppApi.metres(st, r)));
				break;
			case "4":
				found.sort(Comparator.comparingDouble(st -> -st.get("score").getAsDouble()));
				break;
			}
			return StubServer.ok(AppApi.page("store_list", businesses(s, found, r), r));
		});

		m.put("app.user.mycollects", r -> {
			List<JsonObject> stores = new ArrayList<JsonObject>();
			for (JsonObject c : AppApi.newestFirst(s.where("collects", o -> AppApi.num(o, "user_id") == r.userId()))) {
				stores.add(s.find("stores", "store_id", AppApi.str(c, "store_id")));
			}
			return StubServer.ok(AppApi.page("store_list", businesses(s, stores, r), r));
		});

		m.put("app.store.detail", r -> {
			JsonObject st = s.find("stores", "store_id", r.str("store_id"));
			if (st == null) {
				return StubServer.fail("商户不存在或已经关闭");
			}
			int id = AppApi.num(st, "store_id");
			st.addProperty("hits", AppApi.num(st, "hits") + 1);
			viewed(s, r.userId(), 2, id);
			JsonArray focus = new JsonArray();
			for (JsonElement e : st.getAsJsonArray("focus")) {
				JsonObject f = new JsonObject();
				f.addProperty("img_id", id * 100 + focus.size() + 1);
				f.addProperty("title", AppApi.str(st, "store_name"));
				f.addProperty("pic_url", s.url(e.getAsString()));
				focus.add(f);
			}
			JsonArray goods = new JsonArray();
			for (JsonObject g : s.where("goods", o -> AppApi.num(o, "store_id") == id)) {
				JsonObject o = new JsonObject();
				o.add("goods_id", g.get("goods_id"));
				o.add("type", g.get("type"));
				o.addProperty("goods_name", AppGoods.name(g));
				goods.add(o);
			}
			JsonArray pics = productPics(s, st);
			JsonArray comments = new JsonArray();
			for (JsonObject c : AppApi.newestFirst(s.where("reviews", o -> AppApi.num(o, "store_id") == id))) {
				comments.add(review(s, c, st));
			}
			List<JsonObject> around = s.where("stores", o -> o != st && AppApi.str(o, "site").equals(AppApi.str(st, "site")));
			double lat = st.get("lat").getAsDouble(), lng = st.get("lng").getAsDouble();
			around.sort(Comparator.comparingDouble(
					o -> Store.metres(lat, lng, o.get("lat").getAsDouble(), o.get("lng").getAsDouble())));
			JsonObject data = new JsonObject();
			data.add("store_list", AppApi.business(s, st, r));
			data.add("focus_list", focus);
			data.addProperty("goods_totalnum", goods.size());
			data.add("goods_list", goods);
			data.addProperty("product_pic_totalnum", pics.size());
			data.add("product_pic_list", pics);
			data.addProperty("comment_totalnum", comments.size());
			data.add("comment_list", comments);
			JsonArray near = new JsonArray();
			businesses(s, around.subList(0, Math.min(4, around.size())), r).forEach(near::add);
			data.add("around_list", near);
			return StubServer.ok(data);
		});

		// act 1 adds the store to the user's favourites, -1 removes it
		m.put("app.store.collect", r -> {
			int uid = r.userId(), id = r.integer("store_id", 0);
			if (uid == 0) {
				return StubServer.fail("请先登录");
			}
			if (s.find("stores", "store_id", id) == null) {
				return StubServer.fail("商户不存在或已经关闭");
			}
			s.remove("collects", o -> AppApi.num(o, "user_id") == uid && AppApi.num(o, "store_id") == id);
			if (r.integer("act", 1) == 1) {
				JsonObject c = new JsonObject();
				c.addProperty("user_id", uid);
				c.addProperty("store_id", id);
				s.add("collects", c);
			}
			return StubServer.ok(new JsonPrimitive(1));
		});

		m.put("app.store.productpiclist", r -> {
			JsonObject st = s.find("stores", "store_id", r.str("store_id"));
			List<JsonObject> pics = new ArrayList<JsonObject>();
			if (st != null) {
				productPics(s, st).forEach(e -> pics.add(e.getAsJsonObject()));
			}
			return StubServer.ok(AppApi.page("product_pic_list", pics, r));
		});

		// a new review, and the store's score becomes the mean of its reviews
		m.put("app.comment.add", r -> {
			JsonObject st = s.find("stores", "store_id", r.str("store_id"));
			JsonObject u = s.find("users", "user_id", r.userId());
			if (u == null) {
				return StubServer.fail("请先登录");
			}
			if (st == null) {
				return StubServer.fail("商户不存在或已经关闭");
			}
			double score = r.dbl("score", 0);
			if (score < 1 || score > 5 || r.str("comment").trim().isEmpty()) {
				return StubServer.fail("请填写评论并评分");
			}
			JsonObject c = new JsonObject();
			c.addProperty("comment_id", s.nextId("reviews", "comment_id"));
			c.add("store_id", st.get("store_id"));
			c.addProperty("user_id", r.userId());
			c.addProperty("user_name", AppApi.str(u, "real_name"));
			c.addProperty("anonymous", "1".equals(r.str("anonymous")) ? 1 : 0);
			c.addProperty("score", score);
			c.addProperty("comment", r.str("comment").trim());
			c.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
			s.add("reviews", c);
			rescore(s, st);
			return StubServer.ok(new JsonPrimitive(1));
		});

		// a store's reviews, the latest first
		m.put("app.comment.list", r -> {
			JsonObject st = s.find("stores", "store_id", r.str("store_id"));
			List<JsonObject> out = new ArrayList<JsonObject>();
			if (st != null) {
				for (JsonObject c : AppApi.newestFirst(s.where("reviews", o -> AppApi.str(o, "store_id").equals(r.str("store_id"))))) {
					out.add(review(s, c, st));
				}
			}
			return StubServer.ok(AppApi.page("comment_list", out, r));
		});

		// the user's own reviews of any store, the latest first
		m.put("app.user.mycomments", r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject c : AppApi.newestFirst(s.where("reviews", o -> AppApi.num(o, "user_id") == r.userId()))) {
				out.add(review(s, c, s.find("stores", "store_id", AppApi.str(c, "store_id"))));
			}
			return StubServer.ok(AppApi.page("comment_list", out, r));
		});

		// only the author deletes a review (aa_id is its comment_id); the store is scored again
		m.put("app.comment.delete", r -> {
			JsonObject c = s.find("reviews", "comment_id", r.str("aa_id"));
			if (c == null || r.userId() == 0 || AppApi.num(c, "user_id") != r.userId()) {
				return StubServer.fail("点评不存在或已删除");
			}
			s.remove("reviews", o -> o == c);
			rescore(s, s.find("stores", "store_id", AppApi.str(c, "store_id")));
			return StubServer.ok("删除成功", new JsonPrimitive(1));
		});

		m.put("app.activity.storelist", r -> {
			JsonObject a = s.find("activities", "aac_id", r.str("aac_id"));
			List<JsonObject> stores = new ArrayList<JsonObject>();
			if (a != null) {
				for (JsonElement e : a.getAsJsonArray("stores")) {
					stores.add(s.find("stores", "store_id", e.getAsString()));
				}
			}
			return StubServer.ok(AppApi.page("store_list", businesses(s, stores, r), r));
		});

		// type 2: stores the user opened, type 1: goods; the latest first
		m.put("app.user.lastviews", r -> {
			int type = r.integer("type", 2);
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject v : AppApi.newestFirst(s.where("views", o -> AppApi.num(o, "user_id") == r.userId()
					&& AppApi.num(o, "type") == type))) {
				if (type == 2) {
					out.add(AppApi.business(s, s.find("stores", "store_id", AppApi.str(v, "id")), r));
				} else {
					out.add(AppGoods.goods(s, s.find("goods", "goods_id", AppApi.str(v, "id")), r));
				}
			}
			return StubServer.ok(AppApi.page(type == 2 ? "store_list" : "goods_list", out, r));
		});
	}

	/** The city, keyword (name or address), category, zone and distance filters of a store search. */
	private static boolean matches(Store s, JsonObject st, Req r) {
		String site = r.str("site"), keyword = r.str("keyword").trim(), cate = r.str("cate"), area = r.str("area");
		String storeCate = AppApi.str(st, "cate"), storeArea = AppApi.str(st, "area");
		int range = r.integer("distance_range", 0);
		return (site.isEmpty() || site.equals(AppApi.str(st, "site")))
				&& (keyword.isEmpty() || AppApi.str(st, "store_name").contains(keyword)
						|| AppApi.str(st, "address").contains(keyword))
				&& (cate.isEmpty() || cate.equals(storeCate) || cate.equals(parent(s.list("cates"), "cid", storeCate)))
				&& (area.isEmpty() || area.equals(storeArea)
						|| area.equals(parent(AppApi.site(s, site).getAsJsonArray("zone"), "zid", storeArea)))
				&& (range <= 0 || !(AppApi.metres(st, r) > range));
	}

	/** Records that a logged-in user opened a store (type 2) or goods (type 1), once, as the latest. */
	static void viewed(Store s, int uid, int type, int id) {
		if (uid == 0) {
			return;
		}
		s.remove("views", o -> AppApi.num(o, "user_id") == uid && AppApi.num(o, "type") == type
				&& AppApi.num(o, "id") == id);
		JsonObject v = new JsonObject();
		v.addProperty("user_id", uid);
		v.addProperty("type", type);
		v.addProperty("id", id);
		s.add("views", v);
	}

	static boolean collected(Store s, int uid, int storeId) {
		return uid != 0 && !s.where("collects",
				o -> AppApi.num(o, "user_id") == uid && AppApi.num(o, "store_id") == storeId).isEmpty();
	}

	/** The id of the tree entry (category or district) whose children hold id, or "". */
	private static String parent(JsonArray tree, String field, String id) {
		for (JsonElement e : tree) {
			for (JsonElement c : e.getAsJsonObject().getAsJsonArray("child")) {
				if (id.equals(AppApi.str(c.getAsJsonObject(), field))) {
					return AppApi.str(e.getAsJsonObject(), field);
				}
			}
		}
		return "";
	}

	private static List<JsonObject> businesses(Store s, List<JsonObject> stores, Req r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject st : stores) {
			out.add(AppApi.business(s, st, r));
		}
		return out;
	}

	private static JsonArray productPics(Store s, JsonObject st) {
		JsonArray pics = new JsonArray();
		for (JsonElement e : st.getAsJsonArray("pics")) {
			JsonObject p = new JsonObject();
			p.addProperty("img_id", AppApi.num(st, "store_id") * 100 + 50 + pics.size() + 1);
			p.addProperty("title", AppApi.str(e.getAsJsonObject(), "title"));
			p.addProperty("pic_url", s.url(AppApi.str(e.getAsJsonObject(), "pic_url")));
			pics.add(p);
		}
		return pics;
	}

	/** The store's score becomes the mean of its reviews (kept as it is while it has none). */
	private static void rescore(Store s, JsonObject st) {
		List<JsonObject> all = s.where("reviews", o -> AppApi.str(o, "store_id").equals(AppApi.str(st, "store_id")));
		double sum = 0;
		for (JsonObject o : all) {
			sum += o.get("score").getAsDouble();
		}
		if (!all.isEmpty()) {
			st.addProperty("score", Math.round(sum / all.size() * 10) / 10.0);
		}
	}

	/** A review as the app's BusinessDetail_Comment. */
	private static JsonObject review(Store s, JsonObject c, JsonObject st) {
		JsonObject o = c.deepCopy();
		JsonObject u = s.find("users", "user_id", AppApi.str(c, "user_id"));
		o.addProperty("store_id", AppApi.str(c, "store_id"));
		o.addProperty("store_name", AppApi.str(st, "store_name"));
		o.addProperty("uavatar", u == null ? "" : s.url(AppApi.str(u, "portrait")));
		o.addProperty("aa_id", AppApi.str(c, "comment_id"));
		return o;
	}
}
