/*
 * Part of the stand-in backend: the chat relay on the websocket at /im. A client logs in with
 * {"t":"1","u":uid}; its text (21) and image (22) frames reach the receiver's open connection as
 * 41 and 42, a business's group message (23) reaches each fan the same way, and a friend request
 * reaches its target as 51. A receiver who isn't connected gets the chat messages later through
 * core.message.* (collection "messages"). Nothing is echoed or acknowledged.
 */
package stubserver;

import static stubserver.CoreApi.obj;
import static stubserver.CoreApi.str;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ImRelay {

	private final Store store;
	/** The open connection of each logged-in user. */
	private final Map<String, Channel> online = new ConcurrentHashMap<String, Channel>();

	ImRelay(Store s) {
		store = s;
	}

	ChannelHandler handler() {
		return new Connection();
	}

	/** Writes a frame to the user's open connection; false when the user isn't connected. */
	boolean push(String uid, JsonObject frame) {
		Channel ch = online.get(uid);
		if (ch == null || !ch.isActive()) {
			return false;
		}
		ch.writeAndFlush(new TextWebSocketFrame(frame.toString()));
		return true;
	}

	/** Tells the target of a pending friend request (uid → fid) about it as 51, once, if the target is connected. */
	void friendRequest(JsonObject request) {
		if (request.has("told")) {
			return;
		}
		String from = str(request, "uid"), to = str(request, "fid");
		JsonObject frame = obj("p", "2", "t", "51", "s", from, "r", to, "sname", CoreApi.name(CoreApi.user(store, from)), "c",
				"添加您为好友");
		if (push(to, frame)) {
			request.addProperty("told", true);
		}
	}

	/** A chat message, type "0" text or "1" image: live as 41/42, else kept for core.message.*. */
	void deliver(String from, String to, String type, String content) {
		long now = System.currentTimeMillis();
		JsonObject frame = obj("p", "2", "t", type.equals("1") ? "42" : "41", "s", from, "r", to, "c", content, "time", now);
		if (!push(to, frame)) {
			store.add("messages", obj("from", Integer.parseInt(from), "to", Integer.parseInt(to), "type", type, "content", content,
					"time", now));
		}
	}

	/** A business's group message: the text and each picture to each listed fan, or every fan for "-1"; once a day. */
	private void group(String from, JsonObject msg) {
		if (CoreApi.sentToday(store, from)) {
			return;
		}
		store.add("groupsends", obj("sid", Integer.parseInt(from), "day", CoreApi.today()));
		String r = str(msg, "r");
		for (String to : r.equals("-1") ? fans(from) : r.split("\\|")) {
			if (CoreApi.user(store, to.trim()) == null) {
				continue;
			}
			if (!str(msg, "c").isEmpty()) {
				deliver(from, to.trim(), "0", str(msg, "c"));
			}
			for (String pic : str(msg, "url").split("\\|")) {
				if (!pic.isEmpty()) {
					deliver(from, to.trim(), "1", store.url(pic));
				}
			}
		}
	}

	private String[] fans(String sid) {
		return CoreApi.pairs(store, "follows", "sid", sid, "uid", null).stream().map(f -> str(f, "uid")).toArray(String[]::new);
	}

	/** One websocket connection: who it is logged in as, and the frames it sends. */
	private class Connection extends SimpleChannelInboundHandler<TextWebSocketFrame> {
		private String uid;

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, TextWebSocketFrame frame) {
			JsonObject msg;
			try {
				msg = JsonParser.parseString(frame.text()).getAsJsonObject();
			} catch (Exception ex) {
				return;
			}
			String t = str(msg, "t");
			if (t.equals("1")) {
				uid = str(msg, "u").isEmpty() ? str(msg, "s") : str(msg, "u");
				if (uid.isEmpty()) {
					uid = null;
				} else {
					online.put(uid, ctx.channel());
				}
				return;
			}
			if (t.equals("2")) {
				logout(ctx.channel());
				return;
			}
			if (uid == null) {
				ctx.writeAndFlush(new TextWebSocketFrame("未登录"));
				return;
			}
			String to = str(msg, "r");
			synchronized (store) {
				if ((t.equals("21") || t.equals("22")) && CoreApi.user(store, to) != null && !to.equals(uid)) {
					deliver(uid, to, t.equals("22") ? "1" : "0", t.equals("22") ? store.url(str(msg, "c")) : str(msg, "c"));
				} else if (t.equals("23")) {
					group(uid, msg);
				} else if (t.equals("31")) {
					for (JsonObject q : CoreApi.pairs(store, "requests", "uid", uid, "fid", to)) {
						friendRequest(q);
					}
				}
			}
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			logout(ctx.channel());
			super.channelInactive(ctx);
		}

		private void logout(Channel ch) {
			if (uid != null) {
				online.remove(uid, ch);
				uid = null;
			}
		}
	}
}
