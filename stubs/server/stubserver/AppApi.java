/*
 * Part of the stand-in backend: the app.* methods. This file registers them all and answers the
 * city, home page and miscellaneous ones (sites, site data, home banners, version, feedback,
 * broadcasts); AppUser, AppStores and AppGoods answer the rest. It also holds the helpers they share
 * (a store as the app's Business, paging, location).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import stubserver.StubServer.Req;

public class AppApi {

	static void register(Map<String, StubServer.Api> m, Store s) {
		AppUser.register(m, s);
		AppStores.register(m, s);
		AppGoods.register(m, s);
		s.uploads.put("szhfree.apk", "placeholder apk".getBytes(StandardCharsets.UTF_8));

		m.put("app.index.sitelist", r -> {
			JsonArray sites = new JsonArray();
			for (JsonElement e : s.list("sites")) {
				JsonObject site = e.getAsJsonObject().deepCopy();
				site.remove("zone");
				sites.add(site);
			}
			JsonObject data = new JsonObject();
			data.add("site", sites);
			return StubServer.ok(data);
		});

		m.put("app.index.sitedata", r -> {
			String code = r.str("sname").isEmpty() ? r.str("site") : r.str("sname");
			JsonObject data = new JsonObject();
			data.add("cate", s.list("cates"));
			data.add("zone", site(s, code).get("zone"));
			data.add("dis", s.object("distances"));
			return StubServer.ok(data);
		});

		m.put("app.indexApi.index", r -> {
			String code = site(s, r.str("site")).get("sname").getAsString();
			JsonArray focus = new JsonArray();
			for (JsonObject f : s.where("focus", o -> code.equals(str(o, "site")))) {
				JsonObject o = f.deepCopy();
				o.addProperty("title", str(f, "name"));
				o.addProperty("pic_url", s.url(str(f, "pic_url")));
				o.addProperty("aac_id", "activity".equals(str(f, "type")) ? num(f, "extid") : 0);
				o.add("extends_info", extendsInfo(s, f));
				focus.add(o);
			}
			JsonArray quan = new JsonArray();
			for (JsonObject q : s.where("quan", o -> code.equals(str(o, "site")))) {
				JsonObject o = q.deepCopy();
				o.addProperty("fidpic_url", s.url(str(q, "fidpic_url")));
				o.add("extends_info", extendsInfo(s, q));
				quan.add(o);
			}
			JsonArray goods = new JsonArray();
			for (JsonElement e : s.list("goods")) {
				JsonObject st = s.find("stores", "store_id", str(e.getAsJsonObject(), "store_id"));
				if (st != null && code.equals(str(st, "site"))) {
					goods.add(AppGoods.goods(s, e.getAsJsonObject(), r));
				}
			}
			JsonObject data = new JsonObject();
			data.add("focus", focus);
			data.add("quan", quan);
			data.add("goods_list", goods);
			return StubServer.ok(data);
		});

		m.put("app.index.ver", r -> {
			JsonObject v = s.object("version").deepCopy();
			v.addProperty("url", s.url(str(v, "url")));
			return StubServer.ok(v);
		});

		m.put("app.index.feedback", r -> {
			if (r.str("content").trim().isEmpty()) {
				return StubServer.fail("反馈内容不能为空");
			}
			JsonObject f = new JsonObject();
			f.addProperty("user_id", r.userId());
			f.addProperty("content", r.str("content"));
			f.addProperty("contact", r.str("contact"));
			f.addProperty("model", r.str("model"));
			f.addProperty("time", System.currentTimeMillis() / 1000);
			s.add("feedback", f);
			return StubServer.ok("提交成功", new JsonPrimitive(1));
		});

		// Each broadcast of the city is delivered once to each device.
		m.put("app.index.broadcast", r -> {
			String imei = r.str("imei");
			String code = site(s, r.str("site")).get("sname").getAsString();
			JsonArray out = new JsonArray();
			for (JsonObject b : s.where("broadcasts", o -> code.equals(str(o, "site")))) {
				if (s.where("delivered", d -> imei.equals(str(d, "imei")) && str(b, "id").equals(str(d, "id"))).isEmpty()) {
					JsonObject d = new JsonObject();
					d.addProperty("imei", imei);
					d.add("id", b.get("id"));
					s.add("delivered", d);
					JsonObject o = b.deepCopy();
					o.remove("site");
					o.addProperty("icon_url", s.url(str(b, "icon_url")));
					out.add(o);
				}
			}
			return StubServer.ok(out);
		});
	}

	/** What a banner or hot area points at: the name and picture the goods screen starts with. */
	private static JsonObject extendsInfo(Store s, JsonObject f) {
		JsonObject x = new JsonObject();
		x.addProperty("id", str(f, "extid"));
		x.addProperty("share_name", str(f, "name"));
		x.addProperty("share_logo", s.url(str(f, f.has("pic_url") ? "pic_url" : "fidpic_url")));
		JsonObject g = s.find("goods", "goods_id", str(f, "extid"));
		if (("coupons".equals(str(f, "type")) || "mcard".equals(str(f, "type"))) && g != null) {
			JsonObject st = s.find("stores", "store_id", str(g, "store_id"));
			x.addProperty("store_id", str(g, "store_id"));
			x.addProperty("share_name", str(st, "store_name"));
			x.addProperty("share_logo", s.url(str(g, "pic_url")));
		} else if ("store".equals(str(f, "type"))) {
			x.addProperty("store_id", str(f, "extid"));
		}
		return x;
	}

	/** The city of a code ("sz", "ts"), the first city when the code is empty or unknown. */
	static JsonObject site(Store s, String code) {
		JsonObject site = s.find("sites", "sname", code);
		return site != null ? site : s.list("sites").get(0).getAsJsonObject();
	}

	/** A seeded store as the app's Business, with its distance from the lat/lng sent. */
	static JsonObject business(Store s, JsonObject st, Req r) {
		JsonObject b = new JsonObject();
		for (String f : new String[] { "store_id", "store_name", "open_time", "capita", "score", "supply_card", "tel",
				"lng", "lat", "address", "description", "state", "enter_type" }) {
			b.add(f, st.get(f));
		}
		b.add("store_score", st.get("score"));
		b.addProperty("pic_url", s.url(str(st, "pic_url")));
		b.addProperty("is_collected", AppStores.collected(s, r.userId(), num(st, "store_id")) ? 1 : 0);
		double m = metres(st, r);
		b.addProperty("distance", Double.isNaN(m) ? "" : Store.distanceText(m));
		return b;
	}

	/** Metres from the location sent to the store, NaN when no location was sent. */
	static double metres(JsonObject st, Req r) {
		double lat = r.dbl("lat", Double.NaN), lng = r.dbl("lng", Double.NaN);
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			return Double.NaN;
		}
		return Store.metres(lat, lng, st.get("lat").getAsDouble(), st.get("lng").getAsDouble());
	}

	/** The page the caller asks for (curpage, pagesize) as {totalnum, totalpage, curpage, <key>:[...]}. */
	static JsonObject page(String key, List<JsonObject> all, Req r) {
		int size = r.integer("pagesize", 10), page = r.integer("curpage", 1);
		JsonObject data = new JsonObject();
		data.addProperty("totalnum", all.size());
		data.addProperty("totalpage", Store.totalPages(all.size(), size));
		data.addProperty("curpage", page);
		data.add(key, Store.page(all, page, size));
		return data;
	}

	static List<JsonObject> newestFirst(List<JsonObject> list) {
		List<JsonObject> out = new ArrayList<JsonObject>(list);
		Collections.reverse(out);
		return out;
	}

	static String str(JsonObject o, String field) {
		return o == null || !o.has(field) || o.get(field).isJsonNull() ? "" : o.get(field).getAsString();
	}

	static int num(JsonObject o, String field) {
		try {
			return Integer.parseInt(str(o, field).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
