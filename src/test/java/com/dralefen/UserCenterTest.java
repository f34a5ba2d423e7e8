/*
 * Tests of UserCenterActivity and of UserCenterCardActivity. UserCenterActivity shows the
 * logged-in account from Constants.userCenterInfoVo, its installed games, and rows leading to the
 * profile card and safety screens. UserCenterCardActivity edits the nickname, age and sex. fresh()
 * leaves no stored account, cached user-centre data or online-log timer. userCentre() logs in
 * through ManagerCenter.autoLoginThread, waits for the LKEY preference, then opens the screen and
 * waits until the account text shows. The small static helpers (text, type, click, toast, next,
 * lastBody, res) are imported by the other user tests, which read request bodies from
 * PortalServer.received per path.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralefen.utils.Constants;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.vo.GameDataVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.portal.PortalServer;

/** The user centre on tab 3 and the profile card; helpers for the other user tests. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends AppTest {
	/**
	 * The user centre's cached info is stored in this file.
	 * lostSessionKeepsTheCachedCopyAndProfileNeedsLogin reads it back with an ObjectInputStream.
	 */
	static final File CACHE = new File(Constants.CONFIG_USER_TEMP_PATH + "userCenter/usercenterinfo.dat");

	/** A fresh stand-in; no stored account, cached user centre or user info. */
	static Application fresh() {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.startPortal();
		PortalServer.reset();
		// userCenterInfoVo is static and survives from the previous test. Nulling it and deleting
		// CACHE removes both the in-memory and on-disk copies.
		Constants.userCenterInfoVo = null;
		CACHE.delete();
		// The saved accounts are cleared by an update on the provider's user/delete URI with empty
		// values.
		app.getContentResolver().update(Uri.parse("content://com.zhuogameprovider/user/delete"), new ContentValues(), null, null);
		// The online-log timer is stopped so that a later login can schedule it again.
		ManagerCenter.getInstance(app).stopOnlineLogThread();
		return app;
	}

	/** Logs in by the app's start-up path (nothing stored: it registers) and opens the user centre. */
	static UserCenterActivity userCentre() {
		Application app = fresh();
		ManagerCenter.getInstance(app).autoLoginThread(app);
		// With nothing stored, autoLoginThread registers a new account. The LKEY preference
		// becoming non-null marks that this has finished.
		TestSupport.idleUntil(() -> SharedPreferencesUtils.getValueByKey(app, "LKEY") != null);
		UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// The account text is filled only after the user info arrives, so callers never get a
		// screen that is still empty.
		TestSupport.idleUntil(() -> text(uc, R.id.user_account).length() > 0);
		return uc;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitToast(String text) {
		TestSupport.idleUntil(() -> ShadowToast.showedToast(text));
	}

	/**
	 * This takes the next started intent, checks that it targets type, and builds that activity
	 * with the same intent so its extras reach it.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static JSONObject lastBody(String path) {
		List<JSONObject> l = PortalServer.received.get(path);
		// received.get returns null for a path never requested, so this is called only after the
		// app has sent a request to path. It returns the body of the most recent one.
		return l.get(l.size() - 1);
	}

	static int res(View v, boolean background) {
		// getCreatedFromResId gives the resource id the drawable was loaded from. background
		// selects the view's background, which the VIP badge uses; otherwise the ImageView's image
		// is read.
		return shadowOf(background ? v.getBackground() : ((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabThreeShowsTheAccountAndItsInstalledGames() {
		Application app = fresh();
		MainContainerActivityGroup main = TestSupport.startMain().get();
		TestSupport.idleUntil(() -> SharedPreferencesUtils.getValueByKey(app, "LKEY") != null);
		main.getTabHost().setCurrentTab(3);
		UserCenterActivity uc = (UserCenterActivity) main.getCurrentActivity();
		TestSupport.idleUntil(() -> text(uc, R.id.user_account).length() > 0);
		assertEquals(Constants.userCenterInfoVo.account.code, text(uc, R.id.user_account));
		// These values are the expected state of the account PortalServer registered at login:
		// lottery 100, three messages, the default head picture and vip0.
		assertEquals("100", text(uc, R.id.user_lottery));
		assertEquals("3", text(uc, R.id.user_center_msg_count));
		assertEquals(R.drawable.user_center_head, res(uc.findViewById(R.id.user_head_pic), false));
		assertEquals(R.drawable.vip0, res(uc.findViewById(R.id.user_vip), true));

		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.example.games.sanguo";
		// Installing the package through the shadow package manager makes it count as installed.
		// The broadcast makes the screen reload its grid from ManagerCenter's game list, which now
		// holds one game with _id "1".
		shadowOf(app.getPackageManager()).installPackage(pkg);
		GameDataVo game = new GameDataVo();
		game._id = "1";
		game.packageName = pkg.packageName;
		ManagerCenter.getInstance(app).setManage_apkGameList(new ArrayList<>(List.of(game)));
		app.sendBroadcast(new Intent("android.intent.action.myGames"));
		GridView grid = (GridView) uc.findViewById(R.id.user_games);
		TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 1);
		// getView builds the row, and clicking it must open MicroDetailActivity with that game's
		// _id as "gameId".
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent detail = shadowOf(uc).getNextStartedActivity();
		assertEquals(MicroDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("gameId"));

		// the last game is removed: the grid empties and the no-game layout shows
		ManagerCenter.getInstance(app).setManage_apkGameList(new ArrayList<>());
		app.sendBroadcast(new Intent("android.intent.action.myGames"));
		TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, uc.findViewById(R.id.user_center_no_game_layout).getVisibility());
	}

	@Test
	public void profileRowsWaitForTheUserInfo() {
		Application app = fresh();
		// LKEY is set but userCenterInfoVo stays null, so each of the three clicks is ignored. The
		// null next intent shows that none of them opened a screen.
		SharedPreferencesUtils.setValueByKey(app, "LKEY", "stale"); // logged in, but no user info is cached or comes
		UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		click(uc, R.id.user_head_pic);
		click(uc, R.id.user_card_layout);
		click(uc, R.id.user_safe_layout);
		assertNull(Constants.userCenterInfoVo);
		assertNull(shadowOf(uc).getNextStartedActivity());
	}

	@Test
	public void headPictureAsksForSexWhileUnset() throws Exception {
		UserCenterActivity uc = userCentre();
		click(uc, R.id.user_head_pic);
		// With no sex chosen, ok only shows a toast and leaves the dialog open. After the man icon
		// is chosen, resetInfo is sent with sex 0 and the head picture becomes
		// user_center_man_online.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("请选择性别", toast());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.user_man_icon).performClick();
		dialog.findViewById(R.id.ok).performClick();
		waitToast(uc.getString(R.string.user_info_update_success));
		assertEquals(0, lastBody("/account/resetInfo").getInt("sex"));
		TestSupport.idleUntil(() -> res(uc.findViewById(R.id.user_head_pic), false) == R.drawable.user_center_man_online);
	}

	@Test
	public void lostSessionKeepsTheCachedCopyAndProfileNeedsLogin() {
		Application app = RuntimeEnvironment.getApplication();
		GameDataVo installed = new GameDataVo();
		// The game list is filled before userCentre(). fresh() does not clear ManagerCenter's game
		// list, so the login runs with this installed game in place.
		installed.icon = app.getDrawable(R.drawable.ic_launcher);
		ManagerCenter.getInstance(app).setManage_apkGameList(new ArrayList<>(List.of(installed)));
		String name = text(userCentre(), R.id.user_name);
		// The wait ends once CACHE holds a readable object. Any exception, such as a missing or
		// partly written file, counts as not yet.
		TestSupport.idleUntil(() -> {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(CACHE))) {
				return in.readObject() != null;
			} catch (Exception e) {
				return false;
			}
		});
		// Both the in-memory lkey and the LKEY entry in the "sysfile" preferences are cleared, so
		// the new screen finds no session. It still shows the cached name and the logged-out
		// layout.
		ManagerCenter.getInstance(app).lkey = "";
		app.getSharedPreferences("sysfile", 0).edit().remove("LKEY").commit();

		UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		waitToast("请先登录， 请重新登录");
		TestSupport.idleUntil(() -> name.equals(text(uc, R.id.user_name)));
		assertEquals(View.VISIBLE, uc.findViewById(R.id.user_out_rela).getVisibility());
		// Without a session, the profile card is refused with a toast. Only the login row opens a
		// screen, UserLoginActivity.
		click(uc, R.id.user_card_layout);
		assertEquals("登录失败， 请重新登录", toast());
		assertNull(shadowOf(uc).getNextStartedActivity());
		click(uc, R.id.user_center_login);
		assertEquals(UserLoginActivity.class.getName(), shadowOf(uc).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cardSavesNicknameAgeAndSexOnBack() throws Exception {
		UserCenterActivity uc = userCentre();
		click(uc, R.id.user_card_layout);
		UserCenterCardActivity card = next(uc, UserCenterCardActivity.class);
		click(card, R.id.user_name_click_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.user_edit)).setText("小明");
		dialog.findViewById(R.id.ok).performClick();
		TestSupport.idleUntil(() -> !dialog.isShowing());
		assertEquals(card.getString(R.string.user_name_check_success), toast());
		assertEquals("小明", text(card, R.id.user_name));
		TestSupport.idleUntil(() -> "小明".equals(text(uc, R.id.user_name)));

		click(card, R.id.user_age_click_layout);
		// The age list is the first child of the dialog's content group. It has five entries, and
		// position 1 sets the text of user_info_age_limits2.
		ListView ages = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.callback_dialog_content)).getChildAt(0);
		assertEquals(5, ages.getAdapter().getCount());
		ages.performItemClick(null, 1, 1);
		String age = card.getString(R.string.user_info_age_limits2);
		assertEquals(age, text(card, R.id.user_age));
		click(card, R.id.user_sex_click_layout);
		Dialog sex = ShadowDialog.getLatestDialog();
		sex.findViewById(R.id.user_woman_icon).performClick();
		sex.findViewById(R.id.ok).performClick();
		assertEquals("女", text(card, R.id.user_sex));

		// The back key sends the card's edits together. The wait ends when sex becomes 1 (woman),
		// and the same update carries the age and the name.
		card.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.idleUntil(() -> Constants.userCenterInfoVo.account.sex == 1);
		assertEquals(age, Constants.userCenterInfoVo.account.age);
		assertEquals("小明", lastBody("/account/resetInfo").getString("name"));
	}

	@Test
	public void cardWithoutANameTakesANicknameButNeverSendsThePlaceholder() {
		UserCenterActivity uc = userCentre();
		// With name null, the card shows a placeholder instead of a nickname.
		Constants.userCenterInfoVo.account.name = null; // an account the server gave no name
		click(uc, R.id.user_card_layout);
		UserCenterCardActivity card = next(uc, UserCenterCardActivity.class);
		assertEquals("未设置", text(card, R.id.user_name));
		click(card, R.id.user_name_click_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.user_edit)).setText("客服小美"); // taken: the server refuses it
		dialog.findViewById(R.id.ok).performClick();
		waitToast("该昵称已被使用");
		card.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Two resetInfo bodies are expected: the refused nickname check and the save sent on back.
		// The second has no "name" key, so the placeholder is never submitted as a nickname.
		TestSupport.idleUntil(() -> PortalServer.received.get("/account/resetInfo").size() == 2);
		assertFalse(lastBody("/account/resetInfo").has("name"));
	}

	@Test
	public void cardRefusesEmptyLongAndTakenNicknames() {
		UserCenterActivity uc = userCentre();
		String name = text(uc, R.id.user_name);
		click(uc, R.id.user_card_layout);
		UserCenterCardActivity card = next(uc, UserCenterCardActivity.class);
		click(card, R.id.user_name_click_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText edit = (EditText) dialog.findViewById(R.id.user_edit);
		// The empty name and the nine-character name (the limit is 8) are refused on the device.
		// The null list shows no resetInfo request went out for either.
		edit.setText("");
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("昵称不能为空!", toast());
		edit.setText("一二三四五六七八九");
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("昵称长度不能超过8位!", toast());
		assertNull(PortalServer.received.get("/account/resetInfo"));

		// This name is refused by the server, not by the device. The dialog stays open and the
		// card keeps the previous name.
		edit.setText("客服小美"); // the stand-in's customer-service agent
		dialog.findViewById(R.id.ok).performClick();
		waitToast("该昵称已被使用");
		assertTrue(dialog.isShowing());
		assertEquals(name, text(card, R.id.user_name));
	}
}
