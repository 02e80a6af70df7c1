/*
 * Checks, under the plain Application, that the ids of com.mall.allevik.R equal this package's R,
 * and that the updatelayout layout inflates with a ProgressBar under pb and a TextView under tv.
 * It also checks that app_name resolves to "Mall".
 */
package com.mall.szhfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** aapt's compiled resources load in Robolectric under the ids the given R holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

	@Test
	public void givenLayoutInflatesWithItsViewsUnderThePinnedIds() {
		// Equal ids show that both R classes point at the same compiled resources.
		assertEquals(com.mall.allevik.R.layout.updatelayout, R.layout.updatelayout);
		assertEquals(com.mall.allevik.R.id.pb, R.id.pb);
		assertEquals(com.mall.allevik.R.id.tv, R.id.tv);

		View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
				.inflate(com.mall.allevik.R.layout.updatelayout, null);
		assertTrue(root.findViewById(com.mall.allevik.R.id.pb) instanceof ProgressBar);
		assertTrue(root.findViewById(com.mall.allevik.R.id.tv) instanceof TextView);
		assertEquals("Mall", RuntimeEnvironment.getApplication().getString(com.mall.allevik.R.string.app_name));
	}
}
