/*
 * Opens MicroDetailActivity for a gameId after the main screen has started, and checks the page
 * built from the PortalServer stub's site data. This covers title and description, logo, news
 * item, gifts, hot games, the two info panels, the screenshot gallery and the download button.
 * setUp resets the stub and clears the sd card, so pictures and cached pages come only from the
 * current run. openGameOne waits until the title shows the game's name, which marks the site data
 * as applied. One test starts from a cached site file and another from a downloaded apk of an
 * older version.
 */
package com.dralefen;

import org.robolectric.android.controller.ActivityController;
import com.dralefen.vo.GameDataVo;
import com.dralefen.utils.SystemUtil;
import com.dralefen.utils.Constants;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.view.MicroImageDialog;
import com.dralefen.vo.news.NewsDataVo;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.portal.PortalServer;

/** The game detail page (/news/news_site_three). */
@RunWith(RobolectricTestRunner.class)
public class MicroDetailActivityTest extends AppTest {

	@Before
	public void setUp() throws IOException {
		TestSupport.startPortal();
		PortalServer.reset();
		// Removes files an earlier test left on the sd card, such as downloaded pictures and
		// cached site pages.
		BannerTest.clearSdCard();
	}

	/** Opens game 1's page from the main screen, as a list row or the banner does. */
	private static MicroDetailActivity openGameOne() {
		TestSupport.startMain();
		MicroDetailActivity detail = Robolectric.buildActivity(MicroDetailActivity.class,
				new Intent().putExtra("gameId", "1")).setup().get();
		// The title is filled in when the site data arrives asynchronously, so the test polls for
		// the game's name.
		TestSupport.idleUntil(() -> text(detail, R.id.tv_title).equals("三国群雄传"));
		return detail;
	}

	private static String text(MicroDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheGamesSiteAndOpensItsParts() {
		MicroDetailActivity detail = openGameOne();
		// The description starts with the category and the size "14.5M" taken from the game data.
		assertTrue(text(detail, R.id.tv_desc).startsWith("策略 大小:14.5M"));
		ImageView logo = (ImageView) detail.findViewById(R.id.imv_logo);
		// The logo is loaded in the background, so it is polled for instead of checked once.
		TestSupport.idleUntil(() -> BannerTest.showsPicture(logo.getDrawable(), 72));
		assertTrue(text(detail, R.id.item_lay1_tv).startsWith("【新闻】"));
		assertTrue(((ViewGroup) detail.findViewById(R.id.lay_gift)).getChildCount() > 0);
		assertTrue(((GridView) detail.findViewById(R.id.gv_hot_game)).getAdapter().getCount() > 0);

		detail.findViewById(R.id.tv_more1).performClick();
		// "more" on the first panel hides it and shows the second. The second panel's "more" shows
		// the first one again.
		assertEquals(View.GONE, detail.findViewById(R.id.layout_detail_info1).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_detail_info2).getVisibility());
		detail.findViewById(R.id.tv_more2).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_detail_info1).getVisibility());

		Gallery gallery = (Gallery) detail.findViewById(R.id.gallery1);
		// Game 1 has two screenshots. Tapping the selected one opens MicroImageDialog.
		assertEquals(2, gallery.getAdapter().getCount());
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MicroImageDialog);

		detail.findViewById(R.id.item_lay1).performClick();
		Intent news = shadowOf(detail).getNextStartedActivity();
		assertEquals(MicroNewsActivity.class.getName(), news.getComponent().getClassName());
		// The news item passes a NewsDataVo whose gameId is this page's game, 1.
		assertEquals(1, ((NewsDataVo) news.getSerializableExtra("NewsDataVo")).gameId);
	}

	@Test
	public void picturesAreSkippedWhenShowPicIsOff() {
		// With isShowPic false in the "setting" preferences, the page must leave placeholders in
		// place of downloaded pictures.
		SharedPreferencesUtils.setValueByKey(org.robolectric.RuntimeEnvironment.getApplication(), "setting", "isShowPic", false);
		MicroDetailActivity detail = openGameOne();
		// A second of looper time gives any picture load a chance to run, so the placeholders
		// checked below are final.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		ImageView logo = (ImageView) detail.findViewById(R.id.imv_logo);
		assertEquals(R.drawable.icon_no, shadowOf(logo.getDrawable()).getCreatedFromResId());
		Gallery gallery = (Gallery) detail.findViewById(R.id.gallery1);
		// With pictures off, the gallery has no click listener, so a screenshot cannot open the
		// picture dialog.
		assertNull(gallery.getOnItemClickListener());
		ImageView shot = (ImageView) gallery.getSelectedView();
		assertEquals(R.drawable.img_load2, shadowOf(shot.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void withoutGameIdTheScreenCloses() {
		MicroDetailActivity detail = Robolectric.buildActivity(MicroDetailActivity.class, new Intent()).setup().get();
		// Without a gameId extra, 500 ms of looper time is enough for the screen to finish.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aCachedSiteWithoutGameDataStillShows() {
		TestSupport.startMain();
		// Caches a site response for game 99 with empty news, snapshot and lottery lists. The page
		// must still show from it even though game data is missing.
		SystemUtil.cache(Constants.CONFIG_DATA_CACHE_PATH, "CACHE_CMZHUOGAMEMD_ID_99.data", Constants.URL_NEWS_NEWS_SITE,
				"{\"success\":true,\"newsList\":[],\"snapshotList\":[],\"lotteryList\":[]}");
		MicroDetailActivity detail = Robolectric.buildActivity(MicroDetailActivity.class,
				new Intent().putExtra("gameId", "99")).setup().get();
		// Waits both for the gift area to be hidden and for the network request to have gone out.
		TestSupport.idleUntil(() -> detail.findViewById(R.id.lay_gift).getVisibility() == View.GONE
				&& PortalServer.received.containsKey("/news/news_site_three"));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		// Loading must be over after the cached page, with no spinner left.
		assertEquals(View.GONE, detail.findViewById(R.id.lay_loading).getVisibility());
	}

	@Test
	public void newsPicturesKeepTheirSizeWhenTheSiteArrivesBeforeTheFirstLayout() {
		TestSupport.startMain();
		// Only created, not started. The site data is applied before the first layout pass, which
		// is the case this test covers.
		ActivityController<MicroDetailActivity> c = Robolectric.buildActivity(MicroDetailActivity.class,
				new Intent().putExtra("gameId", "1")).create();
		TestSupport.idleUntil(() -> text(c.get(), R.id.tv_title).equals("三国群雄传"));
		c.start().resume().visible();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View picture = c.get().findViewById(R.id.item_lay1_imv);
		// After resume and layout, the news picture must still have a non-zero size.
		assertTrue(picture.getWidth() > 0 && picture.getHeight() > 0);
	}

	@Test
	public void installTapWithoutThatVersionsFileOffersTheDownloadAgain() {
		ManagerCenter mc = ManagerCenter.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		// Version 11's apk is registered as downloaded under game 1's package. The button
		// therefore offers to install, although no file exists for the version the page shows.
		GameDataVo older = new GameDataVo(); // only an earlier version's apk is downloaded
		older.packageName = "com.example.games.sanguo";
		older.versionCode = 11;
		mc.getDownloadMap().put(older.packageName, older);
		mc.getManage_apkDownloadedList().add(older);
		try {
			MicroDetailActivity detail = openGameOne();
			TextView down = (TextView) detail.findViewById(R.id.btn_down);
			assertEquals(detail.getString(R.string.btn_down_install), down.getText().toString());
			down.performClick();
			// Tapping install without that version's file turns the button back into the download
			// label.
			TestSupport.idleUntil(() -> down.getText().toString().equals(detail.getString(R.string.btn_down_load)));
		} finally {
			// ManagerCenter is a shared instance, so the fake entry is removed even if an
			// assertion failed.
			mc.getDownloadMap().remove(older.packageName);
			mc.getManage_apkDownloadedList().remove(older);
		}
	}
}
