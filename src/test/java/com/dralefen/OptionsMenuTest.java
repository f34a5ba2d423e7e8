/*
 * Exercises the popup that the Menu key opens over the main screen group and over the login
 * screen. setUp starts the portal and nulls the CustomMenuMoreView singleton field before starting
 * the main group, so each test reads a popup tied to its own main. pressMenu sends a real key
 * down/up pair through the decor view, idling the main looper before and after, then fetches the
 * singleton. clickItem taps one item and returns the class name of the activity start recorded on
 * the application's shadow.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dralefen.view.CustomMenuMoreView;
import com.dralefen.vo.GameDataVo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Menu key's popup (Manage / Setting / About / Exit) anchored on the main screen's top bar. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest extends AppTest {

	/**
	 * Started fresh in setUp for every test.
	 */
	private MainContainerActivityGroup main;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.startPortal();
		// The popup is a process-wide singleton holding the context it was first made with.
		Field f = CustomMenuMoreView.class.getDeclaredField("myCustomMenuMoreView");
		f.setAccessible(true);
		// Passing null as the target sets the static field to null, so a popup left over from an
		// earlier test is not what these tests read.
		f.set(null, null);
		main = TestSupport.startMain().get();
	}

	private static CustomMenuMoreView pressMenu(Activity screen) {
		// Idling first lets the screen's pending posts run before the key arrives. Idling
		// afterwards lets any posted show complete before isShowing is read.
		shadowOf(Looper.getMainLooper()).idle();
		View window = screen.getWindow().getDecorView(); // where the system delivers keys
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		return CustomMenuMoreView.getInstance(screen);
	}

	private String clickItem(CustomMenuMoreView menu, int id) {
		menu.getContentView().findViewById(id).performClick();
		// Starts are recorded on the application's shadow and popped in order. It throws
		// NullPointerException if the item started nothing.
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuKeyOnHallShowsMenuWhoseSettingOpensSettings() {
		CustomMenuMoreView menu = pressMenu(main);
		assertTrue(menu.isShowing());
		// topViewBg is a static view on CustomMenuMoreView and must be visible while the popup
		// shows.
		assertEquals(View.VISIBLE, CustomMenuMoreView.topViewBg.getVisibility());
		assertEquals(SettingActivity.class.getName(), clickItem(menu, R.id.more_menu_item_setting));
		// Choosing an item must also dismiss the popup.
		assertFalse(menu.isShowing());
	}

	@Test
	public void manageAboutAndExitItems() {
		CustomMenuMoreView menu = pressMenu(main);
		assertEquals(DownManegeActivity.class.getName(), clickItem(menu, R.id.more_menu_item_manage));
		assertEquals(AboutActivity.class.getName(), clickItem(menu, R.id.more_menu_item_about));
		menu.getContentView().findViewById(R.id.more_menu_item_exit).performClick();
		// Tapping exit alone must stop GameService, before any choice is made in the confirmation
		// dialog.
		assertEquals(GameService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals(app.getString(R.string.exit_title), ((TextView) exit.findViewById(R.id.title)).getText().toString());
		exit.findViewById(R.id.cancel).performClick(); // OK would exit the process
		// After cancel, the static instance must still be this main and it must not be finishing,
		// so the app keeps running.
		assertTrue(MainContainerActivityGroup.instance == main && !main.isFinishing());
	}

	@Test
	public void menuKeyOnGiftUserCentreAndLoginScreens() {
		// The popup must open whichever tab the host shows. It is dismissed between presses so
		// that isShowing reflects only the new press.
		main.getTabHost().setCurrentTab(1);
		assertTrue(pressMenu(main).isShowing());
		CustomMenuMoreView.getInstance(main).dismiss();
		main.getTabHost().setCurrentTab(3);
		assertTrue(pressMenu(main).isShowing());
		CustomMenuMoreView.getInstance(main).dismiss();
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		assertTrue(pressMenu(login).isShowing());
	}

	@Test
	public void manageBubbleShowsWhileDownloadingOrDownloadedButNotInstalled() {
		// ManagerCenter is a singleton whose lists persist across tests, so the originals are
		// saved here and restored in finally even if an assertion fails.
		ManagerCenter mc = ManagerCenter.getInstance(main);
		List<GameDataVo> downing = mc.getManage_apkDowningList(), downloaded = mc.getManage_apkDownloadedList(),
				installed = mc.getManage_apkGameList();
		try {
			bubble(mc);
		} finally { // the lists outlive this test
			mc.setManage_apkDowningList(downing);
			mc.setManage_apkDownloadedList(downloaded);
			mc.setManage_apkGameList(installed);
		}
	}

	/**
	 * Three cases for the manage bubble: downloaded but not installed shows it, the same package
	 * installed hides it, and downloading shows it again. The later checks reuse the bubble view
	 * found first, so they rely on show(main) refreshing the same singleton's content.
	 */
	private void bubble(ManagerCenter mc) {
		GameDataVo apk = new GameDataVo();
		apk.packageName = "com.example.game";
		mc.setManage_apkDowningList(new ArrayList<GameDataVo>());
		mc.setManage_apkDownloadedList(new ArrayList<>(Arrays.asList(apk)));
		mc.setManage_apkGameList(new ArrayList<GameDataVo>());
		View bubble = pressMenu(main).getContentView().findViewById(R.id.more_menu_item_manage_bubble);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		CustomMenuMoreView.getInstance(main).dismiss();

		mc.setManage_apkGameList(new ArrayList<>(Arrays.asList(apk)));
		CustomMenuMoreView.show(main);
		assertEquals(View.GONE, bubble.getVisibility());
		CustomMenuMoreView.getInstance(main).dismiss();

		mc.setManage_apkDowningList(new ArrayList<>(Arrays.asList(apk)));
		mc.setManage_apkDownloadedList(new ArrayList<GameDataVo>());
		CustomMenuMoreView.show(main);
		assertEquals(View.VISIBLE, bubble.getVisibility());
	}
}
