/*
 * Covers the recommended-games list on tab 0 of the main screen. This includes paging from
 * /game/recommend_list, the cached first page used when the portal is down, and the network error
 * panel with its refresh button. It also checks that the list adapter's broadcast receiver is
 * unregistered when the tab activity is destroyed. setUp deletes that list's cache file and clears
 * PortalServer's record; serverUp restarts the portal after each test because several tests stop
 * it. games returns -1 while the list is hidden, so a wait on a count also waits for the list to
 * be shown.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dralefen.adapter.GameListAdapter;
import com.dralefen.utils.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import stub.portal.PortalServer;

/** The recommended games on tab 0, paged from the portal stand-in, with page 1 cached. */
@RunWith(RobolectricTestRunner.class)
public class HallRecommendTest extends AppTest {

	@Before
	public void setUp() {
		TestSupport.startPortal();
		TestSupport.touchMode();
		PortalServer.reset();
		// Deleting the cached page makes the first open depend on the portal alone.
		new File(Constants.CONFIG_DATA_CACHE_PATH, "CACHE_CMZHUOGAMEMD_LIST_CTID_RV01.data").delete();
	}

	@After
	public void serverUp() {
		PortalServer.start();
	}

	@Test
	public void firstPageThenNextOnScrollAndCachedFirstPageOnNextOpen() throws Exception {
		ActivityController<MainContainerActivityGroup> first = TestSupport.startMain();
		View hall = first.get().getCurrentActivity().getWindow().getDecorView();
		TestSupport.idleUntil(() -> games(hall) == 20);
		assertEquals(1, pages().get(0).getInt("pn"));

		ListView list = (ListView) hall.findViewById(R.id.listView);
		// Selecting the last row triggers the next-page load; the second request must carry pn 2
		// and bring the total to 21.
		list.setSelection(list.getCount() - 1);
		TestSupport.idleUntil(() -> games(hall) == 21);
		assertEquals(2, pages().get(1).getInt("pn"));
		// The first main screen is torn down fully before the second one is started.
		first.pause().stop().destroy();

		PortalServer.stop();
		// This second open finds the portal down and must still show the 20 games cached from page
		// 1, with the error panel hidden.
		View next = TestSupport.startMain().get().getCurrentActivity().getWindow().getDecorView();
		// the failed request and the cache file may be handled in either order
		TestSupport.settle();
		TestSupport.idleUntil(() -> games(next) == 20);
		assertEquals(View.GONE, next.findViewById(R.id.lay_net_err).getVisibility());
		assertEquals(View.VISIBLE, next.findViewById(R.id.listView).getVisibility());
	}

	@Test
	public void serverDownShowsTheNetworkErrorPanelUntilRefresh() {
		PortalServer.stop();
		View hall = TestSupport.startMain().get().getCurrentActivity().getWindow().getDecorView();
		View panel = hall.findViewById(R.id.lay_net_err);
		TestSupport.idleUntil(() -> panel.getVisibility() == View.VISIBLE);

		PortalServer.start();
		hall.findViewById(R.id.network_err_refresh).performClick();
		TestSupport.idleUntil(() -> games(hall) == 20);
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void aRefusedFirstPageShowsTheNetworkErrorPanelUntilRefresh() throws Exception {
		PortalServer.stop();
		// the portal, but its recommend list answers with the failure flag
		HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.gameportal.example"), 8080), 0);
		busy.createContext("/", x -> {
			if (!x.getRequestURI().getPath().endsWith("/game/recommend_list")) {
				ReflectionHelpers.callStaticMethod(PortalServer.class, "handle", ReflectionHelpers.ClassParameter.from(HttpExchange.class, x));
				return;
			}
			byte[] body = "{\"success\":false,\"msg\":\"系统繁忙\"}".getBytes(StandardCharsets.UTF_8);
			// The length given to sendResponseHeaders is the byte count of the UTF-8 body, which
			// differs from its character count because the text is not ASCII.
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		busy.start();
		View hall;
		try {
			View shown = TestSupport.startMain().get().getCurrentActivity().getWindow().getDecorView();
			// The loading view going away marks the refused reply as handled; the panel is checked
			// only after the replacement server has stopped.
			TestSupport.idleUntil(() -> shown.findViewById(R.id.lay_loading).getVisibility() == View.GONE);
			hall = shown;
		} finally {
			// stop(0) closes the replacement server at once, so PortalServer can be started again
			// before the refresh.
			busy.stop(0);
		}
		assertEquals(View.VISIBLE, hall.findViewById(R.id.lay_net_err).getVisibility());

		PortalServer.start();
		hall.findViewById(R.id.network_err_refresh).performClick();
		TestSupport.idleUntil(() -> games(hall) == 20);
		assertEquals(View.GONE, hall.findViewById(R.id.lay_net_err).getVisibility());
	}

	@Test
	public void closingTheMainScreenUnregistersTheListsReceiver() {
		ActivityController<MainContainerActivityGroup> main = TestSupport.startMain();
		View hall = main.get().getCurrentActivity().getWindow().getDecorView();
		TestSupport.idleUntil(() -> games(hall) == 20);
		assertTrue(listReceiverRegistered());
		Activity tab = main.get().getCurrentActivity();
		main.pause().stop().destroy();
		// on a device the group's LocalActivityManager destroys its tab activities; here it does not
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(tab);
		assertFalse(listReceiverRegistered());
	}

	private static boolean listReceiverRegistered() {
		// Matches receivers whose class name starts with GameListAdapter's name, which also covers
		// its nested and anonymous classes.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(w -> w.getBroadcastReceiver().getClass().getName().startsWith(GameListAdapter.class.getName()));
	}

	private static int games(View hall) {
		ListView list = (ListView) hall.findViewById(R.id.listView);
		// The wrapped adapter's count leaves out header and footer views, so it equals the number
		// of games.
		return list.getVisibility() == View.VISIBLE ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : -1;
	}

	private static List<JSONObject> pages() {
		// getOrDefault gives an empty list before the first request is recorded, so callers need
		// no null check.
		return PortalServer.received.getOrDefault("/game/recommend_list", List.of());
	}
}
