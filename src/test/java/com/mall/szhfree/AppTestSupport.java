package com.mall.szhfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.mall.szhfree.view.LoadingView;

import stubserver.StubServer;

/** Starts the stub server on the port of the tyh.server setting, and drives the app's screens. */
public class AppTestSupport {

	/** Starts the in-process stub server once; another sandbox of this JVM may already have. */
	public static void startServer() {
		String server = System.getProperty("tyh.server", "127.0.0.1:8090");
		try {
			StubServer.start(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
		} catch (Exception alreadyServing) {
			// the port is served by the server another class loader of this JVM started
		}
	}

	/** A fresh install: the app's process-wide state from an earlier test is gone. */
	public static void freshInstall() {
		AppContext.user = null;
		AppContext.mCurrCity = null;
		AppContext.staticloc = null;
		dropOldLoginListeners();
	}

	/**
	 * The login listeners an earlier test's screens and application left in the singleton go; the
	 * one this test's application registered stays.
	 */
	private static void dropOldLoginListeners() {
		try {
			java.lang.reflect.Field f = com.mall.szhfree.util.LoginStateManager.class.getDeclaredField("listeners");
			f.setAccessible(true);
			((java.util.List<?>) f.get(com.mall.szhfree.util.LoginStateManager.getInstance())).removeIf(l -> {
				for (java.lang.reflect.Field outer : l.getClass().getDeclaredFields()) {
					try {
						outer.setAccessible(true);
						if (outer.getName().startsWith("this$") && outer.get(l) == RuntimeEnvironment.getApplication()) {
							return false;
						}
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
				return true;
			});
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Lets the app's background work of a test end within it, its answers run on the main looper:
	 * HTTP requests, image loads and the chat connection a login opens (closed here). An answer that
	 * came after the test would run in the next test's set-up, before that test's application exists.
	 * The minute-long countdown after a code was sent is stopped.
	 */
	public static void finishWork() {
		waitUntil("the app's background work", () -> !busy());
		closeChat();
		waitUntil("the app's background work", () -> !busy());
	}

	private static boolean busy() {
		boolean busy = false;
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				if (e.getClassName().equals(com.allevik.httphanlder.TimerTask.class.getName())) {
					t.getKey().interrupt();
				}
				busy |= t.getKey() != Thread.currentThread() && (e.getClassName().startsWith("com.mall.szhfree.")
						|| e.getClassName().startsWith("com.allevik.")
						|| e.getClassName().startsWith("com.nostra13.universalimageloader.core.LoadAndDisplayImageTask"));
			}
			busy |= "FinalHttp".equals(t.getKey().getName());
		}
		return busy;
	}

	/** The app's chat connection, which outlives a test's application, is logged out and closed. */
	public static void closeChat() {
		try {
			java.lang.reflect.Field f = com.mall.szhfree.socket.TYHIMChatSocketManager.class.getDeclaredField("instance");
			f.setAccessible(true);
			com.mall.szhfree.socket.TYHIMChatSocketManager old = (com.mall.szhfree.socket.TYHIMChatSocketManager) f.get(null);
			if (old != null) {
				AppContext.user = null;
				old.shutDown();
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the condition holds (the app's HTTP answers arrive on it). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Lets the app work for a while, its main looper's clock keeping pace with real time. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void advance(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/**
	 * Opens a screen while the server refuses the method, waits for the refusal on the screen's
	 * loading view, then, the method answering again, taps the error to ask once more.
	 */
	public static <T> T openRefusedThenRetry(String method, Supplier<T> open, Function<T, LoadingView> loading) {
		StubServer.Api real = StubServer.get().methods.put(method, r -> StubServer.fail("服务器忙"));
		T screen;
		try {
			screen = open.get();
			TextView error = (TextView) loading.apply(screen).findViewById(R.id.tip_text);
			waitUntil("the refusal shown", () -> "服务器忙".equals(error.getText().toString()));
		} finally {
			StubServer.get().methods.put(method, real);
		}
		loading.apply(screen).findViewById(R.id.tip_layout).performClick();
		return screen;
	}

	/** The next activity the app started, created and shown the way the system would. */
	public static <T extends Activity> T next(Class<T> expected) {
		return Robolectric.buildActivity(expected, nextIntent(expected)).setup().get();
	}

	/** The intent of the next activity the app started, which must be of the expected class. */
	public static Intent nextIntent(Class<? extends Activity> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return intent;
	}

	/** From the launcher: WelcomAct, then after its delay the guide (first run) or the main screen. */
	public static Activity launch() {
		Activity welcome = Robolectric.buildActivity(com.mall.szhfree.activity.WelcomAct.class).setup().get();
		advance(Duration.ofSeconds(3));
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The text a person sees on the screen: every shown TextView, in order, one per line. */
	public static String screenText(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				sb.append(t.toString().trim().replace('\n', ' ')).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** The rows an adapter view holds (shown or not yet laid out), as their toString or text. */
	public static int rows(AdapterView<?> list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}
}
