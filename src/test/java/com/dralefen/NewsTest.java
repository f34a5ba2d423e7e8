/*
 * Opens MicroNewsActivity for a kind of game 1's news and checks the list loaded from the stub's
 * /news/list. Further checks cover its paging by requestTime, the NewsDetailActivity article a row
 * opens and the retry shown when a kind has no news. setUp resets the stub and the sd card and
 * switches to touch mode. openNewsOfGameOne waits until the list is visible, and tapRow turns a
 * row click into the intent it started.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dralefen.utils.Constants;
import com.dralefen.view.ImageDialog;
import com.dralefen.vo.news.NewsDataVo;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.portal.PortalServer;

/** A game's news list (/news/list); a news article in the WebView. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTest {

	@Before
	public void setUp() throws IOException {
		TestSupport.startPortal();
		PortalServer.reset();
		BannerTest.clearSdCard();
		TestSupport.touchMode();
	}

	/** Opens game 1's news list as its detail page's news item does, and returns the list. */
	private static MicroNewsActivity openNewsOfGameOne() {
		TestSupport.startMain();
		NewsDataVo kind = new NewsDataVo();
		kind.gameId = 1;
		kind.type = 1;
		// The kind's Chinese label becomes the article title, as checked in the first test.
		kind.childTypeCn = "新闻";
		MicroNewsActivity news = Robolectric.buildActivity(MicroNewsActivity.class,
				new Intent().putExtra("NewsDataVo", kind)).setup().get();
		ListView list = (ListView) news.findViewById(R.id.listview);
		TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE);
		return news;
	}

	/** Taps row index of the list; returns the article intent it starts. */
	private static Intent tapRow(MicroNewsActivity news, int index) {
		ListView list = (ListView) news.findViewById(R.id.listview);
		// getView with a null convertView builds a fresh row outside any layout pass, and its
		// lay_item click is what starts the article.
		list.getAdapter().getView(index, null, list).findViewById(R.id.lay_item).performClick();
		return shadowOf(news).getNextStartedActivity();
	}

	@Test
	public void listShowsNewestFirstAndARowOpensItsArticle() {
		MicroNewsActivity news = openNewsOfGameOne();
		// The first page is requested with requestTime "-1".
		assertEquals("-1", PortalServer.received.get("/news/list").get(0).optString("requestTime"));
		ListView list = (ListView) news.findViewById(R.id.listview);
		assertTrue(list.getAdapter().getCount() >= 2);
		NewsDataVo first = (NewsDataVo) list.getAdapter().getItem(0), second = (NewsDataVo) list.getAdapter().getItem(1);
		// createTime is compared as a string, so the first row must sort after the second, that
		// is, newest first.
		assertTrue(first.createTime.compareTo(second.createTime) > 0);

		Intent article = tapRow(news, 1);
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		// mCurIndex is the index of the tapped row, here 1.
		assertEquals(1, article.getIntExtra("mCurIndex", -1));
		assertEquals("新闻", article.getStringExtra("title"));
	}

	@Test
	public void scrollingToTheEndLoadsOlderNewsAfterTheLastShownUntilNoneAreLeft() throws InterruptedException {
		ListView list = (ListView) openNewsOfGameOne().findViewById(R.id.listview);
		// The footer is not counted. The first page shows 16 of game 1's 17 news items.
		assertEquals(16, list.getAdapter().getCount() - list.getFooterViewsCount()); // of game 1's 17 news
		// The createTime of the last shown row, index 15, must be sent as the next page's
		// requestTime.
		String oldest = ((NewsDataVo) list.getAdapter().getItem(15)).createTime;
		TestSupport.scrollToEnd(list);
		// The footer is removed once the older page has arrived and nothing more is left.
		TestSupport.idleUntil(() -> list.getFooterViewsCount() == 0);
		assertEquals(oldest, PortalServer.received.get("/news/list").get(1).optString("requestTime"));
		assertEquals(17, list.getAdapter().getCount());
		TestSupport.scrollToEnd(list);
		Thread.sleep(300);
		// After scrolling to the end again, 300 ms pass and the request count must still be 2,
		// with no third request.
		assertEquals(2, PortalServer.received.get("/news/list").size());
	}

	@Test
	public void articleLoadsContentUrlMovesByArrowsAndSwipesAndOpensPictureLinks() {
		Intent intent = tapRow(openNewsOfGameOne(), 0);
		@SuppressWarnings("unchecked")
		List<NewsDataVo> items = (List<NewsDataVo>) intent.getSerializableExtra("NewsDataVo");
		NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		WebView web = (WebView) article.findViewById(R.id.wv_content);
		// Article URLs sit under HOST, with "/service" replaced by "/service/news/page/".
		assertTrue(items.get(0).contentURL.startsWith(Constants.HOST.replace("/service", "/service/news/page/")));
		assertEquals(items.get(0).contentURL, shadowOf(web).getLastLoadedUrl());

		article.findViewById(R.id.imv_arrow_right).performClick();
		assertEquals(items.get(1).contentURL, shadowOf(web).getLastLoadedUrl());
		article.findViewById(R.id.imv_arrow_left).performClick();
		assertEquals(items.get(0).contentURL, shadowOf(web).getLastLoadedUrl());
		article.findViewById(R.id.imv_arrow_left).performClick();
		// A left arrow on the first article stays on it, without wrapping or failing.
		assertEquals(items.get(0).contentURL, shadowOf(web).getLastLoadedUrl());

		MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1000, 100, 0);
		MotionEvent to = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 100, 0);
		// A fling from x 1000 to x 0 with velocity -5000 is a swipe to the left, which moves on to
		// the next article.
		article.onFling(from, to, -5000, 0);
		assertEquals(items.get(1).contentURL, shadowOf(web).getLastLoadedUrl());

		String picture = Constants.HOST.replace("/service", "/files/news_1.png");
		// A picture link is handled by the WebViewClient, which returns true and opens
		// ImageDialog. The WebView stays on the current article.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, picture));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImageDialog);
		assertEquals(items.get(1).contentURL, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aKindWithoutNewsOffersRetry() {
		TestSupport.startMain();
		NewsDataVo kind = new NewsDataVo();
		kind.gameId = 1;
		kind.type = 1;
		// childType 99 is a kind the stub has no news for, so loading ends in the error view.
		kind.childType = 99;
		kind.childTypeCn = "新闻";
		MicroNewsActivity news = Robolectric.buildActivity(MicroNewsActivity.class,
				new Intent().putExtra("NewsDataVo", kind)).setup().get();
		TestSupport.idleUntil(() -> news.findViewById(R.id.lay_loading).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, news.findViewById(R.id.lay_net_err).getVisibility());
		news.findViewById(R.id.network_err_refresh).performClick();
		// Retry sends a second /news/list request.
		TestSupport.idleUntil(() -> PortalServer.received.get("/news/list").size() == 2);
	}
}
