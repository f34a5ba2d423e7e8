package com.dralefen;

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

/** J14: the game detail page (/news/news_site_three). */
@RunWith(RobolectricTestRunner.class)
public class MicroDetailActivityTest extends AppTest {

	@Before
	public void setUp() throws IOException {
		TestSupport.startPortal();
		PortalServer.reset();
		BannerTest.clearSdCard();
	}

	/** Opens game 1's page from the main screen, as a list row or the banner does. */
	private static MicroDetailActivity openGameOne() {
		TestSupport.startMain();
		MicroDetailActivity detail = Robolectric.buildActivity(MicroDetailActivity.class,
				new Intent().putExtra("gameId", "1")).setup().get();
		TestSupport.idleUntil(() -> text(detail, R.id.tv_title).equals("三国群雄传"));
		return detail;
	}

	private static String text(MicroDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheGamesSiteAndOpensItsParts() {
		MicroDetailActivity detail = openGameOne();
		assertTrue(text(detail, R.id.tv_desc).startsWith("策略 大小:14.5M"));
		ImageView logo = (ImageView) detail.findViewById(R.id.imv_logo);
		TestSupport.idleUntil(() -> BannerTest.showsPicture(logo.getDrawable(), 72));
		assertTrue(text(detail, R.id.item_lay1_tv).startsWith("【新闻】"));
		assertTrue(((ViewGroup) detail.findViewById(R.id.lay_gift)).getChildCount() > 0);
		assertTrue(((GridView) detail.findViewById(R.id.gv_hot_game)).getAdapter().getCount() > 0);

		detail.findViewById(R.id.tv_more1).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.layout_detail_info1).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_detail_info2).getVisibility());
		detail.findViewById(R.id.tv_more2).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_detail_info1).getVisibility());

		Gallery gallery = (Gallery) detail.findViewById(R.id.gallery1);
		assertEquals(2, gallery.getAdapter().getCount());
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MicroImageDialog);

		detail.findViewById(R.id.item_lay1).performClick();
		Intent news = shadowOf(detail).getNextStartedActivity();
		assertEquals(MicroNewsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(1, ((NewsDataVo) news.getSerializableExtra("NewsDataVo")).gameId);
	}

	@Test
	public void picturesAreSkippedWhenShowPicIsOff() {
		SharedPreferencesUtils.setValueByKey(org.robolectric.RuntimeEnvironment.getApplication(), "setting", "isShowPic", false);
		MicroDetailActivity detail = openGameOne();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		ImageView logo = (ImageView) detail.findViewById(R.id.imv_logo);
		assertEquals(R.drawable.icon_no, shadowOf(logo.getDrawable()).getCreatedFromResId());
		Gallery gallery = (Gallery) detail.findViewById(R.id.gallery1);
		assertNull(gallery.getOnItemClickListener());
		ImageView shot = (ImageView) gallery.getSelectedView();
		assertEquals(R.drawable.img_load2, shadowOf(shot.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void withoutGameIdTheScreenCloses() {
		MicroDetailActivity detail = Robolectric.buildActivity(MicroDetailActivity.class, new Intent()).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertTrue(detail.isFinishing());
	}
}
