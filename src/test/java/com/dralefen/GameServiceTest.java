/*
 * Runs GameService for the logged-in account and checks that it asks /message/new_message for
 * messages newer than a stored cursor and writes them into the notication content provider. The
 * first run sends lastTime -1, and the newest createTime it stores is saved under
 * S_KEY_NOTICE_LASTTIME. The next run sends that value back and adds no rows. Without a session
 * nothing is stored and no cursor is saved.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dralefen.utils.Constants;
import com.dralefen.utils.SharedPreferencesUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.portal.PortalServer;

/** GameService: the newest personal messages of the logged-in account into the notication table. */
@RunWith(RobolectricTestRunner.class)
public class GameServiceTest extends AppTest {

	private static final Uri NOTICES = Uri.parse("content://com.zhuogameprovider/notication");
	private Application app;

	@Before
	public void setUp() {
		app = TestSupport.freshStart();
	}

	private int notices() {
		// try-with-resources closes the cursor once its rows have been counted.
		try (Cursor c = app.getContentResolver().query(NOTICES, null, null, null, null)) {
			return c.getCount();
		}
	}

	private static List<JSONObject> sent() {
		return PortalServer.received.get("/message/new_message");
	}

	private static void start(Intent intent) {
		Robolectric.buildService(GameService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void startedByMainScreenStoresNewestMessagesOfTheAccount() throws Exception {
		TestSupport.startMain();
		Intent service;
		// The main screen may start other services first; the empty loop body just drains them
		// until GameService's intent comes up.
		while (!GameService.class.getName().equals((service = shadowOf(app).getNextStartedService()).getComponent().getClassName())) {
		}
		// the main screen's silent registration logs the new account in
		TestSupport.idleUntil(() -> SharedPreferencesUtils.getValueByKey(app, "LKEY") != null);
		start(service);
		TestSupport.idleUntil(() -> notices() == 3);
		assertEquals("-1", sent().get(0).getString("lastTime"));

		// the newest createTime becomes the cursor of the next start, which finds nothing newer
		String newest = "";
		try (Cursor c = app.getContentResolver().query(NOTICES, null, null, null, null)) {
			do {
				String t = c.getString(c.getColumnIndex("createTime"));
				// Keeps the greatest createTime by string comparison, which becomes the expected
				// cursor for the next run.
				newest = t.compareTo(newest) > 0 ? t : newest;
			} while (c.moveToNext());
		}
		String cursor = newest;
		// The second start waits until the saved cursor equals that newest value, so the second
		// request is sure to carry it.
		TestSupport.idleUntil(() -> cursor.equals(SharedPreferencesUtils.getValueByKey(app, Constants.S_KEY_NOTICE_LASTTIME)));
		start(service);
		TestSupport.idleUntil(() -> sent().size() == 2);
		assertEquals(newest, sent().get(1).getString("lastTime"));
		assertEquals(3, notices());
	}

	@Test
	public void withoutSessionNothingIsStored() throws Exception {
		start(new Intent(app, GameService.class));
		int[] rounds = {0};
		// the reply (not logged in, empty list) has long arrived after 20 rounds
		TestSupport.idleUntil(() -> sent() != null && ++rounds[0] > 20);
		assertEquals(0, notices());
		assertNull(SharedPreferencesUtils.getValueByKey(app, Constants.S_KEY_NOTICE_LASTTIME));
	}
}
