package com.mall.szhfree;

import static com.mall.szhfree.AppTestSupport.waitUntil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The other user: a websocket client logged in to the relay, keeping the frames it receives. */
class ImClient implements WebSocket.Listener {
	final LinkedBlockingQueue<JsonObject> frames = new LinkedBlockingQueue<JsonObject>();
	final StringBuilder part = new StringBuilder();
	final WebSocket ws;

	ImClient(String uid) {
		ws = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(Constants.IM_CHAT_SERVER_URL), this).join();
		send("{\"t\":\"1\",\"u\":\"" + uid + "\"}");
	}

	void send(String json) {
		ws.sendText(json, true).join();
	}

	@Override
	public CompletionStage<?> onText(WebSocket w, CharSequence data, boolean last) {
		part.append(data);
		if (last) {
			frames.add(JsonParser.parseString(part.toString()).getAsJsonObject());
			part.setLength(0);
		}
		w.request(1);
		return null;
	}

	/** The next frame it receives, letting the app work meanwhile. */
	JsonObject next() {
		JsonObject[] got = new JsonObject[1];
		waitUntil("a frame for the other user", () -> (got[0] = frames.poll()) != null);
		return got[0];
	}
}
