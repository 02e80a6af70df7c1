/*
 * Part of the stand-in backend: the account methods (SMS codes, register, login, passwords, the
 * profile with its avatar), the counters of the "mine" page and the old friend list screen. Codes
 * are kept in collection "codes" and printed as "[sms] <mobile> <code>" for whoever runs the server.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class AppUser {

	private static final Random RANDOM = new Random();

	static void register(Map<String, StubServer.Api> m, Store s) {
		// ckuser=1 (registering) refuses a known mobile, ckuser=0 (forgot password) an unknown one.
		m.put("app.user.sendcode", r -> {
			String mobile = r.str("mobile");
			if (!mobile.matches("\\d{11}")) {
				return StubServer.fail("请填写正确的手机号码");
			}
			boolean known = s.find("users", "mobile", mobile) != null;
			if ("1".equals(r.str("ckuser")) && known) {
				return StubServer.fail("该手机号已注册");
			}
			if ("0".equals(r.str("ckuser")) && !known) {
				return StubServer.fail("该手机号未注册");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			s.remove("codes", o -> mobile.equals(AppApi.str(o, "mobile")));
			JsonObject c = new JsonObject();
			c.addProperty("mobile", mobile);
			c.addProperty("code", code);
			s.add("codes", c);
			System.out.println("[sms] " + mobile + " " + code);
			return StubServer.ok(null);
		});

		m.put("app.user.register", r -> {
			String mobile = r.str("mobile");
			if (s.find("users", "mobile", mobile) != null) {
				return StubServer.fail("该手机号已注册");
			}
			if (!codeMatches(s, mobile, r.str("code"))) {
				return StubServer.fail("验证码错误");
			}
			if (r.str("password").isEmpty()) {
				return StubServer.fail("请输入密码");
			}
			s.remove("codes", o -> mobile.equals(AppApi.str(o, "mobile")));
			int id = s.nextId("users", "user_id");
			JsonObject u = new JsonObject();
			u.addProperty("user_id", String.valueOf(id));
			u.addProperty("mobile", mobile);
			u.addProperty("password", r.str("password"));
			u.addProperty("real_name", mobile);
			u.addProperty("portrait", "/img/user" + id + ".png");
			u.addProperty("gender", 0);
			u.addProperty("role", 1);
			u.addProperty("desc", "");
			u.addProperty("sso_token", "t" + id);
			u.addProperty("first_letter", "#");
			s.add("users", u);
			// every new user has the official account as a friend
			befriend(s, id, 1);
			befriend(s, 1, id);
			return StubServer.ok(user(s, u));
		});

		m.put("app.user.login", r -> {
			JsonObject u = s.find("users", "mobile", r.str("mobile"));
			if (u == null || !AppApi.str(u, "password").equals(r.str("password"))) {
				return StubServer.fail("用户名或密码错误");
			}
			return StubServer.ok(user(s, u));
		});

		// the code is only checked here: app.user.findpwd sends it again
		m.put("app.user.checkcode", r -> codeMatches(s, r.str("mobile"), r.str("code")) ? StubServer.ok(null)
				: StubServer.fail("验证码错误"));

		m.put("app.user.findpwd", r -> {
			String mobile = r.str("mobile");
			JsonObject u = s.find("users", "mobile", mobile);
			if (u == null) {
				return StubServer.fail("该手机号未注册");
			}
			if (!codeMatches(s, mobile, r.str("code"))) {
				return StubServer.fail("验证码错误");
			}
			if (r.str("password").isEmpty()) {
				return StubServer.fail("请输入新密码");
			}
			s.remove("codes", o -> mobile.equals(AppApi.str(o, "mobile")));
			u.addProperty("password", r.str("password"));
			return StubServer.ok(null);
		});

		m.put("app.user.editpwd", r -> {
			JsonObject u = s.find("users", "user_id", r.str("uid").isEmpty() ? r.userId() : r.str("uid"));
			if (u == null) {
				return StubServer.fail("未登录");
			}
			if (!AppApi.str(u, "password").equals(r.str("oldpwd"))) {
				return StubServer.fail("原密码错误");
			}
			if (r.str("password").length() < 6) {
				return StubServer.fail("密码格式不正确");
			}
			u.addProperty("password", r.str("password"));
			return StubServer.ok(null);
		});

		m.put("app.user.center", r -> {
			int uid = r.userId();
			int coupons = 0, cards = 0;
			for (JsonObject mine : s.where("mygoods", o -> AppApi.num(o, "user_id") == uid)) {
				if (AppApi.num(s.find("goods", "goods_id", AppApi.str(mine, "goods_id")), "type") == 1) {
					coupons++;
				} else {
					cards++;
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("comments_sum", s.where("reviews", o -> AppApi.num(o, "user_id") == uid).size());
			data.addProperty("goods_sum", coupons);
			data.addProperty("friends_sum", friendIds(s, uid).size());
			data.addProperty("collects_sum", s.where("collects", o -> AppApi.num(o, "user_id") == uid).size());
			data.addProperty("cards_sum", cards);
			data.addProperty("friends_dyn_sum", 0);
			data.addProperty("newrecord", 0);
			return StubServer.ok(data);
		});

		m.put("app.user.friends", r -> {
			List<JsonObject> friends = new ArrayList<JsonObject>();
			for (int fid : friendIds(s, r.integer("uid", r.userId()))) {
				JsonObject u = s.find("users", "user_id", fid);
				if (u != null) {
					JsonObject f = new JsonObject();
					f.addProperty("user_id", AppApi.str(u, "user_id"));
					f.addProperty("real_name", AppApi.str(u, "real_name"));
					f.addProperty("portrait", s.url(AppApi.str(u, "portrait")));
					f.addProperty("first_letter", u.has("first_letter") ? AppApi.str(u, "first_letter") : "#");
					f.addProperty("mobile", AppApi.str(u, "mobile"));
					f.addProperty("type", 1);
					friends.add(f);
				}
			}
			friends.sort(Comparator.comparing(f -> AppApi.str(f, "first_letter")));
			JsonArray list = new JsonArray();
			friends.forEach(list::add);
			JsonObject data = new JsonObject();
			data.add("list", list);
			data.addProperty("totalnum", friends.size());
			return StubServer.ok(data);
		});

		// the friend is named by mobile; both directions of the friendship go
		m.put("app.user.delfriends", r -> {
			int uid = r.userId();
			JsonObject f = s.find("users", "mobile", r.str("friends_name"));
			int fid = f == null ? -1 : AppApi.num(f, "user_id");
			int n = s.remove("friends", o -> AppApi.num(o, "uid") == uid && AppApi.num(o, "fid") == fid
					|| AppApi.num(o, "uid") == fid && AppApi.num(o, "fid") == uid);
			return n == 0 ? StubServer.fail("该好友不存在") : StubServer.ok(new JsonPrimitive(1));
		});
	}

	private static boolean codeMatches(Store s, String mobile, String code) {
		JsonObject c = s.find("codes", "mobile", mobile);
		return c != null && !code.isEmpty() && code.equals(AppApi.str(c, "code"));
	}

	private static void befriend(Store s, int uid, int fid) {
		JsonObject f = new JsonObject();
		f.addProperty("uid", uid);
		f.addProperty("fid", fid);
		s.add("friends", f);
	}

	private static List<Integer> friendIds(Store s, int uid) {
		List<Integer> ids = new ArrayList<Integer>();
		for (JsonObject f : s.where("friends", o -> AppApi.num(o, "uid") == uid)) {
			ids.add(AppApi.num(f, "fid"));
		}
		return ids;
	}

	/** A user as the app reads it: no password, an absolute portrait URL. */
	static JsonObject user(Store s, JsonObject u) {
		JsonObject o = u.deepCopy();
		o.remove("password");
		o.addProperty("portrait", s.url(AppApi.str(u, "portrait")));
		return o;
	}
}
