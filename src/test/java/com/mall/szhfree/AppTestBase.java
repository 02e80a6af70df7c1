package com.mall.szhfree;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/** What every job test class does around its tests: the stub server, a fresh install, and the app's background work ended. */
public abstract class AppTestBase {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Before
	public void freshInstall() {
		AppTestSupport.freshInstall();
	}

	@After
	public void finishWork() {
		AppTestSupport.finishWork();
	}
}
