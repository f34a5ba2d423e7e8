/*
 * Opens RecommendActivity against PortalServer with the SD-card files cleared, then waits for the
 * page to replace its content with a ScrollView of picture rows. rows() tells that loaded state
 * apart from loading and error states by looking at the content's first child. The tests check the
 * row types, the detail launch and the banner URLs, then the offline and server-down paths that
 * offer a refresh button.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.dralefen.utils.Constants;
import com.dralefen.view.hall.OneGroupImage;
import com.dralefen.view.hall.TwoGroupImageNew;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.portal.PortalServer;

/** RecommendActivity, the picture-style page (MainRecommendView, /pageAdv/three_list) and its banner. */
@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest extends AppTest {

	@Before
	public void setUp() throws IOException {
		TestSupport.startPortal();
		PortalServer.reset();
		BannerTest.clearSdCard();
	}

	/** The picture rows once the page has replaced its content with them, else null. */
	private static ViewGroup rows(RecommendActivity page) {
		// The first child of android.R.id.content is the page's root. Only once loaded is it a
		// ScrollView, whose single child holds the rows.
		View content = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		return content instanceof ScrollView ? (ViewGroup) ((ScrollView) content).getChildAt(0) : null;
	}

	private static RecommendActivity openWithRows() {
		RecommendActivity page = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		TestSupport.idleUntil(() -> rows(page) != null);
		return page;
	}

	@Test
	public void showsOneAndTwoPictureRowsThatOpenDetailAndFillsItsBanner() {
		TestSupport.startMain();
		RecommendActivity page = openWithRows();
		ViewGroup rows = rows(page);
		assertTrue(rows.getChildAt(0) instanceof OneGroupImage);
		assertTrue(rows.getChildAt(1) instanceof TwoGroupImageNew);
		// The list request must ask for advPostionId 8.
		assertEquals(8, PortalServer.received.get("/pageAdv/three_list").get(0).optInt("advPostionId"));

		rows.getChildAt(0).performClick();
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(MicroDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Tapping the first row must open MicroDetailActivity with gameId "10".
		assertEquals("10", detail.getStringExtra("gameId"));

		assertEquals(3, page.pics.length);
		// Banner URLs are expected to be built from Constants.HOST by replacing "/service", so a
		// host ending in "/service" gives one ending in "/files/banner_1.png".
		assertEquals(Constants.HOST.replace("/service", "/files/banner_1.png"), page.pics[0]);
	}

	@Test
	public void offlineItFallsBackToItsCacheElseOffersRefresh() {
		TestSupport.startMain();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later in the test.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		PortalServer.stop();
		RecommendActivity page = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		// Waits until the madv view is gone, meaning the page has left its loading state.
		TestSupport.idleUntil(() -> page.findViewById(R.id.madv) == null);
		View refresh = page.findViewById(R.id.network_err_refresh);
		assertNull(rows(page));

		shadowOf(cm).setActiveNetworkInfo(network);
		PortalServer.start();
		refresh.performClick();
		TestSupport.idleUntil(() -> rows(page) != null);
		// This load succeeded, so the page now has rows to cache.
		int count = rows(page).getChildCount();

		shadowOf(cm).setActiveNetworkInfo(null);
		PortalServer.stop();
		// With the network and the server both down, a new page must still show the same number of
		// rows, served from the cache written by the load above.
		assertEquals(count, rows(openWithRows()).getChildCount());
	}

	@Test
	public void serverDownWithTheNetworkOnOffersRefreshInsteadOfLoadingOn() {
		TestSupport.startMain();
		PortalServer.stop();
		RecommendActivity page = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		// With the network reported up but the server unreachable, the page must leave loading and
		// show refresh instead of waiting.
		TestSupport.idleUntil(() -> page.findViewById(R.id.madv) == null && page.findViewById(R.id.network_err_refresh) != null);
		assertNull(rows(page));

		PortalServer.start();
		page.findViewById(R.id.network_err_refresh).performClick();
		TestSupport.idleUntil(() -> rows(page) != null);
	}
}
