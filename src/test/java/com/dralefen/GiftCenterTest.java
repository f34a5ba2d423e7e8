/*
 * Checks the gift centre list, the gift detail screen and the claim flow against PortalServer.
 * setUp restarts the portal and clears its record, resets the database, and empties the shared
 * lkey so no account is logged in. It also deletes the cached first page of the gift list, so each
 * test decides for itself whether a session or a cache exists. The list counts as loaded once it
 * is visible with 20 package rows besides its footer. Separate tests cover paging, the offline
 * fallback to the cache, claiming a serial code and copying it to the clipboard, and the error
 * paths that keep or close the detail screen.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralefen.net.CustomerHttpClient;
import com.dralefen.utils.Constants;
import com.dralefen.vo.LotteryWaresVo;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.portal.PortalServer;

/** The gift centre (tab 1) and the gift detail and claim. */
@RunWith(RobolectricTestRunner.class)
public class GiftCenterTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.startPortal();
		PortalServer.reset();
		TestSupport.freshDatabase();
		// Clearing lkey directly logs out any account an earlier test left in the shared
		// ManagerCenter instance.
		ManagerCenter.getInstance(app).lkey = "";
		ManagerCenter.getInstance(app).stopOnlineLogThread();
		// Calling getHttpClient here makes sure the shared client exists for tests that open the
		// gift screens without the main screen.
		CustomerHttpClient.getHttpClient(app); // the shared client, made by the main screen's first request
		new File(Constants.CONFIG_DATA_CACHE_PATH, "CACHE_CMZHUOGAMEMD_LIST_GTID.data").delete();
		TestSupport.touchMode();
	}

	private static ListView loadedList(Activity gifts) {
		ListView list = (ListView) gifts.findViewById(R.id.listView);
		// Footer views are part of the adapter count, so they are subtracted; 20 rows is one full
		// page from the portal.
		TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() - list.getFooterViewsCount() == 20);
		return list;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void giftTabListsPackagesWithBadgesAndPercentAndPagesOnScroll() throws InterruptedException {
		MainContainerActivityGroup main = TestSupport.startMain().get();
		main.getTabHost().setCurrentTab(1);
		Activity gifts = main.getCurrentActivity();
		ListView list = loadedList(gifts);
		// Row 0 is expected to carry only the hot badge, and row 1 the personal badge as well;
		// these are the two cases the assertions compare.
		View hot = list.getAdapter().getView(0, null, list), both = list.getAdapter().getView(1, null, list);
		assertEquals("三国群雄传新手礼包", text(hot, R.id.tv_title));
		assertEquals("剩余100%", text(hot, R.id.tv_gauge));
		assertEquals(View.VISIBLE, hot.findViewById(R.id.imv_hot).getVisibility());
		assertEquals(View.GONE, hot.findViewById(R.id.imv_pers).getVisibility());
		assertEquals(View.VISIBLE, both.findViewById(R.id.imv_pers).getVisibility());
		hot.findViewById(R.id.lay_item).performClick();
		Intent next = shadowOf(gifts).getNextStartedActivity();
		assertEquals(GameGiftActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen is started with the package id as the waresId extra, here 201 for the
		// first row.
		assertEquals("201", next.getStringExtra("waresId"));

		TestSupport.scrollToEnd(list); // 21 packages: page 2 brings the last one and drops the "more" footer
		TestSupport.idleUntil(() -> list.getFooterViewsCount() == 0);
		// pn is read with opt and compared to the Integer 2, so the page number must be sent as a
		// JSON number rather than a string.
		assertEquals(2, PortalServer.received.get("/lottery/package_list").get(1).opt("pn"));
		assertEquals(21, list.getAdapter().getCount());
		// A second scroll after the footer is gone must not ask for a page 3; the short sleep
		// gives such a request time to reach the portal before the count of 2 is checked.
		TestSupport.scrollToEnd(list);
		Thread.sleep(300);
		assertEquals(2, PortalServer.received.get("/lottery/package_list").size());
	}

	@Test
	public void offlineShowsRetryThenTheCachedFirstPage() {
		// With the portal down the first screen shows the error panel; its refresh button then
		// loads page 1, which also writes the cache used further down.
		PortalServer.stop();
		GiftCenterActivity first = Robolectric.buildActivity(GiftCenterActivity.class).setup().get();
		TestSupport.idleUntil(() -> first.findViewById(R.id.lay_net_err).getVisibility() == View.VISIBLE);
		PortalServer.start();
		first.findViewById(R.id.network_err_refresh).performClick();
		loadedList(first);
		assertEquals(View.GONE, first.findViewById(R.id.lay_net_err).getVisibility());

		PortalServer.stop();
		try {
			// With the portal down again, a new screen must fill its list from the cached first
			// page and keep the error panel hidden.
			GiftCenterActivity later = Robolectric.buildActivity(GiftCenterActivity.class).setup().get();
			ListView list = loadedList(later);
			assertEquals("三国群雄传新手礼包", ((LotteryWaresVo) list.getAdapter().getItem(0)).name);
			assertEquals(View.GONE, later.findViewById(R.id.lay_net_err).getVisibility());
		} finally {
			PortalServer.start();
		}
	}

	@Test
	public void claimShowsSerialToCopyAndRefreshesDetailAndListRow() {
		GiftCenterActivity gifts = Robolectric.buildActivity(GiftCenterActivity.class).setup().get();
		ListView list = loadedList(gifts);
		ManagerCenter.getInstance(app).autoLoginThread(app); // the app's one-tap account at start
		// Waits for lkey to be filled, so the claim below is made with a session.
		TestSupport.idleUntil(() -> !TextUtils.isEmpty(ManagerCenter.getInstance(app).lkey));
		list.getAdapter().getView(0, null, list).findViewById(R.id.lay_item).performClick();
		GameGiftActivity gift = Robolectric.buildActivity(GameGiftActivity.class, shadowOf(gifts).getNextStartedActivity()).setup().get();
		TestSupport.idleUntil(() -> text(gift.getWindow().getDecorView(), R.id.tv_name).equals("三国群雄传新手礼包"));

		gift.findViewById(R.id.btn_gift).performClick();
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("序列号：SGQX-7K2M-91AB", text(dialog.getWindow().getDecorView(), R.id.tv_desc));
		dialog.findViewById(R.id.btn_copy).performClick();
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("SGQX-7K2M-91AB", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// Copying must also close the dialog, besides putting the bare serial on the clipboard as
		// plain text.
		assertFalse(dialog.isShowing());

		// the detail reloads (7 of 8 codes left) and its gift_update broadcast refreshes the list row
		TestSupport.idleUntil(() -> ((LotteryWaresVo) list.getAdapter().getItem(0)).percent == 87);
		assertEquals("剩余87%", text(gift.getWindow().getDecorView(), R.id.tv_gauge));
	}

	@Test
	public void refusedOrFailedClaimShowsWhyAndKeepsTheScreen() {
		GameGiftActivity gift = Robolectric.buildActivity(GameGiftActivity.class,
				new Intent(app, GameGiftActivity.class).putExtra("waresId", "202")).setup().get();
		// The loading view disappearing means the detail of package 202 has been fetched before
		// the button is used.
		TestSupport.idleUntil(() -> gift.findViewById(R.id.lay_loading).getVisibility() == View.GONE);
		gift.findViewById(R.id.btn_gift).performClick(); // no account logged in
		TestSupport.idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

		PortalServer.stop();
		try {
			gift.findViewById(R.id.btn_gift).performClick();
			TestSupport.idleUntil(() -> app.getString(R.string.user_net_error).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			PortalServer.start();
		}
		// One more second of looper time lets any delayed finish run, so isFinishing stays false
		// only if neither failure closes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(gift.isFinishing());
	}

	@Test
	public void missingOrUnknownPackageClosesTheScreen() {
		// Without a waresId extra the screen is expected to finish within a second.
		GameGiftActivity none = Robolectric.buildActivity(GameGiftActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(none.isFinishing());

		GameGiftActivity unknown = Robolectric.buildActivity(GameGiftActivity.class,
				new Intent(app, GameGiftActivity.class).putExtra("waresId", "999")).setup().get();
		TestSupport.idleUntil(() -> app.getString(R.string.gift_get_error_info).equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(unknown.isFinishing());
	}
}
