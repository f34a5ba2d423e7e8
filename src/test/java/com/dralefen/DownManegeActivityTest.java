/*
 * Exercises the download-manager screen: its rows for downloading, downloaded and installed games,
 * the actions each row offers, its network-error panel and its refresh on a game-list broadcast.
 * Each test resets the manager singleton and the portal server through DownloadTest.reset, and
 * registers installed packages with the package manager. The first test then opens the screen from
 * the download notification's saved intent, the path a user's tap takes. Rows are laid out by hand
 * before their buttons are clicked.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralefen.vo.GameDataVo;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The download manager and its rows' actions. */
@RunWith(RobolectricTestRunner.class)
public class DownManegeActivityTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		DownloadTest.reset();
	}

	private static View row(ListView list, int position) {
		// A ListView builds its child views only when measured and laid out; a 3000-pixel height
		// leaves room for every row, so getChildAt(position) matches the adapter position.
		list.measure(0, 0);
		list.layout(0, 0, 480, 3000);
		return list.getChildAt(position);
	}

	@Test
	public void notificationOpensManagerWhoseRowsAct() {
		// An installed package at version 131 gives the manager one normal entry once its update
		// check runs.
		DownloadTest.install("com.example.games.racing", 131);
		ActivityController<MainContainerActivityGroup> c = TestSupport.startMain();
		MainContainerActivityGroup main = c.get();
		ManagerCenter mc = ManagerCenter.getInstance(main);
		TestSupport.idleUntil(() -> mc.isAppUpateCheck && mc.getDataVoNormals().size() == 1);
		GameDataVo done = DownloadTest.game("com.example.games.tower", "http://api.gameportal.example:8080/files/apk/com.example.games.tower_5.apk");
		done.startDownload(main);
		// Waits until this download finishes and lands in the downloaded list.
		TestSupport.idleUntil(() -> mc.getManage_apkDownloadedList().contains(done));
		GameDataVo downing = DownloadTest.game("dead", DownloadTest.DEAD_URL + "dead.apk");
		// The dead URL keeps this one downloading, giving the third kind of row.
		downing.startDownload(main);

		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Hands the notification's saved intent to the main screen, which starts the manager; the
		// loop skips other started activities until it finds that one.
		c.newIntent(shadowOf(nm.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent());
		Intent open;
		do {
			open = shadowOf(main.getApplication()).getNextStartedActivity();
		} while (open.getComponent() == null || !open.getComponent().getClassName().equals(DownManegeActivity.class.getName()));
		DownManegeActivity m = Robolectric.buildActivity(DownManegeActivity.class, open).setup().get();
		ListView list = (ListView) m.findViewById(R.id.mlist);
		assertEquals(3, list.getCount()); // downloading, downloaded, installed

		// Tapping a row's top area shows its action panel.
		row(list, 1).findViewById(R.id.ll_01).performClick();
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ll_02).getVisibility());
		// On a downloaded row, down_open starts a chooser wrapping a send intent.
		row(list, 1).findViewById(R.id.down_open).performClick();
		Intent share = DownloadTest.startedActivity(Intent.ACTION_CHOOSER);
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		row(list, 1).findViewById(R.id.down_detail).performClick();
		assertEquals(done._id, shadowOf(m).getNextStartedActivity().getStringExtra("gameId"));
		// On the installed row, down_manager opens the system app-details page for its package.
		row(list, 2).findViewById(R.id.down_manager).performClick();
		assertEquals(Uri.parse("package:com.example.games.racing"),
				DownloadTest.startedActivity("android.settings.APPLICATION_DETAILS_SETTINGS").getData());

		File apk = new File(done.downloadVo.fileDirectory);
		row(list, 1).findViewById(R.id.down_manager).performClick(); // delete
		// Deleting removes both the APK file and the entry from the downloaded list.
		assertFalse(apk.exists() || mc.getManage_apkDownloadedList().contains(done));
		row(list, 0).findViewById(R.id.down_open).performClick(); // cancel
		assertFalse(mc.getManage_apkDowningList().contains(downing));
		// After the delete and the cancel, only the installed game's row is left.
		assertEquals(1, list.getCount());

		// the row the cancelled download had now shows the installed game; a new start of that
		// download elsewhere does not reach it
		View installed = row(list, 0);
		downing.startDownload(main);
		// The view still shows the installed game after the new start, so its status text stays
		// empty.
		assertEquals("", ((TextView) installed.findViewById(R.id.tv_down)).getText().toString());
	}

	@Test
	public void withoutNetworkTheErrorPanelsRetryRunsTheCheck() {
		DownloadTest.install("com.example.games.racing", 131);
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		// With no active network, the screen shows its error panel on creation.
		shadowOf(cm).setActiveNetworkInfo(null);
		DownManegeActivity m = Robolectric.buildActivity(DownManegeActivity.class).setup().get();
		assertEquals(View.VISIBLE, m.findViewById(R.id.lay_net_err).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(wifi);
		// The network is restored before retry so the check can fill the list with the installed
		// game.
		m.findViewById(R.id.network_err_refresh).performClick();
		// the game-list update on the way may show the list before the check has filled it
		TestSupport.idleUntil(() -> m.findViewById(R.id.lay_net_err).getVisibility() == View.GONE
				&& ((ListView) m.findViewById(R.id.mlist)).getCount() == 1);
		assertEquals(1, ((ListView) m.findViewById(R.id.mlist)).getCount());
	}

	@Test
	public void aGameListUpdateRefreshesTheOpenManager() {
		DownloadTest.install("com.example.games.racing", 131);
		MainContainerActivityGroup main = DownloadTest.startMainChecked();
		ManagerCenter mc = ManagerCenter.getInstance(main);
		TestSupport.idleUntil(() -> mc.getDataVoNormals().size() == 1);
		DownManegeActivity m = Robolectric.buildActivity(DownManegeActivity.class).setup().get();
		ListView list = (ListView) m.findViewById(R.id.mlist);
		assertEquals(1, list.getCount());
		GameDataVo downing = DownloadTest.game("dead", DownloadTest.DEAD_URL + "dead.apk");
		downing.startDownload(main);
		// The broadcast makes the open screen reload from the manager, adding the new downloading
		// row to the installed one.
		m.sendBroadcast(new Intent("com.dralefen.gamelist_update"));
		TestSupport.idleUntil(() -> list.getCount() == 2);
	}
}
