/*
 * Exercises, under Robolectric, how the app tracks installed games. DownloadTest helpers fake
 * installed packages and start the main screen. ManagerCenter's lists are then checked as the
 * upgrade check and package broadcasts move a game between the downloaded, install, normal and
 * update lists. ReportService starts are either run or inspected to see which statistics go out.
 * Much of this work finishes on background threads or later on the main looper, so the tests poll
 * with TestSupport.idleUntil instead of asserting at once.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.dralefen.service.ReportService;
import com.dralefen.vo.GameDataVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The upgrade check and its notification; installs and removals seen by PackageReceiver. */
@RunWith(RobolectricTestRunner.class)
public class InstalledGamesTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, because each test installs packages and reads ManagerCenter's
		// lists on the assumption that they start from DownloadTest's reset state.
		DownloadTest.reset();
	}

	@Test
	public void upgradeCheckSortsInstalledGamesAndNotifiesUpdates() {
		DownloadTest.install("com.example.games.empire", 20);
		DownloadTest.install("com.example.games.racing", 131);
		// The list assertions come right after this call, so they depend on startMainChecked
		// returning only once the upgrade check has filled the lists.
		MainContainerActivityGroup main = DownloadTest.startMainChecked();
		ManagerCenter mc = ManagerCenter.getInstance(main);
		assertEquals("com.example.games.empire", mc.getDataVoUpdates().get(0).packageName);
		assertEquals(23, mc.getDataVoUpdates().get(0).updateGame.versionCode);
		assertEquals("com.example.games.racing", mc.getDataVoNormals().get(0).packageName);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The update notification is posted asynchronously, so the test polls for id 200100 to
		// appear instead of checking once.
		TestSupport.idleUntil(() -> shadowOf(nm).getNotification(200100) != null);
	}

	/** Runs ReportService as the system would for the next start the app asked for. */
	private static void runReportService(Application app) {
		// Each pass takes the next queued service start. The loop drops every start that is not
		// ReportService or that carries a "flag" extra, until it reaches a plain ReportService
		// intent.
		Intent i;
		do {
			i = shadowOf(app).getNextStartedService();
		} while (!i.getComponent().getClassName().equals(ReportService.class.getName()) || i.hasExtra("flag"));
		// Building the service and calling startCommand with the found intent plays the system's
		// part. The report is only sent once this command runs, which DownloadTest.reported relies
		// on afterwards.
		Robolectric.buildService(ReportService.class, i).create().startCommand(0, 1);
	}

	@Test
	public void installAndRemovalFollowTheListsDeleteTheApkAndReport() throws Exception {
		MainContainerActivityGroup main = DownloadTest.startMainChecked();
		ManagerCenter mc = ManagerCenter.getInstance(main);
		Application app = RuntimeEnvironment.getApplication();
		GameDataVo game = DownloadTest.game("com.example.games.tower", "http://api.gameportal.example:8080/files/apk/com.example.games.tower_5.apk");
		// The id "3" and versionCode 5 set here are the values the expected report bodies contain,
		// as id 3 and versionCode "5".
		game._id = "3";
		game.versionCode = 5;
		game.startDownload(main);
		TestSupport.idleUntil(() -> mc.getManage_apkDownloadedList().contains(game));
		// The apk path is captured before the install so the test can still check afterwards that
		// the file was deleted.
		File apk = new File(game.downloadVo.fileDirectory);

		// The package is registered with the package manager before the ADDED broadcast, as the
		// system would do for a real install.
		DownloadTest.install(game.packageName, 5);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + game.packageName)));
		TestSupport.idleUntil(() -> "install".equals(game.downSwitch));
		// After installation the game must both leave the downloaded list and have its apk file
		// removed.
		assertFalse(mc.getManage_apkDownloadedList().contains(game) || apk.exists());
		assertEquals(game, mc.getManage_apkInstallList().get(0));
		runReportService(app);
		assertNotNull(DownloadTest.startedActivity(Intent.ACTION_VIEW));
		// statisticsType 2 is the install report. The id goes in as the number 3 but versionCode
		// as the string "5", the form the received body is compared in.
		JSONObject installed = new JSONObject().put("statisticsType", 2).put("id", 3)
				.put("packageName", game.packageName).put("versionCode", "5");
		assertEquals(true, DownloadTest.reported(installed));

		// The package is removed from the package manager before the REMOVED broadcast, so the
		// receiver sees it already gone.
		shadowOf(app.getPackageManager()).deletePackage(game.packageName);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + game.packageName)));
		TestSupport.idleUntil(() -> "remove".equals(game.downSwitch));
		assertFalse(mc.getDataVoNormals().contains(game));
		runReportService(app);
		// The removal report uses statisticsType 3, and its versionCode is the literal string
		// "null" rather than a version.
		assertEquals(true, DownloadTest.reported(new JSONObject().put("statisticsType", 3).put("id", 3)
				.put("packageName", game.packageName).put("versionCode", "null")));
	}

	@Test
	public void installOfAnUntrackedAppPutsNoEmptyEntryInTheInstallList() {
		MainContainerActivityGroup main = DownloadTest.startMainChecked();
		ManagerCenter mc = ManagerCenter.getInstance(main);
		DownloadTest.install("com.example.notes", 3);
		// com.example.notes was never tracked as a game, so the receiver has no GameDataVo for it.
		// The install list must not gain a null in its place.
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
		// A single idle of the main looper is enough, since the assertion is only that no null
		// entry appears.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mc.getManage_apkInstallList().contains(null));
	}

	@Test
	public void upgradeIsNoRemovalAndItsInstallIsTheUpdate() {
		DownloadTest.install("com.example.games.empire", 20);
		MainContainerActivityGroup main = DownloadTest.startMainChecked();
		ManagerCenter mc = ManagerCenter.getInstance(main);
		Application app = RuntimeEnvironment.getApplication();
		GameDataVo empire = mc.getDataVoUpdates().get(0);
		// Services started during startup are cleared, so that the loop below counts only starts
		// caused by the two upgrade broadcasts.
		shadowOf(app).clearStartedServices();

		// the system's broadcasts for an upgrade: the old version goes, the new one comes
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + empire.packageName))
				.putExtra(Intent.EXTRA_REPLACING, true));
		// The new version 23 is registered between the two broadcasts, as during a real upgrade.
		DownloadTest.install(empire.packageName, 23);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + empire.packageName))
				.putExtra(Intent.EXTRA_REPLACING, true));
		shadowOf(Looper.getMainLooper()).idle();
		// Because the REMOVED broadcast carried EXTRA_REPLACING, it must not count as a removal.
		// The following ADDED turns the update into an install.
		assertEquals("install", empire.downSwitch);
		// Once installed at the newer version, the game leaves both the update list and updateMap,
		// which is keyed by package name.
		assertFalse(mc.getDataVoUpdates().contains(empire) || mc.updateMap.containsKey(empire.packageName));
		assertEquals(empire, mc.getDataVoNormals().get(0));
		List<String> reports = new ArrayList<>();
		Intent s;
		// Collects the "type" extra of every unflagged ReportService start. Exactly "[2]" means
		// one install report and no removal report (3).
		while ((s = shadowOf(app).getNextStartedService()) != null) {
			if (s.getComponent().getClassName().equals(ReportService.class.getName()) && !s.hasExtra("flag")) {
				reports.add(s.getStringExtra("type"));
			}
		}
		assertEquals("[2]", reports.toString());
	}

	@Test
	public void openOnAListedGameUninstalledUnseenDropsItsRecord() {
		MainContainerActivityGroup main = DownloadTest.startMainChecked();
		Application app = RuntimeEnvironment.getApplication();
		ListView list = DownloadTest.hallList(main);
		GameDataVo game = (GameDataVo) list.getAdapter().getItem(0);
		// The first row of the hall list is installed at the very version the list shows, so the
		// game counts as installed and up to date.
		DownloadTest.install(game.packageName, game.versionCode);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + game.packageName)));
		TestSupport.idleUntil(() -> "install".equals(game.downSwitch));

		// removed while no removal broadcast reached the app
		shadowOf(app.getPackageManager()).deletePackage(game.packageName);
		// The package was deleted without any REMOVED broadcast. Tapping the row's button must
		// therefore find it missing, mark it "remove" and start no activity.
		list.getChildAt(0).findViewById(R.id.lay_down_btn).performClick();
		assertEquals("remove", game.downSwitch);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
