/*
 * Covers ReportService's push flow and the two pages a push opens. setUp starts the portal, clears
 * its recorded requests and empties ManagerCenter's caches and download lists, because that
 * singleton outlives each test. pushNotification starts the service with flag "push_platform",
 * waits for notification 11000 and returns the intent saved in its content intent. Tests build
 * GameNewsActivity or GameDetailActivity from that intent, then check the screen and the requests
 * PortalServer recorded. Which push arrives depends on the ids kept under preference "id".
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralefen.service.ReportService;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.vo.GameDataVo;
import com.dralefen.vo.PushInfoVo;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import stub.portal.PortalServer;

/** Push notifications from ReportService, the push news page, the push game page. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() {
		TestSupport.startPortal();
		PortalServer.reset();
		ManagerCenter mc = ManagerCenter.getInstance(app);
		mc.gamesDetailCache.clear();
		mc.appDictionary.clear();
		mc.setManage_apkDowningList(new ArrayList<GameDataVo>());
		mc.setManage_apkDownloadedList(new ArrayList<GameDataVo>());
		mc.setManage_apkInstallList(new ArrayList<GameDataVo>());
	}

	/** Starts ReportService as the main screen does and returns the intent of the notification it posts. */
	private Intent pushNotification() {
		// Cancelling first means the wait below can only succeed on the notification this start
		// posts, not on one left from an earlier call.
		nm.cancelAll();
		Robolectric.buildService(ReportService.class, new Intent().putExtra("flag", "push_platform")).create().startCommand(0, 1);
		// Polls because the push fetch completes off the main thread.
		TestSupport.idleUntil(() -> shadowOf(nm).getNotification(11000) != null);
		// contentIntent is a PendingIntent. Its shadow gives back the Intent saved in it, which is
		// what a tap on the notification would send.
		return shadowOf(shadowOf(nm).getNotification(11000).contentIntent).getSavedIntent();
	}

	/**
	 * Returns key from the i-th body recorded for path. It gives null when fewer than i + 1
	 * requests arrived or when the key is absent.
	 */
	private static String sent(String path, int i, String key) {
		List<JSONObject> l = PortalServer.received.get(path);
		return l == null || l.size() <= i ? null : l.get(i).optString(key, null);
	}

	@Test
	public void eachNewPushGivesOneNotificationAndItsIdIsKept() {
		// The first start sends ids "-1" because nothing has been shown yet, and it gets push 501,
		// which opens GameDetailActivity.
		Intent game = pushNotification();
		assertEquals("新游首发：西游降魔录", shadowOf(nm).getNotification(11000).tickerText.toString());
		assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("501", ((PushInfoVo) game.getSerializableExtra("pushdata")).id);
		assertEquals("-1", sent("/push/sdklist", 0, "ids"));

		Intent news = pushNotification(); // the next start reports 501 as shown and gets the next push
		// Removing commas tolerates a trailing separator, so "501," compares equal to "501".
		assertEquals("501", sent("/push/sdklist", 1, "ids").replace(",", ""));
		assertEquals(GameNewsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("501,502", SharedPreferencesUtils.getValueByKey(app, "id"));
	}

	@Test
	public void pushSettingOffOrNoNetworkFetchesNothing() {
		// Both starts must end with the service stopping itself, and neither may send
		// /push/sdklist.
		SharedPreferencesUtils.setValueByKey(app, "setting", "isPush", false); // as SettingActivity stores it
		ServiceController<ReportService> off = Robolectric.buildService(ReportService.class, new Intent().putExtra("flag", "push_platform"));
		off.create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(off.get()).isStoppedBySelf());

		SharedPreferencesUtils.setValueByKey(app, "setting", "isPush", true);
		// With no active network info the device looks offline to the service.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ServiceController<ReportService> offline = Robolectric.buildService(ReportService.class, new Intent().putExtra("flag", "push_platform"));
		offline.create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(offline.get()).isStoppedBySelf());
		assertNull(PortalServer.received.get("/push/sdklist"));
	}

	@Test
	public void shownIdsKeepTheNewestTenOldOnesPlusTheNewOnes() {
		// Twelve old ids plus "13," give eleven: the newest ten old ones (3 to 12) followed by 13.
		// Ids 1 and 2 drop out and the trailing comma is not kept.
		assertEquals("3,4,5,6,7,8,9,10,11,12,13", ReportService.getPushIds("1,2,3,4,5,6,7,8,9,10,11,12", "13,"));
	}

	@Test
	public void newsPushShowsNewsAndARankingTapOpensThatGamesPage() {
		// With 501 already recorded, the next push is the news push that the second start in the
		// first test also received.
		SharedPreferencesUtils.setValueByKey(app, "id", "501"); // push 501 was shown before
		GameNewsActivity news = Robolectric.buildActivity(GameNewsActivity.class, pushNotification()).setup().get();
		assertEquals("《仙剑奇缘》蓬莱仙岛资料片开启", ((TextView) news.findViewById(R.id.title)).getText().toString());
		ViewGroup ranking = (ViewGroup) news.findViewById(R.id.content);
		assertEquals(5, ranking.getChildCount());
		String name = ((TextView) ranking.getChildAt(1).findViewById(R.id.name)).getText().toString();

		// Tapping the second ranking row must open that game's detail page, pass the game in the
		// pushdata extra and finish the news page.
		ranking.getChildAt(1).performClick();
		Intent[] next = new Intent[1];
		// A one-element array lets the lambda record the started intent, since lambdas capture
		// only effectively final locals.
		TestSupport.idleUntil(() -> (next[0] = shadowOf(news).getNextStartedActivity()) != null);
		assertEquals(GameDetailActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(name, ((PushInfoVo) next[0].getSerializableExtra("pushdata")).game.name);
		assertTrue(news.isFinishing());

		assertTrue(Robolectric.buildActivity(GameNewsActivity.class).setup().get().isFinishing()); // no push data
	}

	@Test
	public void gamePushShowsGameAndReportsClickAndFinishedDownload() {
		GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, pushNotification()).setup().get();
		assertEquals("西游降魔录", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals(5, ((ViewGroup) detail.findViewById(R.id.content)).getChildCount());

		// A second tap while the first download is running must toast avd_apk_down_err. Both the
		// click report and the finished-download report go to the portal with refId 6.
		detail.findViewById(R.id.gamedown).performClick();
		detail.findViewById(R.id.gamedown).performClick();
		assertEquals(app.getString(R.string.avd_apk_down_err), ShadowToast.getTextOfLatestToast());
		TestSupport.idleUntil(() -> PortalServer.received.containsKey("/push/push_download"));
		assertEquals("501", sent("/push/push_click", 0, "id"));
		assertEquals("6", sent("/push/push_click", 0, "refId"));
		assertEquals("false", sent("/push/push_click", 0, "popularGameId"));
		assertEquals("6", sent("/push/push_download", 0, "refId"));

		TestSupport.idleUntil(() -> shadowOf(detail).getNextStartedActivity() != null); // installer after the download
		detail.findViewById(R.id.gamedown).performClick(); // downloaded already: straight to the installer
		Intent install = shadowOf(detail).getNextStartedActivity();
		// The installer is recognised by the APK MIME type on the intent.
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void failedRankingRequestLeavesGamePageUsable() {
		GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, pushNotification()).setup().get();
		// Taken before the request fails so its visibility can be checked afterwards.
		View progress = detail.findViewById(R.id.progress);
		PortalServer.stop();
		try {
			((ViewGroup) detail.findViewById(R.id.content)).getChildAt(0).performClick();
			CountDownLatch queued = new CountDownLatch(1); // runs once the request before it has failed
			// SERIAL_EXECUTOR runs tasks one at a time in submission order, so this countdown runs
			// only after the ranking task queued before it has ended. The main looper is then
			// idled to deliver that task's result.
			AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
			TestSupport.idleUntil(() -> queued.getCount() == 0);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			PortalServer.start();
		}
		// After the failure the spinner must be hidden and the page must still show the game.
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals("西游降魔录", ((TextView) detail.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void newsPicturesLoadWithoutHoldingTheScreen() throws Exception {
		SharedPreferencesUtils.setValueByKey(app, "id", "501");
		Intent intent = pushNotification();
		PushInfoVo push = (PushInfoVo) intent.getSerializableExtra("pushdata");
		CountDownLatch shown = new CountDownLatch(1);
		AtomicBoolean answeredBeforeShown = new AtomicBoolean();
		// Port 0 binds a free port. The handler holds its answer until the page is shown, or for
		// 20 seconds, and records whether it gave up waiting.
		HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pictures.createContext("/", ex -> { // answers once the page is up, or after 20 s
			try {
				// If building the page waited on this picture, shown would never be counted down
				// and the flag would end up true.
				answeredBeforeShown.set(!shown.await(20, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// The path is relative to the working directory the tests run in.
			byte[] png = Files.readAllBytes(Paths.get("stubs/portal/files/shot_4a.png"));
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		pictures.start();
		try {
			// Points the news body's image at the local server.
			push.news.content = "<p>资料片开启</p><p><img src=\"http://127.0.0.1:" + pictures.getAddress().getPort() + "/shot.png\"/></p>";
			GameNewsActivity news = Robolectric.buildActivity(GameNewsActivity.class, intent.putExtra("pushdata", push)).setup().get();
			shown.countDown();
			assertFalse(answeredBeforeShown.get());
			TextView content = (TextView) news.findViewById(R.id.detail);
			TestSupport.idleUntil(() -> content.getText().toString().contains("资料片开启"));
		} finally {
			// Delay 0 closes the server at once, even if an exchange is still waiting.
			pictures.stop(0);
		}
	}

	@Test
	public void rankingAnswerAfterLeavingTheGamePageOnlyFillsTheCache() {
		// The page is destroyed right after the first ranking row is tapped, so the answer arrives
		// with no page to show it in. It must still be cached under the game's _id.
		ActivityController<GameDetailActivity> c = Robolectric.buildActivity(GameDetailActivity.class, pushNotification()).setup();
		PushInfoVo push = (PushInfoVo) c.get().getIntent().getSerializableExtra("pushdata");
		((ViewGroup) c.get().findViewById(R.id.content)).getChildAt(0).performClick();
		c.pause().stop().destroy();
		CountDownLatch queued = new CountDownLatch(1); // runs once the request before it has ended
		AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
		TestSupport.idleUntil(() -> queued.getCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ManagerCenter.getInstance(app).loadCache(push.gameList.get(0)._id) != null);
	}

	@Test
	public void pushOfAnotherTypeGivesNoNotificationAndDoesNotCrash() {
		nm.cancelAll();
		// The service is created but given no start command, and doNotice is called directly with
		// type "3". No notification 11000 may result.
		ReportService service = Robolectric.buildService(ReportService.class).create().get();
		PushInfoVo push = new PushInfoVo();
		push.id = "509";
		push.type = "3";
		push.pushTitle = "活动";
		service.doNotice(app, push, 11000);
		assertNull(shadowOf(nm).getNotification(11000));
	}
}
