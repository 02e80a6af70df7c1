/*
 * Stand-in for the app's backend, which can't be had here: one small HTTP and websocket server on
 * 127.0.0.1 that answers every method the app posts from an in-memory store seeded from seed.json,
 * serves the web pages, images and uploads the app opens, and relays the chat.
 * Start it alone with the README's command; tests start it in-process with start(0).
 */
package stubserver;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class StubServer {

	/** One backend method: answers a request with the envelope {result, message, data}. */
	public interface Api {
		JsonObject call(Req req) throws Exception;
	}

	/** A posted request: its form fields and uploaded files. */
	public static class Req {
		public final String method;
		public final Map<String, String> params;
		public final Map<String, byte[]> files;

		public Req(String method, Map<String, String> params, Map<String, byte[]> files) {
			this.method = method;
			this.params = params;
			this.files = files;
		}

		public String str(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int integer(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}

		public double dbl(String name, double def) {
			try {
				return Double.parseDouble(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}

		/** The logged-in user's id, 0 when logged out. */
		public int userId() {
			return integer("user_id", 0);
		}
	}

	public static JsonObject ok(JsonElement data) {
		return envelope(1, "", data);
	}

	public static JsonObject ok(String message, JsonElement data) {
		return envelope(1, message, data);
	}

	public static JsonObject fail(String message) {
		return envelope(0, message, null);
	}

	public static JsonObject envelope(int result, String message, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		o.addProperty("message", message);
		if (data != null) {
			o.add("data", data);
		}
		return o;
	}

	/** The single server of this process. */
	private static StubServer running;

	public final Store store;
	public final Map<String, Api> methods = new HashMap<String, Api>();
	public final Web web;
	public final ImRelay im;
	private Channel channel;
	private EventLoopGroup group;

	StubServer() {
		store = Store.seeded();
		web = new Web(store);
		im = new ImRelay(store);
		AppApi.register(methods, store);
		CoreApi.register(methods, store, im);
	}

	/** Starts the server on 127.0.0.1 (port 0 takes a free one) once per process; returns its port. */
	public static synchronized int start(int port) throws InterruptedException {
		if (running == null) {
			StubServer s = new StubServer();
			s.bind(port);
			s.store.base = "http://127.0.0.1:" + s.port();
			running = s;
		}
		return running.port();
	}

	public static synchronized StubServer get() {
		return running;
	}

	public int port() {
		return ((InetSocketAddress) channel.localAddress()).getPort();
	}

	private void bind(int port) throws InterruptedException {
		group = new NioEventLoopGroup(2);
		ServerBootstrap b = new ServerBootstrap();
		b.group(group).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {
			@Override
			protected void initChannel(SocketChannel ch) {
				ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(20 * 1024 * 1024),
						new WebSocketServerProtocolHandler("/im", null, true), im.handler(), new HttpHandler());
			}
		});
		channel = b.bind("127.0.0.1", port).sync().channel();
	}

	/** Answers a posted method; an unknown one is refused in the envelope, as the app expects. */
	public JsonObject answer(Req req) {
		Api api = methods.get(req.method);
		if (api == null) {
			return fail("未知的方法 " + req.method);
		}
		try {
			synchronized (store) {
				return api.call(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return fail("服务器忙");
		}
	}

	private class HttpHandler extends SimpleChannelInboundHandler<FullHttpRequest> {
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) throws Exception {
			QueryStringDecoder uri = new QueryStringDecoder(request.uri());
			String path = uri.path();
			FullHttpResponse response;
			Web.Page page = request.method() == HttpMethod.GET ? web.get(path, uri.parameters())
					: path.startsWith("/web/") ? web.post(path, parse(request, uri, path)) : null;
			if (page != null) {
				response = response(page.body, page.type);
			} else if (path.startsWith("/api/")) {
				Req req = parse(request, uri, path.substring("/api/".length()));
				byte[] body = answer(req).toString().getBytes(StandardCharsets.UTF_8);
				response = response(body, "application/json; charset=utf-8");
			} else {
				response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND,
						Unpooled.EMPTY_BUFFER);
			}
			response.headers().set(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
			// the connection is closed after each answer: say so, or a client reuses it for its next request
			response.headers().set(HttpHeaderNames.CONNECTION, "close");
			ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			cause.printStackTrace();
			ctx.close();
		}
	}

	private static FullHttpResponse response(byte[] body, String type) {
		FullHttpResponse r = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
				Unpooled.wrappedBuffer(body));
		r.headers().set(HttpHeaderNames.CONTENT_TYPE, type);
		return r;
	}

	/** Form fields from the query and the url-encoded or multipart body; the method from the form, else the path. */
	static Req parse(FullHttpRequest request, QueryStringDecoder uri, String pathMethod) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		for (Map.Entry<String, List<String>> e : uri.parameters().entrySet()) {
			params.put(e.getKey(), e.getValue().get(0));
		}
		if (request.method() == HttpMethod.POST) {
			HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), request,
					StandardCharsets.UTF_8);
			try {
				for (InterfaceHttpData d : decoder.getBodyHttpDatas()) {
					if (d instanceof FileUpload) {
						files.put(d.getName(), ((FileUpload) d).get());
					} else if (d instanceof Attribute) {
						params.put(d.getName(), ((Attribute) d).getValue());
					}
				}
			} finally {
				decoder.destroy();
			}
		}
		String method = params.containsKey("method") ? params.get("method") : pathMethod;
		return new Req(method, params, files);
	}

	/** Starts the server alone on the port of the setting tyh.server (host:port, default 127.0.0.1:8090). */
	public static void main(String[] args) throws Exception {
		String server = System.getProperty("tyh.server", "127.0.0.1:8090");
		int port = start(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
		System.out.println("stub server on 127.0.0.1:" + port);
		running.channel.closeFuture().sync();
	}

	static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}
}
