package com.mall.szhfree;

/**
 * Addresses of the backend and the chat server, all built from one setting: the system property
 * tyh.server (host:port, default 127.0.0.1:8090).
 */
public class Constants {

	public static final String SERVER = System.getProperty("tyh.server", "127.0.0.1:8090");

	/** The method name is appended, e.g. SERVER_URL + "app.user.login". */
	public static final String SERVER_URL = "http://" + SERVER + "/api/";

	public static final String IM_CHAT_SERVER_URL = "ws://" + SERVER + "/im";

	public static final String IM_CHAT_SERVER_HOST = SERVER.substring(0, SERVER.lastIndexOf(':'));

	public static final String FRIENDS_CIRCLE_URL = "http://" + SERVER + "/web/friendscircle";

	/** Callers append "&friend_id=...". */
	public static final String DYNAMIC_URL = "http://" + SERVER + "/web/dynamic?plat=2";

	/** Callers append the page and its query (R.string.apply_business_url). */
	public static final String APPLY_BUSINESS_URL = "http://" + SERVER + "/web/";

	public static final String REGISTER_REGCOND_URL = "http://" + SERVER + "/web/regcond";

	/** How often the push messages are polled, in milliseconds. */
	public static final long MESSAGE_TIME_SPACE = 30 * 60 * 1000;
}
