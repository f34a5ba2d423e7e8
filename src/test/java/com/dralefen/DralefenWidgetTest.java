/*
 * Drives the home-screen widget provider through Robolectric's shadow AppWidgetManager and checks
 * what the widget's UpdateService fetches from PortalServer and shows. Each test starts from
 * TestSupport.freshStart and places a widget with createWidget. It then counts the
 * /news/get_widget requests PortalServer has recorded to tell when a refresh happened. Static
 * state in Constants and DralefenWidget outlives a test, so tearDown clears WIDGET_FLAG, and one
 * test nulls the provider's static fields by reflection to act as a new process. Replies are
 * awaited with TestSupport.idleUntil conditions rather than fixed sleeps.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralefen.utils.Constants;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.view.DralefenWidget;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import stub.portal.PortalServer;

/** The home-screen widget and its UpdateService against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DralefenWidgetTest extends AppTest {

	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		app = TestSupport.freshStart();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	@After
	public void tearDown() {
		// WIDGET_FLAG is static, so without this reset the value left by one test would carry into
		// the next test in the same JVM.
		Constants.WIDGET_FLAG = false;
	}

	/**
	 * Number of /news/get_widget bodies PortalServer has recorded; the map gives null before the
	 * first one, so that case counts as 0 instead of throwing.
	 */
	private static int requests() {
		List<JSONObject> l = PortalServer.received.get("/news/get_widget");
		return l == null ? 0 : l.size();
	}

	/** The app's own silent registration logs an account in; its LKEY lands in the prefs. */
	private void logIn() {
		ManagerCenter.getInstance(app).stopOnlineLogThread();
		ManagerCenter.getInstance(app).autoLoginThread(app);
		// Waits until the registration has stored an LKEY in shared preferences, so the widget
		// request that follows is made for a logged-in account.
		TestSupport.idleUntil(() -> SharedPreferencesUtils.getValueByKey(app, "LKEY") != null);
	}

	@Test
	public void placedWidgetShowsTheAccountsPortalNewsAndTapOpensApp() throws Exception {
		logIn();
		// Emptying the icon directory first lets the later count of exactly one file prove that
		// the widget downloaded one head icon; listFiles returns null when the directory is
		// absent, which the loop guard covers.
		File[] icons = new File(Constants.CONFIG_ICONPATH).listFiles();
		for (int i = 0; icons != null && i < icons.length; i++) {
			icons[i].delete();
		}
		int id = widgets.createWidget(DralefenWidget.class, R.layout.widget);
		// Placing the widget must make UpdateService the next started service; the check compares
		// the class name of that intent's component.
		assertEquals(DralefenWidget.UpdateService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The news text becomes non-empty only once the portal reply has been applied to the
		// widget's views, so it marks the refresh as finished.
		TestSupport.idleUntil(() -> ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_news_msg)).length() > 0);

		View view = widgets.getViewFor(id);
		assertEquals("仙剑奇缘", ((TextView) view.findViewById(R.id.widget_game_name)).getText().toString());
		assertTrue(((TextView) view.findViewById(R.id.widget_promo_msg)).length() > 0);
		// the new account's welcome messages are all unread
		assertEquals("3", ((TextView) view.findViewById(R.id.widget_txt_message)).getText().toString());
		assertNotNull(((ImageView) view.findViewById(R.id.widget_game_head)).getDrawable());
		assertEquals(1, new File(Constants.CONFIG_ICONPATH).list().length);

		// Clicking the root layout fires the widget's click intent, which Robolectric records as
		// an activity started on the application.
		view.findViewById(R.id.widget_layout).performClick();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());

		// through the guide, the main screen opens on the user centre, whose messages the count is of
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, tap).setup().get();
		((ViewPager) welcome.findViewById(R.id.viewpager)).setCurrentItem(3);
		welcome.findViewById(R.id.guide_bt).performClick();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		ActivityController<MainContainerActivityGroup> main = TestSupport.startMain(next);
		assertEquals(3, main.get().getTabHost().getCurrentTab());
		// a tap while the app runs selects the same tab
		main.get().getTabHost().setCurrentTab(0);
		// newIntent hands the same intent to the running activity; the tab moving back from 0 to 3
		// shows that a second delivery routes like a cold start.
		main.newIntent(next);
		assertEquals(3, main.get().getTabHost().getCurrentTab());
	}

	/**
	 * Counts live threads whose runtime class is DralefenWidget's nested RequestInfoThread,
	 * matched by its binary name with the $ separator.
	 */
	private static long pollers() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().equals(DralefenWidget.class.getName() + "$RequestInfoThread")).count();
	}

	@Test
	public void aLaterUpdateKeepsOnePollingThread() {
		int id = widgets.createWidget(DralefenWidget.class, R.layout.widget);
		settle();
		// A second APPWIDGET_UPDATE for the same id, aimed explicitly at the provider class, runs
		// onUpdate again; the assertion below expects the running poller to be reused rather than
		// a new one started.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setClass(app, DralefenWidget.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		settle();
		assertEquals(1, pollers());
	}

	@Test
	public void anUpdateBroadcastInANewProcessIsServed() {
		// a new process: nothing an earlier onUpdate kept is left
		Constants.context = null;
		Constants.mWidgetmanager = null;
		Constants.mWidgetIds = null;
		// mViews and mContext are private statics of DralefenWidget, so they are cleared by
		// reflection; together with the Constants fields this leaves the provider with none of its
		// kept state.
		ReflectionHelpers.setStaticField(DralefenWidget.class, "mViews", null);
		ReflectionHelpers.setStaticField(DralefenWidget.class, "mContext", null);
		int before = requests();
		// The custom update broadcast must lead to exactly one new /news/get_widget request; the
		// baseline taken just before separates it from requests already recorded.
		app.sendBroadcast(new Intent("com.dralefen.broadcast_widget_update"));
		TestSupport.idleUntil(() -> requests() == before + 1);
	}

	/** Runs the main looper for about a second, for answers that may still come. */
	private static void settle() {
		// A one-element array lets the lambda increment a counter, because a captured local must
		// be effectively final; the condition first holds on round 21.
		int[] rounds = {0};
		TestSupport.idleUntil(() -> ++rounds[0] > 20);
	}

	@Test
	public void serviceAndProviderBroadcastsRefreshUntilServiceStops() {
		widgets.createWidget(DralefenWidget.class, R.layout.widget);
		settle();
		// Requests made while placing the widget become the baseline, so the checks below count
		// only the refreshes the service causes.
		int placed = requests();
		ServiceController<DralefenWidget.UpdateService> service =
				Robolectric.buildService(DralefenWidget.UpdateService.class).create().startCommand(0, 1);
		// With the service started, a connectivity change must cause one widget request and the
		// custom broadcast a second; each is awaited in turn so the two counts cannot blur.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idleUntil(() -> requests() == placed + 1);
		app.sendBroadcast(new Intent("com.dralefen.broadcast_widget_update"));
		TestSupport.idleUntil(() -> requests() == placed + 2);

		// After destroy, a further connectivity broadcast and about a second of looper time must
		// leave the count at placed + 2, so the service's refresh trigger has to go away with it.
		service.destroy();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertEquals(placed + 2, requests());
	}
}
