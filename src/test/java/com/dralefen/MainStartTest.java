/*
 * Starts the main screen against the PortalServer stub and checks what startup sends and shows:
 * the /platform/validate record, the self-update dialog, the network warning and the exit
 * question. setUp resets the stub, clears Constants.isSDK and reports a connected Wi-Fi network,
 * so each test only changes the one condition it checks. validations reads the validate bodies
 * received so far, and the tests poll its size to know that a start has finished its check.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dralefen.utils.Constants;
import com.dralefen.utils.DefaultExceptionHandler;
import com.dralefen.utils.SharedPreferencesUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.portal.PortalServer;

/** The main screen's start-up: platform check, self-update, network warnings, exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest extends AppTest {
	private Application app;

	@Before
	public void setUp() {
		TestSupport.startPortal();
		PortalServer.reset();
		app = RuntimeEnvironment.getApplication();
		// isSDK is a static flag, so it is set on every run and not inherited from another test.
		Constants.isSDK = false;
		network(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void platformCheckSendsDeviceRecordAndStoredCrashOnce() throws Exception {
		// The handler stores this crash as if from the previous run. The first start's validate
		// record must then carry it.
		new DefaultExceptionHandler(app).uncaughtException(Thread.currentThread(), new IllegalStateException("crash of the last run"));
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[] { new Signature("30820122") };
		// The signature's MD5 is formatted as 32 lowercase hex digits. The sign argument 1 keeps
		// the BigInteger positive, and %032x restores any leading zeros.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray())));

		ActivityController<MainContainerActivityGroup> first = TestSupport.startMain();
		// The validate request is sent off the test thread, so the test polls until the stub has
		// received exactly one.
		TestSupport.idleUntil(() -> validations().size() == 1);
		JSONObject record = validations().get(0);
		assertEquals("com.dralefen", record.getString("packageName"));
		assertEquals(md5, record.getString("md5Code"));
		assertTrue(record.getString("exception").contains("crash of the last run"));
		// The first screen is torn down so the second start is a new run that reads the stored
		// crash afresh.
		first.pause().stop().destroy();

		TestSupport.startMain();
		TestSupport.idleUntil(() -> validations().size() == 2);
		// The crash is sent only once: the second record has no exception field.
		assertFalse(validations().get(1).has("exception"));
	}

	@Test
	public void newerPortalBuildOnTheServerShowsTheUpdateDialog() {
		TestSupport.startMain();
		Dialog[] update = new Dialog[1];
		// A one-slot array lets the lambda hand the found dialog out, because a lambda cannot
		// assign a local variable.
		TestSupport.idleUntil(() -> (update[0] = TestSupport.shownDialog(R.string.version_update_title)) != null);
		String text = ((TextView) update[0].findViewById(R.id.context_text)).getText().toString();
		// The release notes and the trailing version "1.1.0" come from the stub's newer portal
		// build. The text is included in the failure message.
		assertTrue(text, text.contains("新增礼包中心") && text.contains("优化启动速度") && text.endsWith("1.1.0"));
	}

	@Test
	public void noNetworkWarnsWithSettingsOrWait() {
		// A null active network means no connection at all, which selects the content_1 warning
		// instead of content_0.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(app.getString(R.string.network_wifi_content_1), networkWarning());
	}

	@Test
	public void mobileDataWarnsUnlessRemembered() {
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals(app.getString(R.string.network_wifi_content_0), networkWarning());
		// Ticking the remember box on the mobile-data warning stores "1" under isWifiDialog.
		TestSupport.shownDialog(R.string.network_wifi_title).findViewById(R.id.remenber_cb).performClick();
		assertEquals("1", SharedPreferencesUtils.getValueByKey(app, "isWifiDialog"));

		TestSupport.startMain();
		// The test waits for the second start's validation, so startup is over before it checks
		// that no warning appears.
		TestSupport.idleUntil(() -> validations().size() == 2);
		assertNull(TestSupport.shownDialog(R.string.network_wifi_title));
	}

	@Test
	public void backOnTheMainScreenAsksBeforeExit() {
		MainContainerActivityGroup main = TestSupport.startMain().get();
		// Only a key-down is sent. It must open the exit dialog and leave the activity running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = TestSupport.shownDialog(R.string.exit_title);
		assertNotNull(exit);
		assertEquals(app.getString(R.string.exit_content), ((TextView) exit.findViewById(R.id.context_text)).getText().toString());
		assertFalse(main.isFinishing());
	}

	private String networkWarning() {
		TestSupport.startMain();
		Dialog[] warning = new Dialog[1];
		TestSupport.idleUntil(() -> (warning[0] = TestSupport.shownDialog(R.string.network_wifi_title)) != null);
		return ((TextView) warning[0].findViewById(R.id.context_text)).getText().toString();
	}

	private void network(int type) {
		// Builds a connected NetworkInfo of the given type and makes it the active network.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static List<JSONObject> validations() {
		// Returns an empty list while the path has received nothing yet, so the size checks inside
		// the polling lambdas never meet null.
		return PortalServer.received.getOrDefault("/platform/validate", List.of());
	}
}
