/*
 * Drives the hall's first-tab banner against the portal server. Each test starts the server,
 * resets its data and empties the app's SD-card directory, then starts the main screen and idles
 * the main looper until the pager has its pages. The tests check the picture URLs, the timed move
 * to the next page, the tap that opens the detail screen and the download button's label. They
 * also cover the default pages shown while the server is stopped, and a game marked installed
 * whose package is absent.
 */
package com.dralefen;

import com.dralefen.vo.GameDataVo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.dralefen.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.portal.PortalServer;

/** The banner on the hall's first tab (/pageAdv/list), its pictures, rotation, tap and button. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest extends AppTest {

	@Before
	public void setUp() throws IOException {
		TestSupport.startPortal();
		PortalServer.reset();
		// Runs before any app start, so pictures or lists cached on the SD card by an earlier test
		// cannot satisfy this test's waits.
		clearSdCard();
	}

	/** The app's SD-card files (caches, pictures) live under a path fixed for the whole JVM. */
	static void clearSdCard() throws IOException {
		Path dir = Paths.get(Constants.CONFIG_USER_TEMP_PATH);
		if (Files.exists(dir)) {
			try (Stream<Path> s = Files.walk(dir)) {
				// Reverse order puts each file ahead of its own directory, so each directory is
				// already empty when File.delete reaches it; a failed delete is ignored.
				s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	/** True once d is a picture of the given width (the stand-in's, not the app's placeholder). */
	static boolean showsPicture(Drawable d, int width) {
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
	}

	private static boolean pageShowsPicture(HallActivity hall, int i) {
		// Looks a page up by its tag, the picture URL at index i; null while that page is not
		// built yet, which gives false rather than an exception.
		View page = hall.advPager.findViewWithTag(hall.pics[i]);
		return page != null && showsPicture(page.getBackground(), 320);
	}

	@Test
	public void bannerShowsStandInPicturesRotatesOpensDetailAndStartsDownload() {
		MainContainerActivityGroup main = TestSupport.startMain().get();
		HallActivity hall = (HallActivity) main.getCurrentActivity();
		TestSupport.idleUntil(() -> hall.pics.length == 3 && hall.advPager.getAdapter().getCount() == 3
				&& pageShowsPicture(hall, 0));
		// The expected URL is built from Constants.HOST by swapping its /service segment for the
		// files path.
		assertEquals(Constants.HOST.replace("/service", "/files/banner_1.png"), hall.pics[0]);

		// Advancing the main-looper clock by exactly one rotation interval moves the pager from
		// item 0 to item 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.BANNER_CHANGE_TIME));
		assertEquals(1, hall.advPager.getCurrentItem());

		// Tapping the current page starts the detail screen with the gameId of the game behind
		// that banner.
		hall.advPager.findViewWithTag(hall.pics[1]).performClick();
		Intent detail = shadowOf(hall).getNextStartedActivity();
		assertEquals(MicroDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("gameId"));

		Button down = (Button) hall.findViewById(R.id.adv_down);
		assertEquals(hall.getString(R.string.btn_down_load), down.getText().toString());
		// The label changes from the download string to the pause string as part of the click
		// itself, with no idling in between.
		down.performClick();
		assertEquals(hall.getString(R.string.btn_down_pause), down.getText().toString());
	}

	@Test
	public void withoutPicturesThreeDefaultPicturesThatOpenNothing() {
		// With the server stopped the banner request fails, so the pager falls back to three pages
		// built from the default drawable.
		PortalServer.stop();
		HallActivity hall = (HallActivity) TestSupport.startMain().get().getCurrentActivity();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, hall.advPager.getAdapter().getCount());
		for (int i = 0; i < hall.advPager.getChildCount(); i++) {
			View page = hall.advPager.getChildAt(i);
			// getCreatedFromResId proves the background came from the default resource, and
			// performClick returning false shows the page has no click listener.
			assertEquals(R.drawable.adv_pic_default, shadowOf(page.getBackground()).getCreatedFromResId());
			assertFalse(page.performClick());
		}
	}

	@Test
	public void buttonOfABannerGameSinceUninstalledOffersTheDownloadAgain() {
		MainContainerActivityGroup main = TestSupport.startMain().get();
		HallActivity hall = (HallActivity) main.getCurrentActivity();
		// Item 0 is current, so the button acts on the dictionary entry the test edits below.
		TestSupport.idleUntil(() -> hall.pics.length == 3 && hall.advPager.getAdapter().getCount() == 3);
		assertEquals(0, hall.advPager.getCurrentItem());
		GameDataVo shown = ManagerCenter.getInstance(hall).appDictionary.get("com.example.games.xianjian,31");
		shown.downSwitch = "install"; // marked installed, but the package is gone
		Button down = (Button) hall.findViewById(R.id.adv_down);
		down.performClick();
		// Polls until the app has marked the entry "remove", after which the label must read
		// download again.
		TestSupport.idleUntil(() -> "remove".equals(shown.downSwitch));
		assertEquals(hall.getString(R.string.btn_down_load), down.getText().toString());
	}
}
