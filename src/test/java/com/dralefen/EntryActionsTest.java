/*
 * Opens MainContainerActivityGroup with the action strings an outside SDK caller uses, and checks
 * which screen or tab each one leads to and what it writes into Constants. setUp resets the static
 * isSDK and appId fields, the database and a stored user file, so each entry is seen as a first
 * one. tearDown waits for the main screen's silent registration, so its session does not spill
 * into the next test. Delayed routes are checked after advancing the main looper by one second.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dralefen.utils.Constants;
import com.dralefen.utils.SharedPreferencesUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The external (SDK) entry actions on MainContainerActivityGroup. */
@RunWith(RobolectricTestRunner.class)
public class EntryActionsTest extends AppTest {

	private Application app;

	@Before
	public void setUp() {
		TestSupport.startPortal();
		TestSupport.freshDatabase();
		// Deleting us.data under the user temp path makes the main screen start without that
		// stored file.
		new java.io.File(Constants.CONFIG_USER_TEMP_PATH + "us.data").delete();
		app = RuntimeEnvironment.getApplication();
		Constants.isSDK = false;
		Constants.appId = "";
	}

	/** Lets the (one) main screen's silent registration finish, so its session does not reach a later test. */
	@After
	public void tearDown() {
		TestSupport.idleUntil(() -> SharedPreferencesUtils.getValueByKey(app, "LKEY") != null);
	}

	/**
	 * Builds the entry intent with a single string extra and starts the main screen on it through
	 * TestSupport.
	 */
	private ActivityController<MainContainerActivityGroup> start(String action, String key, String value) {
		return TestSupport.startMain(new Intent(action).putExtra(key, value));
	}

	private static void waitSecond() {
		// idleFor advances the paused main looper's clock by one second and runs whatever falls
		// due in that time, which is how the delayed routes below are reached.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The next started activity that is none of the main screen's own. */
	private String started() {
		// Drains the application's started-activity queue, skipping intents for the main screen
		// itself, and returns the first other class name, or null once the queue is empty; each
		// call consumes what it reads.
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (!next.getComponent().getClassName().equals(MainContainerActivityGroup.class.getName())) {
				return next.getComponent().getClassName();
			}
		}
		return null;
	}

	@Test
	public void mmActionOpensChatForTheApp() {
		start("com.intent.action.dralefen.mm", "appId", "app-7");
		waitSecond();
		assertEquals(CustomServiceChatActivity.class.getName(), started());
		// The mm action stores its appId extra in Constants and sets isSDK, both of which setUp
		// had cleared.
		assertEquals("app-7", Constants.appId);
		assertTrue(Constants.isSDK);
	}

	@Test
	public void userActionSelectsGiftTabAtOnce() {
		assertEquals(1, start("com.intent.action.dralefen.user", "x", "").get().getTabHost().getCurrentTab());
		assertTrue(Constants.isSDK);
	}

	@Test
	public void microActionSelectsGiftTabAfterASecond() {
		MainContainerActivityGroup main = start("com.intent.action.dralefen.micro", "gameId", "3").get();
		// The micro action leaves tab 0 selected at first and switches to the gift tab only after
		// the looper has run for a second.
		assertEquals(0, main.getTabHost().getCurrentTab());
		waitSecond();
		assertEquals(1, main.getTabHost().getCurrentTab());
	}

	@Test
	public void forgetOpensFindNameThenNewIntentsRoute() {
		ActivityController<MainContainerActivityGroup> controller = start("com.intent.action.dralefen", "forget", "-1");
		waitSecond();
		assertEquals(UserFindNameActivity.class.getName(), started());

		MainContainerActivityGroup main = controller.get();
		// Later intents go to onNewIntent: a gameId selects tab 1, a bare action returns to tab 0,
		// and a forget extra opens the find-name screen even without the action.
		controller.newIntent(new Intent("com.intent.action.dralefen").putExtra("gameId", "3"));
		assertEquals(1, main.getTabHost().getCurrentTab());
		controller.newIntent(new Intent("com.intent.action.dralefen"));
		assertEquals(0, main.getTabHost().getCurrentTab());
		controller.newIntent(new Intent().putExtra("forget", "name"));
		assertEquals(UserFindNameActivity.class.getName(), started());
		controller.newIntent(new Intent("com.intent.action.dralefen.mm").putExtra("appId", "app-9"));
		assertEquals(CustomServiceChatActivity.class.getName(), started());
		assertEquals("app-9", Constants.appId);
	}
}
