/*
 * Drives the app's silent-account start against PortalServer, which records each request body
 * under its path. Each test starts with no accounts in the provider, no us.data and a mounted
 * card. The tests check registration on a first start, restoring from us.data after the app's data
 * is wiped, and the return to the login page when a stored account is refused. Results are read
 * from the provider and from PortalServer.received.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dralefen.utils.Constants;
import com.dralefen.utils.SharedPreferencesUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.portal.PortalServer;

/** The silent account at start and its backup on the SD card, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {
	/**
	 * Querying this URI returns the active account's row.
	 */
	private static final Uri ACTIVE_USER = Uri.parse("content://com.zhuogameprovider/user/act");
	private Application app;
	private final File backup = new File(Constants.CONFIG_USER_TEMP_PATH + "us.data");

	@Before
	public void setUp() {
		TestSupport.startPortal();
		// Clears the recorded requests, so the counts below cover only this test.
		PortalServer.reset();
		app = RuntimeEnvironment.getApplication();
		// A static field, so it is reset here by hand.
		Constants.userCenterInfoVo = null;
		// the provider's database helper is a singleton that outlives a test: drop its accounts
		app.getContentResolver().update(Uri.parse("content://com.zhuogameprovider/user/delete"), new ContentValues(), null, null);
		// The card must be mounted for the app to write and read us.data.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		backup.delete();
	}

	@Test
	public void firstStartRegistersAndShowsTheNewAccount() throws Exception {
		MainContainerActivityGroup main = TestSupport.startMain().get();
		Dialog[] dialog = new Dialog[1];
		// The array lets the lambda hand the dialog out; the loop idles until the register dialog
		// is shown.
		TestSupport.idleUntil(() -> (dialog[0] = TestSupport.shownDialog(R.string.dialog_register_title)) != null);
		// The first registration request must carry act "1".
		assertEquals("1", requests("/auth/reg").get(0).getString("act"));
		assertTrue(SharedPreferencesUtils.getValueByKey(app, "LKEY").length() > 0);

		String[] account = activeAccount();
		// The dialog text is formatted from the account's name, code and password, in that order.
		assertEquals(app.getString(R.string.dialog_register_content, account[1], account[0], account[2]),
				((TextView) dialog[0].findViewById(R.id.context_text)).getText().toString());

		dialog[0].findViewById(R.id.ok).performClick();
		// OK must start another activity; it is built from that intent to check that the
		// first-login layout is visible.
		Intent next = shadowOf((Activity) main).getNextStartedActivity();
		UserCenterLoginPwdActivity pwd = Robolectric.buildActivity(UserCenterLoginPwdActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, pwd.findViewById(R.id.user_pwd_layout_login_frist).getVisibility());
	}

	@Test
	public void backupOnTheCardIsRestoredOnAFirstStartAndLogsIn() throws Exception {
		ActivityController<MainContainerActivityGroup> first = TestSupport.startMain();
		TestSupport.idleUntil(() -> TestSupport.shownDialog(R.string.dialog_register_title) != null);
		String[] account = activeAccount();
		// us.data holds a JSON array whose first entry is the account.
		JSONObject saved = new JSONArray(new String(Files.readAllBytes(backup.toPath()), "UTF-8")).getJSONObject(0);
		assertEquals(account[0], saved.getString("code"));
		// The backup must not hold the password as the provider stores it.
		assertFalse(saved.getString("password").equals(account[2]));
		first.pause().stop().destroy();

		// the app's data is wiped (reinstall); the card keeps us.data
		app.getContentResolver().update(Uri.parse("content://com.zhuogameprovider/user/delete"), new ContentValues(), null, null);
		// With the provider's accounts and the "sysfile" preferences cleared, only us.data
		// remains.
		app.getSharedPreferences("sysfile", 0).edit().clear().commit();

		TestSupport.startMain();
		TestSupport.idleUntil(() -> SharedPreferencesUtils.getValueByKey(app, "LKEY") != null);
		// The login uses the code from the backup, and the only registration is still the one from
		// the first start.
		assertEquals(account[0], requests("/auth/login").get(0).getString("code"));
		assertEquals(1, requests("/auth/reg").size());
		assertEquals(account[2], activeAccount()[2]);
	}

	@Test
	public void refusedLoginAsksToLogInAgain() {
		ContentValues user = new ContentValues();
		user.put("code", "10009999");
		user.put("name", "玩家000000");
		user.put("password", "wrong1");
		user.put("state", "1");
		user.put("savepassword", 1);
		// Stored as the active account before the start, so the app logs in with it instead of
		// registering.
		app.getContentResolver().insert(ACTIVE_USER, user);

		MainContainerActivityGroup main = TestSupport.startMain().get();
		Intent[] next = new Intent[1];
		TestSupport.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the app waits 3 s before it asks
			return (next[0] = shadowOf((Activity) main).getNextStartedActivity()) != null;
		});
		assertEquals(UserLoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(app.getString(R.string.login_agen), ShadowToast.getTextOfLatestToast());
		// A refused login must not lead to a new registration.
		assertEquals(0, requests("/auth/reg").size());
	}

	/** code, name and password of the active account in the provider, or null. */
	private String[] activeAccount() {
		// try-with-resources closes the cursor on every return path.
		try (Cursor c = app.getContentResolver().query(ACTIVE_USER, null, null, null, null)) {
			if (c == null || !c.moveToFirst()) {
				return null;
			}
			return new String[] { c.getString(c.getColumnIndex("code")), c.getString(c.getColumnIndex("name")),
					c.getString(c.getColumnIndex("password")) };
		}
	}

	private static List<JSONObject> requests(String path) {
		// A path that was never requested gives an empty list, so a count of 0 needs no null
		// check.
		return PortalServer.received.getOrDefault(path, List.of());
	}
}
