/*
 * Follows a location fix from the shadowed LocationManager and Geocoder through SimResolve's
 * location client. From there it goes into shared preferences and into the bodies the app posts to
 * the PortalServer stub for registration, login and validation. hostFix and hostAddress set what
 * the host answers, nextRequest moves time on to the client's next attempt, and last reads the
 * newest body received on a path. Order matters: hostAddress reads the Geocoder out of
 * SimResolve.mLocationClient, so it only works after a start has created that client.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.baidu.location.LocationClient;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.utils.SimResolve;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import stub.portal.PortalServer;

/** Location: the host's fix through the com.baidu.location stand-in into SimResolve, the prefs and the request bodies. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends AppTest {

	private Application app;

	@Before
	public void setUp() {
		// Every later lookup of preferences and system services goes through this application,
		// obtained from a fresh start.
		app = TestSupport.freshStart();
		// collected once per process (imei marks it done): a new process starts without them
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		// SimResolve keeps these values in static fields. Left set, an earlier test's location
		// would look already collected here.
		SimResolve.imei = null;
		SimResolve.longitude = SimResolve.latitude = SimResolve.provinceName = SimResolve.cityname = null;
		SimResolve.sublocality = SimResolve.address = null;
	}

	/** The host's network fix. */
	private void hostFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		ShadowLocationManager host = shadowOf(app.getSystemService(LocationManager.class));
		// The network provider is switched on before its last known location is set, so the fix
		// comes from an enabled provider.
		host.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		host.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	/** The host's Geocoder, as the running location client asks it, answers this place. */
	private static void hostAddress(String province, String city) {
		Address a = new Address(Locale.CHINA);
		a.setAdminArea(province);
		a.setLocality(city);
		a.setSubLocality("西湖区");
		a.setThoroughfare("文三路");
		a.setAddressLine(0, province + city + "西湖区文三路");
		// The Geocoder is read from whichever client SimResolve holds at this moment. A client
		// created later will not get this answer.
		Geocoder geocoder = ReflectionHelpers.getField(SimResolve.mLocationClient, "mGeocoder");
		shadowOf(geocoder).setFromLocation(Collections.singletonList(a));
	}

	/** The location client asks again every 3 s until it has a province; each answer comes from its own thread. */
	private static void nextRequest() {
		// Three seconds of main-looper time brings the client's next request due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		int[] rounds = {0};
		// The counter makes the condition false for checks 1 to 6 and true on the 7th. Background
		// answers therefore get seven polling rounds to arrive.
		TestSupport.idleUntil(() -> ++rounds[0] > 6);
	}

	private static JSONObject last(String path) {
		List<JSONObject> l = PortalServer.received.get(path);
		// Returns the newest body received on that path. The path must already have received at
		// least one request.
		return l.get(l.size() - 1);
	}

	@Test
	public void locationOfFirstStartReachesPrefsAndNextStartsLoginAndValidation() throws Exception {
		// Latitude 30.27 and longitude 120.13 come back later in the validate body as the strings
		// "30.27" and "120.13".
		hostFix(30.27, 120.13);
		TestSupport.startMain();
		hostAddress("浙江省", "杭州市");
		nextRequest();
		// The province is written to preferences off the test thread, so it is polled for. The
		// other keys are read once it is there.
		TestSupport.idleUntil(() -> "浙江省".equals(SharedPreferencesUtils.getValueByKey(app, "provinceName")));
		assertEquals("杭州市", SharedPreferencesUtils.getValueByKey(app, "cityname"));
		assertEquals("西湖区", SharedPreferencesUtils.getValueByKey(app, "sublocality"));
		assertEquals("文三路", SharedPreferencesUtils.getValueByKey(app, "roadName"));
		// The stored address is the one line hostAddress built: province, then city, then district
		// and street.
		assertEquals("浙江省杭州市西湖区文三路", SharedPreferencesUtils.getValueByKey(app, "address"));

		// the first start registered the device; the next start logs that account in
		TestSupport.idleUntil(() -> SharedPreferencesUtils.getValueByKey(app, "LKEY") != null);
		// The first start's registration key is kept, so that the login on the next start shows up
		// as a changed LKEY.
		String registered = SharedPreferencesUtils.getValueByKey(app, "LKEY");
		TestSupport.startMain();
		// Both conditions are needed: the new key proves the login happened, and two validate
		// requests prove each start sent one.
		TestSupport.idleUntil(() -> !registered.equals(SharedPreferencesUtils.getValueByKey(app, "LKEY"))
				&& PortalServer.received.get("/platform/validate").size() == 2);
		JSONObject login = last("/auth/login");
		assertEquals("浙江省", login.getString("provinceName"));
		assertEquals("杭州市", login.getString("cityName"));
		// regionName carries the sublocality that hostAddress set.
		assertEquals("西湖区", login.getString("regionName"));
		assertEquals("浙江省杭州市西湖区文三路", login.getString("address"));
		JSONObject validate = last("/platform/validate");
		assertEquals("120.13", validate.getString("longitude"));
		assertEquals("30.27", validate.getString("latitude"));
	}

	@Test
	public void fixWithoutProvinceIsIgnoredUntilOneComesThenRegistrationCarriesIt() throws Exception {
		hostFix(30.27, 120.13);
		TestSupport.startMain();
		nextRequest();
		nextRequest();
		// Without any address, two rounds go by with nothing stored, not even the longitude. The
		// fix is held back until a province is known.
		assertNull(SimResolve.longitude);
		assertNull(SharedPreferencesUtils.getValueByKey(app, "provinceName"));

		hostAddress("浙江省", "杭州市");
		nextRequest();
		TestSupport.idleUntil(() -> "杭州市".equals(SharedPreferencesUtils.getValueByKey(app, "cityname")));
		// Once a province arrived, the longitude of the same fix is stored as well.
		assertEquals("120.13", SimResolve.longitude);
		// a province stops the client: a later move is not seen
		hostFix(39.9, 116.4);
		// The new fix and the Beijing address are in place, yet the preferences keep the Zhejiang
		// province.
		hostAddress("北京市", "北京市");
		nextRequest();
		nextRequest();
		assertEquals("浙江省", SharedPreferencesUtils.getValueByKey(app, "provinceName"));

		TestSupport.idleUntil(() -> SharedPreferencesUtils.getValueByKey(app, "LKEY") != null);
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// Pressing the register button sends a second /auth/reg, which must carry the stored
		// place.
		login.findViewById(R.id.user_login_btn_login_new).performClick();
		// after the main screen's own silent registration
		TestSupport.idleUntil(() -> PortalServer.received.get("/auth/reg").size() == 2);
		// The last body is the button's registration, not the main screen's earlier one.
		JSONObject reg = last("/auth/reg");
		assertEquals("浙江省", reg.getString("provinceName"));
		assertEquals("杭州市", reg.getString("cityName"));
		assertEquals("西湖区", reg.getString("regionName"));
		assertEquals("浙江省杭州市西湖区文三路", reg.getString("address"));
	}

	@Test
	public void collectingAgainWithoutADeviceIdStopsTheEarlierLocationClient() {
		// With no device id, each getDeviceInfo call collects again.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
		SimResolve.getDeviceInfo(app);
		LocationClient first = SimResolve.mLocationClient;
		SimResolve.getDeviceInfo(app);
		// The second call must create a new client and stop the one it replaces.
		assertNotSame(first, SimResolve.mLocationClient);
		assertFalse(ReflectionHelpers.<Boolean>getField(first, "mStarted"));
		// The remaining client is stopped so it does not keep requesting into later tests.
		SimResolve.mLocationClient.stop();
	}
}
