/*
 * Tests the game download path end to end: starting, queuing, pausing, resuming with a byte range,
 * checking the MD5, starting the installer, reporting to the portal and restoring saved downloads.
 * Static helpers shared with DownManegeActivityTest reset ManagerCenter through reflection, build
 * minimal GameDataVo entries, register packages with the package manager and drain started
 * intents. Downloads to DEAD_URL never connect, so they stay running at first and end up paused.
 * Downloads from the portal server complete. The tests wait for the background work with
 * TestSupport.idleUntil or settle.
 */
package com.dralefen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.ListView;

import com.dralefen.broadcast.NetworkChangeRecover;
import com.dralefen.net.CustomerHttpClient;
import com.dralefen.service.AppUpateService;
import com.dralefen.service.ReportService;
import com.dralefen.utils.Constants;
import com.dralefen.utils.Utils;
import com.dralefen.vo.DownloadVo;
import com.dralefen.vo.GameDataVo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.portal.PortalServer;

/** Download/pause/resume/install, saved downloads, network change. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTest {

	/** A port nothing listens on: such a download stays "downing". */
	static final String DEAD_URL = "http://localhost:9/";

	@Before
	public void setUp() throws Exception {
		reset();
	}

	/** A fresh ManagerCenter (as in a new process), an SD card, the stand-in with its seed data. */
	static void reset() throws Exception {
		// Clearing the private static instance makes the next getInstance build a new manager,
		// dropping lists left by earlier tests.
		Field f = ManagerCenter.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		// Marks external storage as mounted, so the app sees an SD card to download to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.startPortal();
		PortalServer.reset();
	}

	static MainContainerActivityGroup startMainChecked() {
		MainContainerActivityGroup main = TestSupport.startMain().get();
		// Waits for the manager's update-check flag, so lists such as the normal games are filled
		// before a test reads them.
		TestSupport.idleUntil(() -> ManagerCenter.getInstance(main).isAppUpateCheck);
		return main;
	}

	static ListView hallList(MainContainerActivityGroup main) {
		// A one-element array lets the lambda keep the list it found.
		ListView[] l = new ListView[1];
		TestSupport.idleUntil(() -> (l[0] = (ListView) main.getCurrentActivity().findViewById(R.id.listView)) != null
				&& l[0].getAdapter() != null && l[0].getAdapter().getCount() > 1);
		// Layout gives the list child views whose buttons the tests can click.
		l[0].measure(0, 0);
		l[0].layout(0, 0, 480, 2000);
		return l[0];
	}

	static GameDataVo game(String pkg, String url) {
		GameDataVo g = new GameDataVo();
		// The id is "9" plus the package name's length, e.g. "dead" gives "94"; two packages of
		// equal length share an id.
		g._id = "9" + pkg.length();
		g.name = pkg;
		g.packageName = pkg;
		g.versionCode = 1;
		g.url = url;
		return g;
	}

	/** What the installer leaves behind: the package installed in the package manager. */
	static void install(String pkg, int versionCode) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = versionCode;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		// Registering with the package manager makes the app find the package installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	static Intent startedActivity(String action) {
		Intent i;
		// Consumes every started activity it passes, so a later call cannot see the intents
		// skipped here.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	static boolean reported(JSONObject expected) {
		List<JSONObject> l = PortalServer.received.get("/game/statistics");
		// Compares serialized JSON, so key order and number form must match exactly; a null list
		// means nothing was reported.
		return l != null && l.stream().anyMatch(j -> j.toString().equals(expected.toString()));
	}

	@Test
	public void listRowDownloadsChecksMd5InstallsAndReports() throws Exception {
		MainContainerActivityGroup main = startMainChecked();
		ListView list = hallList(main);
		GameDataVo game = (GameDataVo) list.getAdapter().getItem(0);
		list.getChildAt(0).findViewById(R.id.lay_down_btn).performClick();
		ManagerCenter mc = ManagerCenter.getInstance(main);
		TestSupport.idleUntil(() -> mc.getManage_apkDownloadedList().contains(game));

		File apk = new File(game.downloadVo.fileDirectory);
		// The file takes the URL's last path segment as its name inside the download directory.
		assertEquals(Constants.CONFIG_DOWNLOADPATH + game.url.substring(game.url.lastIndexOf('/') + 1), apk.getPath());
		assertEquals(game.MD5, ManagerCenter.getFileMD5(apk));
		Intent install = startedActivity(Intent.ACTION_VIEW);
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The finished download leaves a notification under id 200000.
		assertNotNull(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(200000));
		// The report body must be statisticsType 1 with the game id as a number.
		JSONObject stat = new JSONObject().put("statisticsType", 1).put("id", Integer.parseInt(game._id));
		TestSupport.idleUntil(() -> reported(stat));
	}

	@Test
	public void md5MismatchStartsNoInstaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GameDataVo game = game("com.example.games.tower", "http://api.gameportal.example:8080/files/apk/com.example.games.tower_5.apk");
		// A digest that differs from the file's, so the finished download starts no installer.
		game.MD5 = "0123456789abcdef0123456789abcdef";
		game.startDownload(app);
		TestSupport.idleUntil(() -> ManagerCenter.getInstance(app).getManage_apkDownloadedList().contains(game));
		assertNull(startedActivity(Intent.ACTION_VIEW));
	}

	@Test
	public void savedPausedDownloadComesBackAndResumesWithRange() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		byte[] body = Files.readAllBytes(Paths.get("stubs/portal/files/apk/placeholder-b.apk"));
		GameDataVo saved = game("com.example.games.empire", "http://api.gameportal.example:8080/files/apk/com.example.games.empire_23.apk");
		saved.tagStatus = 1;
		saved.size = body.length;
		saved.downloadVo = new DownloadVo();
		saved.downloadVo.fileName = "com.example.games.empire_23.apk";
		saved.downloadVo.fileDirectory = Constants.CONFIG_DOWNLOADPATH + saved.downloadVo.fileName;
		// The saved entry records 3000 bytes done, and exactly those 3000 bytes are on disk, so a
		// resume has to fetch the remainder.
		saved.downloadVo.downloadSize = 3000;
		saved.downloadVo.fileSize = body.length - 1;
		File file = new File(saved.downloadVo.fileDirectory);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Arrays.copyOf(body, 3000));
		// Saved before the main screen starts, so the new manager loads it into the downing list
		// as paused.
		Utils.saveGameData(app, new ArrayList<>(Arrays.asList(saved)));

		MainContainerActivityGroup main = startMainChecked();
		List<GameDataVo> downing = ManagerCenter.getInstance(main).getManage_apkDowningList();
		TestSupport.idleUntil(() -> downing.size() == 1);
		GameDataVo restored = downing.get(0);
		assertEquals("pause", restored.downSwitch);
		assertEquals(1, restored.tagStatus);
		restored.startDownload(main);
		TestSupport.idleUntil(() -> ManagerCenter.getInstance(main).getManage_apkDownloadedList().contains(restored));
		// The whole body on disk shows the rest was written after the first 3000 bytes.
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		assertNotNull(startedActivity(Intent.ACTION_VIEW));
	}

	@Test
	public void atMostThreeRunAndAPauseStartsTheWaitingOne() {
		Application app = RuntimeEnvironment.getApplication();
		GameDataVo[] g = new GameDataVo[4];
		for (int i = 0; i < 4; i++) {
			// Four downloads to a dead URL: the first three run and the fourth waits.
			g[i] = game("p" + i, DEAD_URL + "p" + i + ".apk");
			g[i].startDownload(app);
		}
		assertEquals("downing downing downing wait", g[0].downSwitch + " " + g[1].downSwitch + " " + g[2].downSwitch + " " + g[3].downSwitch);
		// Pausing one frees a slot, which the waiting download takes at once.
		g[0].pauseDownload(app);
		assertEquals("pause", g[0].downSwitch);
		assertEquals("downing", g[3].downSwitch);
	}

	@Test
	public void checksBeforeDownload() {
		Application app = RuntimeEnvironment.getApplication();
		// An empty URL shows a toast and downloads nothing.
		game("empty", "").startDownload(app);
		assertEquals("精彩游戏 即将面世！", ShadowToast.getTextOfLatestToast());

		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// With wifi off, a game of 8 × 1024 × 1024 = 8388608 bytes asks for confirmation:
		// downSwitch stays null until the dialog's ok button is clicked.
		GameDataVo big = game("big", DEAD_URL + "big.apk");
		big.size = 8L * 1024 * 1024;
		big.startDownload(app);
		assertNull(big.downSwitch);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals("downing", big.downSwitch);

		// With no active network, the download is refused with a toast and its state stays null.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		GameDataVo offline = game("offline", DEAD_URL + "offline.apk");
		offline.startDownload(app);
		assertEquals("请开启网络再下载！", ShadowToast.getTextOfLatestToast());
		assertNull(offline.downSwitch);
	}

	@Test
	public void wifiGoingOffPausesDownloadsAndRestartsServices() {
		MainContainerActivityGroup main = TestSupport.startMain().get();
		Application app = RuntimeEnvironment.getApplication();
		GameDataVo g = game("net", DEAD_URL + "net.apk");
		g.startDownload(main);
		// Clears earlier service starts, so only those caused by the broadcast are counted.
		shadowOf(app).clearStartedServices();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idleUntil(() -> true);
		assertEquals("pause", g.downSwitch);
		List<String> started = new ArrayList<>();
		Intent s;
		while ((s = shadowOf(app).getNextStartedService()) != null) {
			started.add(s.getComponent().getClassName());
		}
		// The message lists the started services if the check fails; the network receiver must
		// also still be registered.
		assertTrue(started.toString(), started.contains(ReportService.class.getName()) && started.contains(AppUpateService.class.getName()));
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).stream()
				.anyMatch(r -> r instanceof NetworkChangeRecover));
	}

	@Test
	public void resumeAnsweredWithTheWholeFileWritesItFromTheStart() throws Exception {
		byte[] body = Files.readAllBytes(Paths.get("stubs/portal/files/apk/placeholder-b.apk"));
		// Port 0 takes any free port, read back when the URL is built.
		HttpServer noRanges = HttpServer.create(new InetSocketAddress("localhost", 0), 0); // a server that ignores Range
		noRanges.createContext("/", ex -> {
			// Always the whole body with status 200, whatever Range header the request carries.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		noRanges.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			GameDataVo g = game("com.example.games.empire", "http://localhost:" + noRanges.getAddress().getPort() + "/empire.apk");
			g.downloadVo = new DownloadVo();
			// A 3000-byte partial file and a matching saved offset, so the start is a resume.
			g.downloadVo.downloadSize = 3000;
			g.downloadVo.fileSize = body.length - 1;
			File file = new File(Constants.CONFIG_DOWNLOADPATH + "empire.apk");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), Arrays.copyOf(body, 3000));
			g.startDownload(app);
			TestSupport.settle();
			// The server ignores the range, so the app must write from byte 0; appending would
			// leave 3000 extra bytes at the front.
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		} finally {
			// stop(0) closes at once, even when an assertion failed.
			noRanges.stop(0);
		}
	}

	@Test
	public void downloadThatCannotConnectIsPausedAndCanStartAgain() {
		Application app = RuntimeEnvironment.getApplication();
		GameDataVo g = game("refused", DEAD_URL + "refused.apk");
		g.startDownload(app);
		TestSupport.settle();
		// Once background work has settled, the failed connection has left the download paused and
		// not running, and a new start is accepted.
		assertEquals("pause", g.downSwitch);
		assertFalse(g.downloadVo.isRunning);
		g.startDownload(app);
		assertEquals("downing", g.downSwitch);
	}

	@Test
	public void downloadRunsInAProcessWhoseMainScreenNeverStarted() {
		// Keeps the static client and main instance so the finally block can put them back for
		// later tests.
		DefaultHttpClient client = CustomerHttpClient.customerHttpClient;
		MainContainerActivityGroup main = MainContainerActivityGroup.instance;
		CustomerHttpClient.customerHttpClient = null; // as in a new process, e.g. opened from a push notification
		MainContainerActivityGroup.instance = null;
		try {
			Application app = RuntimeEnvironment.getApplication();
			GameDataVo game = game("com.example.games.tower", "http://api.gameportal.example:8080/files/apk/com.example.games.tower_5.apk");
			game.startDownload(app);
			TestSupport.settle();
			assertTrue(ManagerCenter.getInstance(app).getManage_apkDownloadedList().contains(game));
		} finally {
			MainContainerActivityGroup.instance = main;
			// The old client is put back only if none was created during the test; otherwise the
			// app keeps the one it made.
			if (CustomerHttpClient.customerHttpClient == null) {
				CustomerHttpClient.customerHttpClient = client;
			}
		}
	}
}
