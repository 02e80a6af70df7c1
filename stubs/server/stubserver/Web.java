/*
 * Part of the stand-in backend: the plain HTML pages the app opens in its web views, placeholder
 * images (one solid colour per name, the _s/_b size forms answered from the same image), uploads,
 * each user's QR card drawn with zxing, and the form the apply-as-a-business page posts.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class Web {

	public static class Page {
		public final byte[] body;
		public final String type;

		Page(byte[] body, String type) {
			this.body = body;
			this.type = type;
		}
	}

	private final Store store;

	Web(Store store) {
		this.store = store;
	}

	public Page get(String path, Map<String, List<String>> query) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/img/")) {
			return png(placeholder(name.replaceAll("_[sb](\\.\\w+)$", "$1")));
		}
		if (path.startsWith("/upload/")) {
			byte[] b = store.uploads.get(name.replaceAll("_[sb](\\.\\w+)$", "$1"));
			return b == null ? null : new Page(b, "image/jpeg");
		}
		if (path.startsWith("/qrcode/")) {
			return png(qr(store.url("/user/" + name.replace(".png", ""))));
		}
		synchronized (store) {
			switch (name) {
			case "download":
				return html("下载", "<p>在应用商店搜索本应用即可下载。</p>");
			case "regcond":
				return html("注册协议", "<p>注册即表示同意本平台的服务条款与隐私政策。</p>");
			case "friendscircle":
				return html("好友圈", posts(store.list("actions"), null));
			case "dynamic":
				return html("动态", posts(store.list("actions"), first(query, "friend_id")));
			case "applybusiness":
				return html("申请为商家", "<form method='post' enctype='multipart/form-data'><p>城市 " + esc(first(query, "site")) + "</p>"
						+ "<input name='key' type='hidden' value='" + esc(first(query, "key")) + "'/>"
						+ "<p>店名 <input name='store_name'/></p><p>营业执照 <input type='file' name='pic' accept='image/*'/></p>"
						+ "<button type='submit'>提交</button></form>");
			case "activity.detail":
				JsonObject a = store.find("activities", "aac_id", first(query, "aac_id"));
				return a == null ? html("活动", "<p>活动不存在</p>")
						: html(a.get("title").getAsString(), "<img src='" + store.url(a.get("pic").getAsString())
								+ "'/><p>" + esc(a.get("content").getAsString()) + "</p>");
			default:
				return null;
			}
		}
	}

	/** A form posted from a page: the application to become a business, with its licence photo. */
	public Page post(String path, StubServer.Req req) {
		if (!path.equals("/web/applybusiness")) {
			return null;
		}
		synchronized (store) {
			// the page's key is the user id, each character XORed by the app with 'W' (its five keys in one)
			char[] key = req.str("key").toCharArray();
			for (int i = 0; i < key.length; i++) {
				key[i] ^= 'W';
			}
			String uid = new String(key);
			if (store.find("users", "user_id", uid) == null || req.str("store_name").trim().isEmpty()) {
				return html("申请为商家", "<p>请填写店名后重新提交</p>");
			}
			JsonObject a = new JsonObject();
			a.addProperty("uid", uid);
			a.addProperty("site", req.str("site"));
			a.addProperty("store_name", req.str("store_name").trim());
			byte[] pic = req.files.get("pic");
			a.addProperty("pic", pic == null ? "" : store.upload("licence", pic));
			a.addProperty("time", System.currentTimeMillis());
			store.add("applications", a);
			return html("申请为商家", "<p>申请已提交，我们会尽快与您联系</p>");
		}
	}

	private String posts(Iterable<JsonElement> actions, String uid) {
		StringBuilder sb = new StringBuilder();
		for (JsonElement e : actions) {
			JsonObject o = e.getAsJsonObject();
			if (uid == null || uid.equals(o.get("uid").getAsString())) {
				sb.append("<p>").append(esc(o.has("content") ? o.get("content").getAsString() : "")).append("</p>");
			}
		}
		return sb.length() == 0 ? "<p>暂无动态</p>" : sb.toString();
	}

	private static String first(Map<String, List<String>> query, String key) {
		List<String> v = query.get(key);
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;");
	}

	private static Page html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
		return new Page(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	/** A 120x120 square of one colour, chosen from the name so that different images look different. */
	static BufferedImage placeholder(String name) {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 120; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		return img;
	}

	static BufferedImage qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
			}
		}
		return img;
	}

	private static Page png(BufferedImage img) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Page(out.toByteArray(), "image/png");
	}
}
