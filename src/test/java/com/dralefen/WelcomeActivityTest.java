/*
 * Drives WelcomeActivity through Robolectric on a fresh install and on a repeat launch. A first
 * launch must show the guide pager, clear the isGuide flag in the sysfile preferences and lead to
 * MainContainerActivityGroup. A later launch comes from laterStart, after one launch that is
 * thrown away. It shows the agreement check box, which either leads on to
 * MainContainerActivityGroup or, when unchecked, raises the agreement dialog whose cancel finishes
 * the activity.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import com.dralefen.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide on a first start, then the welcome screen with its agreement. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends AppTest {

	@Test
	public void firstStartShowsGuideWhoseButtonOpensMain() {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// The default true means an absent key fails this check too, so it proves the first start
		// wrote false.
		assertFalse(SharedPreferencesUtils.getValueByKey(activity, "sysfile", "isGuide", true));
		// Index 3 is the last of the four pages counted above.
		pager.setCurrentItem(3);
		activity.findViewById(R.id.guide_bt).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainContainerActivityGroup.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void laterStartWithAgreementCheckedMovesOnToMain() {
		WelcomeActivity activity = laterStart();
		assertTrue(((CheckBox) activity.findViewById(R.id.agreement)).isChecked());
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off Robolectric's queue, so the lambda keeps it
		// in the one-element array for the asserts below.
		TestSupport.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(MainContainerActivityGroup.class.getName(), next[0].getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void uncheckedAgreementAsksAndItsCancelEndsTheApp() {
		WelcomeActivity activity = laterStart();
		((CheckBox) activity.findViewById(R.id.agreement)).setChecked(false);
		Dialog[] dialog = new Dialog[1];
		TestSupport.idleUntil(() -> (dialog[0] = TestSupport.shownDialog(R.string.dialog_agreement_title)) != null);
		dialog[0].findViewById(R.id.cancel).performClick();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private static WelcomeActivity laterStart() {
		// The first launch is thrown away: its setup writes isGuide false, as the first test
		// asserts, so the second launch takes the welcome path.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}
}
