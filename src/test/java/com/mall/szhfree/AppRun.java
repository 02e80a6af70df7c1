package com.mall.szhfree;

import static com.mall.szhfree.AppTestSupport.advance;
import static com.mall.szhfree.AppTestSupport.screenText;
import static com.mall.szhfree.AppTestSupport.settle;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.mall.szhfree.activity.GuideAct;

/**
 * Runs the app from its launcher against the stub server at tyh.server and prints what each screen
 * shows: WelcomAct, the guide, then the main screen's five tabs. Not part of the test suite; the
 * README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() {
		Activity screen = AppTestSupport.launch();
		show("启动后", screen);
		if (screen instanceof GuideAct) {
			ViewPager pager = (ViewPager) screen.findViewById(R.id.guide_viewpager);
			pager.setCurrentItem(2);
			advance(Duration.ofSeconds(1));
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).hasOnClickListeners()) {
					pager.getChildAt(i).performClick();
				}
			}
			screen = AppTestSupport.next(Main2Activity.class);
		}
		Main2Activity main = (Main2Activity) screen;
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radioGroup);
		int[] ids = { R.id.radio_mainmenu, R.id.radio_near, R.id.radio_youhui, R.id.radio_mine, R.id.radio_more };
		for (int id : ids) {
			tabs.check(id);
			settle(3000);
			show("标签 " + ((android.widget.RadioButton) main.findViewById(id)).getText(), main);
		}
	}

	private static void show(String title, Activity activity) {
		System.out.println("===== " + title + ": " + activity.getClass().getSimpleName());
		String text = screenText(activity.getWindow().getDecorView());
		System.out.println(text.isEmpty() ? "(pictures only)" : text);
	}
}
