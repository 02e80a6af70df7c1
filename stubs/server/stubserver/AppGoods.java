/*
 * Part of the stand-in backend: coupons (type 1) and membership cards (type 2). Detail (which
 * records the browse history), claiming and removing (collection "mygoods": user_id, goods_id,
 * code, use_num, history), the user's coupons and cards, and one held goods with its usage lines.
 */
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Req;

public class AppGoods {

	private static final Random RANDOM = new Random();

	static void register(Map<String, StubServer.Api> m, Store s) {
		m.put("app.goods.detail", r -> {
			JsonObject g = s.find("goods", "goods_id", r.str("goods_id"));
			if (g == null) {
				return StubServer.fail("该优惠不存在或已经下架");
			}
			AppStores.viewed(s, r.userId(), 1, AppApi.num(g, "goods_id"));
			JsonObject data = new JsonObject();
			data.add("goodsinfo", goods(s, g, r));
			data.add("storeinfo", AppApi.business(s, s.find("stores", "store_id", AppApi.str(g, "store_id")), r));
			return StubServer.ok(data);
		});

		// type=1 claims the goods and answers the new button state; without type it leaves the user's list
		m.put("app.goods.record", r -> {
			int uid = r.userId();
			JsonObject g = s.find("goods", "goods_id", r.str("goods_id"));
			if (uid == 0) {
				return StubServer.fail("请先登录");
			}
			if (g == null) {
				return StubServer.fail("该优惠不存在或已经下架");
			}
			int id = AppApi.num(g, "goods_id");
			JsonObject data = new JsonObject();
			if (!"1".equals(r.str("type"))) {
				if (s.remove("mygoods", o -> AppApi.num(o, "user_id") == uid && AppApi.num(o, "goods_id") == id) == 0) {
					return StubServer.fail("删除失败");
				}
				data.addProperty("message", "删除成功");
				return StubServer.ok("删除成功", data);
			}
			int button = button(s, g, uid);
			if (button == 2 || button == 5) {
				return StubServer.fail(button == 2 ? "即将开始" : "您已获取过");
			}
			if (button == 1 || button == 4) {
				s.remove("mygoods", o -> AppApi.num(o, "user_id") == uid && AppApi.num(o, "goods_id") == id);
				JsonObject mine = new JsonObject();
				mine.addProperty("user_id", uid);
				mine.addProperty("goods_id", id);
				mine.addProperty("code", String.format("%08d", RANDOM.nextInt(100000000)));
				mine.addProperty("use_num", "0");
				mine.addProperty("time", System.currentTimeMillis() / 1000);
				mine.add("history", new JsonArray());
				s.add("mygoods", mine);
				if (button == 1) {
					g.addProperty("sales", AppApi.num(g, "sales") + 1);
				}
				button = 5;
			}
			data.addProperty("button", button);
			data.addProperty("message", button == 5 ? "获取成功" : "已结束");
			return StubServer.ok(data.get("message").getAsString(), data);
		});

		// expired=1: used up or past its end date; expired=0: still usable
		m.put("app.user.mycoupons", r -> {
			boolean expired = "1".equals(r.str("expired"));
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject mine : mine(s, r.userId(), 1)) {
				JsonObject g = s.find("goods", "goods_id", AppApi.str(mine, "goods_id"));
				if (expired == (ended(g) || !usable(g, mine))) {
					out.add(goods(s, g, r));
				}
			}
			return StubServer.ok(AppApi.page("goods_list", out, r));
		});

		m.put("app.user.mycard", r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject mine : mine(s, r.userId(), 2)) {
				out.add(goods(s, s.find("goods", "goods_id", AppApi.str(mine, "goods_id")), r));
			}
			return StubServer.ok(AppApi.page("goods_list", out, r));
		});

		// every field a string, as the app's entity declares them
		m.put("app.indexApi.my_goods_info", r -> {
			JsonObject g = s.find("goods", "goods_id", r.str("goods_id"));
			if (g == null) {
				return StubServer.fail("该优惠不存在或已经下架");
			}
			JsonObject st = s.find("stores", "store_id", AppApi.str(g, "store_id"));
			JsonObject data = new JsonObject();
			for (String f : new String[] { "goods_id", "store_id", "type", "description", "sales", "is_multi" }) {
				data.addProperty(f, AppApi.str(g, f));
			}
			data.addProperty("cate_id", AppApi.str(st, "cate"));
			data.addProperty("goods_name", name(g));
			data.addProperty("cate_ico", s.url("/img/cate" + AppApi.str(st, "cate") + ".png"));
			JsonObject store = new JsonObject();
			store.addProperty("store_id", AppApi.str(st, "store_id"));
			store.addProperty("store_name", AppApi.str(st, "store_name"));
			store.addProperty("address", AppApi.str(st, "address"));
			store.addProperty("code_x", AppApi.str(st, "lng"));
			store.addProperty("code_y", AppApi.str(st, "lat"));
			store.addProperty("region_id", AppApi.str(st, "area"));
			store.addProperty("cate_id", AppApi.str(st, "cate"));
			store.addProperty("share_logo", s.url(AppApi.str(st, "pic_url")));
			data.add("store", store);
			JsonObject mine = held(s, r.integer("user_id", r.userId()), AppApi.num(g, "goods_id"));
			JsonArray lines = mine == null ? new JsonArray() : mine.getAsJsonArray("history");
			JsonObject history = new JsonObject();
			history.addProperty("totalRows", String.valueOf(lines.size()));
			history.add("list", lines);
			data.add("history", history);
			return StubServer.ok(data);
		});
	}

	/** A seeded goods as the app's Goods, with the user's claim (code, use_num) and button state. */
	static JsonObject goods(Store s, JsonObject g, Req r) {
		JsonObject st = s.find("stores", "store_id", AppApi.str(g, "store_id"));
		JsonObject o = g.deepCopy();
		o.addProperty("store_name", AppApi.str(st, "store_name"));
		o.addProperty("pic_url", s.url(AppApi.str(g, "pic_url")));
		o.addProperty("show_url", s.url(AppApi.str(g, "pic_url")));
		o.addProperty("cate_ico", s.url("/img/cate" + AppApi.str(st, "cate") + ".png"));
		o.addProperty("is_pic", AppApi.num(g, "is_pic"));
		double m = AppApi.metres(st, r);
		o.addProperty("distance", Double.isNaN(m) ? "" : Store.distanceText(m));
		JsonObject mine = held(s, r.userId(), AppApi.num(g, "goods_id"));
		o.addProperty("code", mine == null ? "" : AppApi.str(mine, "code"));
		o.addProperty("use_num", mine == null ? "0" : AppApi.str(mine, "use_num"));
		o.addProperty("button", button(s, g, r.userId()));
		return o;
	}

	/** The display name: the segments joined. */
	static String name(JsonObject g) {
		StringBuilder sb = new StringBuilder();
		for (JsonElement e : g.getAsJsonArray("goods_name")) {
			sb.append(e.getAsString());
		}
		return sb.toString();
	}

	/** 1 claimable, 2 not started, 3 ended or sold out, 4 held but used up (claim again), 5 held. */
	static int button(Store s, JsonObject g, int uid) {
		JsonObject mine = held(s, uid, AppApi.num(g, "goods_id"));
		if (LocalDate.now().toString().compareTo(AppApi.str(g, "expire_start")) < 0) {
			return 2;
		}
		if (ended(g)) {
			return 3;
		}
		if (mine != null) {
			return usable(g, mine) ? 5 : 4;
		}
		return AppApi.num(g, "type") == 1 && AppApi.num(g, "sales") >= AppApi.num(g, "stock") ? 3 : 1;
	}

	private static boolean ended(JsonObject g) {
		return LocalDate.now().toString().compareTo(AppApi.str(g, "expire_end")) > 0;
	}

	/** A multi-use goods stays usable; a single-use one until it is used once. */
	private static boolean usable(JsonObject g, JsonObject mine) {
		return "1".equals(AppApi.str(g, "is_multi")) || AppApi.num(mine, "use_num") == 0;
	}

	private static JsonObject held(Store s, int uid, int goodsId) {
		List<JsonObject> l = s.where("mygoods",
				o -> uid != 0 && AppApi.num(o, "user_id") == uid && AppApi.num(o, "goods_id") == goodsId);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The user's claims of one type, the latest first. */
	private static List<JsonObject> mine(Store s, int uid, int type) {
		return AppApi.newestFirst(s.where("mygoods", o -> uid != 0 && AppApi.num(o, "user_id") == uid
				&& AppApi.num(s.find("goods", "goods_id", AppApi.str(o, "goods_id")), "type") == type));
	}
}
