/*
 * Checks the hall's category tab and the standalone CategoryActivity against the portal's
 * /game/category_list endpoint, reading back the JSON bodies the server recorded in arrival order.
 * Each test resets the server, clears the SD card and enters touch mode. It then either opens the
 * tab by clicking tab view 2 and waiting for the first page's list, or builds CategoryActivity
 * with a typeId and a title. The tests cover the categoryId each tab sends, paging on scroll with
 * no request past the last page, the cached first page while the server is down, and an empty
 * category's retry panel.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.portal.PortalServer;

/** The hall's games-by-category tab (tab 2); CategoryActivity. Both read /game/category_list. */
@RunWith(RobolectricTestRunner.class)
public class CategoryGamesTest extends AppTest {

	@Before
	public void setUp() throws IOException {
		TestSupport.startPortal();
		PortalServer.reset();
		BannerTest.clearSdCard();
		TestSupport.touchMode();
	}

	private static HallActivity openCategoryTab() {
		MainContainerActivityGroup main = TestSupport.startMain().get();
		// Clicks tab view 2; getCurrentActivity then returns the hall that holds the category
		// page.
		main.getTabWidget().getChildTabViewAt(2).performClick();
		HallActivity hall = (HallActivity) main.getCurrentActivity();
		TestSupport.idleUntil(() -> list(hall) != null && list(hall).getVisibility() == View.VISIBLE);
		return hall;
	}

	/** The list of the page shown first. */
	private static ListView list(HallActivity hall) {
		return (ListView) hall.findViewById(R.id.listView);
	}

	private static int games(HallActivity hall) {
		// The list carries header and footer views, so the game count comes from the wrapped
		// adapter; the outer adapter's count would include them.
		return ((HeaderViewListAdapter) list(hall).getAdapter()).getWrappedAdapter().getCount();
	}

	private static Object sentCategory(int i) {
		// Reads categoryId from the i-th recorded request body; opt gives null when the field is
		// absent.
		return PortalServer.received.get("/game/category_list").get(i).opt("categoryId");
	}

	@Test
	public void eachTabOfTheCategoryHallListsItsCategory() {
		HallActivity hall = openCategoryTab();
		assertTrue(hall.isCategoryHall);
		// The first tab asks for category 1, and tab t asks for t + 1, as the loop below checks.
		assertEquals(1, sentCategory(0));
		RadioGroup tabs = (RadioGroup) hall.tabPager.findViewById(R.id.radiogroup);
		assertEquals(0, tabs.indexOfChild(tabs.findViewById(tabs.getCheckedRadioButtonId())));
		for (int tab = 1; tab < 4; tab++) {
			tabs.getChildAt(tab).performClick();
			int sent = tab + 1;
			// Each tab click adds exactly one request, so after tab t the list holds t + 1 bodies;
			// sent copies the loop value because the lambda needs an effectively final variable.
			TestSupport.idleUntil(() -> PortalServer.received.get("/game/category_list").size() == sent);
			assertEquals(tab, hall.mPager.getCurrentItem());
			assertEquals(tab + 1, sentCategory(tab));
		}
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageAndNothingAfterTheLast() throws InterruptedException {
		HallActivity hall = openCategoryTab();
		// Twenty rows on the first page leave one game for a second page.
		assertEquals(20, games(hall)); // 21 strategy games
		TestSupport.scrollToEnd(list(hall));
		TestSupport.idleUntil(() -> games(hall) == 21);
		// The second request asks for page number 2.
		assertEquals(2, PortalServer.received.get("/game/category_list").get(1).opt("pn"));
		// With all 21 games shown, no loading footer remains.
		assertEquals(0, list(hall).getFooterViewsCount());
		TestSupport.scrollToEnd(list(hall));
		// A fixed sleep stands in for a condition here because the check is that no request
		// arrives; the count must still be 2.
		Thread.sleep(300);
		assertEquals(2, PortalServer.received.get("/game/category_list").size());
	}

	@Test
	public void firstPageIsCachedAndShownWhenTheServerIsDown() {
		// The first opening fills the cache; the second, with the server stopped, must show the
		// same row count and keep the network-error panel hidden.
		int rows = games(openCategoryTab());
		PortalServer.stop();
		HallActivity hall = openCategoryTab();
		assertTrue(rows > 0);
		assertEquals(rows, games(hall));
		assertEquals(View.GONE, hall.findViewById(R.id.lay_net_err).getVisibility());
	}

	@Test
	public void categoryActivityListsTheGamesOfItsTypeUnderItsTitle() {
		TestSupport.startMain();
		// typeId goes in as a long extra and title as a string; the screen requests that category
		// and shows the title.
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class,
				new android.content.Intent().putExtra("typeId", 3L).putExtra("title", "体育竞技")).setup().get();
		ListView list = (ListView) category.findViewById(R.id.lvSoftSpecial);
		TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE);
		assertEquals("体育竞技", ((TextView) category.findViewById(R.id.tvSpecialTitle)).getText().toString());
		List<JSONObject> sent = PortalServer.received.get("/game/category_list");
		// Only the latest body is checked, and here categoryId is a string, unlike the integer the
		// hall tab sends.
		assertEquals("3", sent.get(sent.size() - 1).opt("categoryId"));
		assertTrue(list.getAdapter().getCount() > 0);
	}

	@Test
	public void categoryActivityOfAnEmptyCategoryOffersRetry() {
		TestSupport.startMain();
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class,
				new android.content.Intent().putExtra("typeId", 99L).putExtra("title", "空分类")).setup().get();
		TestSupport.idleUntil(() -> category.findViewById(R.id.lay_loading).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, category.findViewById(R.id.lay_net_err).getVisibility());
		category.findViewById(R.id.network_err_refresh).performClick();
		// Retry must add exactly one request, bringing the recorded count to 2.
		TestSupport.idleUntil(() -> PortalServer.received.get("/game/category_list").size() == 2);
	}
}
