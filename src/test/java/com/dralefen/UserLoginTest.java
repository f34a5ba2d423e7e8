/*
 * Tests of UserLoginActivity, UserFindNameActivity and the content provider's account rows. They
 * cover login with the saved account or by nickname, one-tap registration, removing a saved
 * account from the drop-down, and finding the account bound to a phone. They also cover saving
 * rows into a new database and into an older one. fromUserCentre reaches the login screen through
 * MainContainerActivityGroup and the user centre's login link; afterSilentRegistration only logs
 * in and builds the activity. Both wait in loaded() until the saved accounts fill the account
 * field, and stored() reads the active row's code, name and password from the user/act URI.
 */
package com.dralefen;

import static com.dralefen.UserCenterTest.click;
import static com.dralefen.UserCenterTest.lastBody;
import static com.dralefen.UserCenterTest.next;
import static com.dralefen.UserCenterTest.text;
import static com.dralefen.UserCenterTest.toast;
import static com.dralefen.UserCenterTest.type;
import static com.dralefen.UserCenterTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dralefen.net.CustomerHttpClient;
import com.dralefen.utils.Constants;
import com.dralefen.utils.SharedPreferencesUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.portal.PortalServer;

/** Log in, one-tap registration, removing a saved account and finding an account. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest extends AppTest {
	/**
	 * Querying this URI lists the saved accounts. The removal test expects null from it once none
	 * is left.
	 */
	private static final Uri USERS = Uri.parse("content://com.zhuogameprovider/user/list");

	/** Starts the app (which registers an account), then opens the login screen by the user centre's link. */
	private static UserLoginActivity fromUserCentre() {
		Application app = UserCenterTest.fresh();
		MainContainerActivityGroup main = TestSupport.startMain().get();
		TestSupport.idleUntil(() -> SharedPreferencesUtils.getValueByKey(app, "LKEY") != null);
		main.getTabHost().setCurrentTab(3);
		UserCenterActivity uc = (UserCenterActivity) main.getCurrentActivity();
		click(uc, R.id.user_center_login);
		return loaded(next(uc, UserLoginActivity.class));
	}

	/** The login screen after the start-up's silent registration, without the main screen. */
	private static UserLoginActivity afterSilentRegistration() {
		UserCenterTest.userCentre();
		return loaded(Robolectric.buildActivity(UserLoginActivity.class).setup().get());
	}

	private static UserLoginActivity loaded(UserLoginActivity login) {
		TestSupport.idleUntil(() -> text(login, R.id.edit).length() > 0); // the saved accounts are read
		return login;
	}

	private static String[] stored(Application app) {
		// The row is read by column name and returned in the order code, name, password, which the
		// tests index as 0, 1 and 2.
		try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.zhuogameprovider/user/act"), null, null, null, null)) {
			return new String[] { c.getString(c.getColumnIndex("code")), c.getString(c.getColumnIndex("name")),
					c.getString(c.getColumnIndex("password")) };
		}
	}

	@Test
	public void logsInWithTheSavedAccountAndShowsHotGames() throws Exception {
		UserLoginActivity login = fromUserCentre();
		String[] account = stored(login.getApplication());
		assertEquals(account[0], text(login, R.id.edit));
		assertEquals(account[2], text(login, R.id.user_login_edit_pwd));
		GridView hot = (GridView) login.findViewById(R.id.gv_hot_game);
		TestSupport.idleUntil(() -> hot.getAdapter() != null);
		// The hot-games grid is filled asynchronously, so the test waits for its adapter;
		// PortalServer supplies four games.
		assertEquals(4, hot.getAdapter().getCount());

		String before = SharedPreferencesUtils.getValueByKey(login, "LKEY");
		click(login, R.id.user_login_btn_login);
		TestSupport.idleUntil(login::isFinishing);
		assertEquals(login.getString(R.string.user_login_success), toast());
		assertEquals(account[0], lastBody("/auth/login").getString("code"));
		// The password sent to /auth/login differs from the one stored on the device, and a new
		// LKEY replaces the old one.
		assertNotEquals(account[2], lastBody("/auth/login").getString("password"));
		assertNotEquals(before, SharedPreferencesUtils.getValueByKey(login, "LKEY"));
		// A successful login sets index 2001 on MainContainerActivityGroup.instance and starts the
		// main screen.
		assertEquals(2001, MainContainerActivityGroup.instance.index);
		assertEquals(MainContainerActivityGroup.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginWithoutRememberKeepsNoPassword() {
		UserLoginActivity login = fromUserCentre();
		String code = stored(login.getApplication())[0];
		((CheckBox) login.findViewById(R.id.remember)).setChecked(false);
		click(login, R.id.user_login_btn_login);
		TestSupport.idleUntil(login::isFinishing);
		assertEquals(login.getString(R.string.user_login_success), toast());
		assertEquals(code, stored(login.getApplication())[0]);
		assertEquals("", stored(login.getApplication())[2]);
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		UserLoginActivity login = afterSilentRegistration();
		String[] account = stored(login.getApplication());
		// An empty password is refused on the device, so no /auth/login body is recorded.
		type(login, R.id.user_login_edit_pwd, "");
		click(login, R.id.user_login_btn_login);
		assertEquals(login.getString(R.string.user_login_input_err), toast());
		assertNull(PortalServer.received.get("/auth/login"));

		((RadioGroup) login.findViewById(R.id.rgp_account)).check(R.id.rbt_nick);
		assertEquals(login.getString(R.string.user_login_nickname), text(login, R.id.textView1));
		TestSupport.idleUntil(() -> account[1].equals(text(login, R.id.edit)));
		assertEquals(account[2], text(login, R.id.user_login_edit_pwd));
		type(login, R.id.user_login_edit_pwd, "wrong1");
		click(login, R.id.user_login_btn_login);
		waitToast("账号或密码错误");
		assertEquals(account[1], lastBody("/auth/login").getString("name"));
	}

	@Test
	public void oneTapRegistrationAddsAndShowsTheNewAccount() throws Exception {
		UserLoginActivity login = fromUserCentre();
		String first = stored(login.getApplication())[0];
		// The new account replaces the active one, two rows are saved, and the dialog's content is
		// formatted with the new name, code and password, in that order.
		click(login, R.id.user_login_btn_login_new);
		TestSupport.idleUntil(login::isFinishing);
		assertEquals(login.getString(R.string.user_reg_success), toast());
		String[] second = stored(login.getApplication());
		assertNotEquals(first, second[0]);
		try (Cursor c = login.getContentResolver().query(USERS, null, null, null, null)) {
			assertEquals(2, c.getCount());
		}
		String content = login.getString(R.string.dialog_register_content, second[1], second[0], second[2]);
		TestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
				&& d.findViewById(R.id.context_text) != null
				&& content.equals(((TextView) d.findViewById(R.id.context_text)).getText().toString())));
	}

	@Test
	public void removesASavedAccountFromTheDropDown() {
		UserLoginActivity login = afterSilentRegistration();
		click(login, R.id.drop_btn);
		ListView list = (ListView) shadowOf(login.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		// The row's delete button asks for confirmation. After ok, no account is left, the
		// drop-down is empty and the password field is cleared.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertNull(login.getContentResolver().query(USERS, null, null, null, null));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("", text(login, R.id.user_login_edit_pwd));
	}

	@Test
	public void findsTheAccountBoundToAPhone() throws Exception {
		UserLoginActivity login = afterSilentRegistration();
		click(login, R.id.textView2);
		UserFindNameActivity find = next(login, UserFindNameActivity.class);
		click(find, R.id.user_get_back_phone_btn);
		// An empty field is refused on the device. A number bound to no account is refused by the
		// server.
		assertEquals(find.getString(R.string.user_find_name_email_null), toast());
		type(find, R.id.user_get_back_phone_edit, "13800138000");
		click(find, R.id.user_get_back_phone_btn);
		waitToast("该邮箱未绑定任何账号");

		// Posting act 132 with this phone to URL_USER_UPDATE_PWD binds it to the logged-in
		// account, so the second search succeeds and mails the code of the stored account.
		CustomerHttpClient.postByString(Constants.URL_USER_UPDATE_PWD, "{\"act\":132,\"phone\":\"13800138000\"}", find);
		click(find, R.id.user_get_back_phone_btn);
		waitToast(find.getString(R.string.user_find_name_success));
		assertTrue(PortalServer.outbox.get(PortalServer.outbox.size() - 1).getString("text").contains(stored(find.getApplication())[0]));
		for (String query : PortalServer.queries.get("/account/getBackCode")) {
			// split with limit −1 keeps trailing empty pieces, so the number of occurrences is
			// pieces − 1. For example, "x?LKEY=a&LKEY=b" splits into 3 pieces, counts 2 and fails.
			// Each query must carry LKEY exactly once.
			assertEquals(1, query.split("LKEY=", -1).length - 1);
		}
	}

	/** The active account's row as the login screen stores it. */
	private static ContentValues account(String code, String name) {
		ContentValues v = new ContentValues();
		v.put("code", code);
		v.put("name", name);
		// Every row built here has the fixed password "123456" and "1" for both state and
		// savepassword.
		v.put("password", "123456");
		v.put("state", "1");
		v.put("savepassword", "1");
		return v;
	}

	@Test
	public void aSavedAccountKeepsItsDigitsAndObserversHearOfIt() {
		Application app = TestSupport.freshStart();
		boolean[] told = { false };
		// notifyForDescendants is true, so a change under user/act reaches this observer on the
		// provider's root. The idle that follows lets a pending notification be delivered.
		app.getContentResolver().registerContentObserver(Uri.parse("content://com.zhuogameprovider"), true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				told[0] = true;
			}
		});
		app.getContentResolver().insert(Uri.parse("content://com.zhuogameprovider/user/act"), account("0012345", "007"));
		shadowOf(Looper.getMainLooper()).idle();
		String[] saved = stored(app);
		// The code and name come back as text with their leading zeros, "0012345" and "007", not
		// as numbers.
		assertEquals("0012345", saved[0]);
		assertEquals("007", saved[1]);
		assertTrue(told[0]);
	}

	@Test
	public void anAccountIsSavedAfterAnUpdateFromAnOldDatabase() {
		Application app = TestSupport.freshStart();
		// freshStart dropped the helper, so the next access opens this file. The file is version
		// 100, and its userinfo table has no savepassword column, which account() puts. The insert
		// must therefore succeed after the app updates the old database.
		File path = app.getDatabasePath("dralefen.db");
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("create table userinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,code TEXT,password TEXT,state INTEGER)");
		old.setVersion(100);
		old.close();
		app.getContentResolver().insert(Uri.parse("content://com.zhuogameprovider/user/act"), account("10086", "老玩家"));
		assertEquals("10086", stored(app)[0]);
	}
}
