package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dralefen.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the guide on a first start, then the welcome screen with its agreement. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void firstStartShowsGuideWhoseButtonOpensMain() {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		assertFalse(SharedPreferencesUtils.getValueByKey(activity, "sysfile", "isGuide", true));
		pager.setCurrentItem(3);
		activity.findViewById(R.id.guide_bt).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainContainerActivityGroup.class.getName(), next.getComponent().getClassName());
	}
}
