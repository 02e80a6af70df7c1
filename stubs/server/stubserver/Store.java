/*
 * Part of the stand-in backend: the in-memory store, a set of named collections of JSON records
 * seeded at start from seed.json (mall data) and social.json (the friends circle), changed by the
 * methods and read back by the ones that list.
 */
package stubserver;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Store {

	private final JsonObject db = new JsonObject();
	/** Uploaded files by name, served under /upload/. */
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** The address the app reaches this server by, e.g. http://127.0.0.1:8090. */
	public String base = "http://127.0.0.1:8090";

	static Store seeded() {
		Store s = new Store();
		s.load("seed.json");
		s.load("social.json");
		return s;
	}

	private void load(String name) {
		try (Reader r = new InputStreamReader(Store.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
				db.add(e.getKey(), e.getValue());
			}
		} catch (Exception e) {
			throw new IllegalStateException("can't read " + name, e);
		}
	}

	/** A collection of records, made empty when first asked for. */
	public JsonArray list(String name) {
		if (!db.has(name)) {
			db.add(name, new JsonArray());
		}
		return db.getAsJsonArray(name);
	}

	/** A seeded object that is not a collection, e.g. the version. */
	public JsonObject object(String name) {
		return db.getAsJsonObject(name);
	}

	public List<JsonObject> where(String name, Predicate<JsonObject> test) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : list(name)) {
			if (test.test(e.getAsJsonObject())) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	/** The first record whose field equals value (compared as text), or null. */
	public JsonObject find(String name, String field, Object value) {
		String v = String.valueOf(value);
		for (JsonElement e : list(name)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && !o.get(field).isJsonNull() && v.equals(o.get(field).getAsString())) {
				return o;
			}
		}
		return null;
	}

	public JsonObject add(String name, JsonObject record) {
		list(name).add(record);
		return record;
	}

	public int remove(String name, Predicate<JsonObject> test) {
		JsonArray a = list(name);
		int n = 0;
		for (int i = a.size() - 1; i >= 0; i--) {
			if (test.test(a.get(i).getAsJsonObject())) {
				a.remove(i);
				n++;
			}
		}
		return n;
	}

	/** One more than the largest numeric value of field in the collection. */
	public int nextId(String name, String field) {
		int max = 0;
		for (JsonElement e : list(name)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field)) {
				max = Math.max(max, o.get(field).getAsInt());
			}
		}
		return max + 1;
	}

	/** The 1-based page of the given size (a size under 1 is taken as 10). */
	public static JsonArray page(List<JsonObject> all, int page, int size) {
		if (size < 1) {
			size = 10;
		}
		JsonArray out = new JsonArray();
		for (int i = Math.max(0, (page - 1) * size); i < all.size() && i < page * size; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	public static int totalPages(int count, int size) {
		return size < 1 ? 1 : (count + size - 1) / size;
	}

	/** An absolute URL for a path of this server ("/img/store1.png" and the like). */
	public String url(String path) {
		return path == null || path.startsWith("http") ? path : base + path;
	}

	/** Keeps an upload and returns its absolute URL. */
	public String upload(String kind, byte[] bytes) {
		String name = kind + (uploads.size() + 1) + ".jpg";
		uploads.put(name, bytes);
		return url("/upload/" + name);
	}

	/** Great-circle distance in metres. */
	public static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	/** The display form the app shows: "350m" or "1.2km". */
	public static String distanceText(double m) {
		return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
	}
}
