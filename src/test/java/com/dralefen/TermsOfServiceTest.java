/*
 * Robolectric tests of TermsOfServiceActivity running against PortalServer. The screen is opened
 * from AboutActivity, and also from the links in WelcomeActivity and SettingDialog. It loads the
 * first /help/get page, appends the next page when a fling is simulated at the bottom of its
 * ScrollView, and recovers from a network error through the retry view. setUp clears the recorded
 * /help/get bodies, so helpRequests() counts only the current test's requests. Replies are handled
 * on the main looper, so every check waits through TestSupport.idleUntil.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralefen.view.SettingDialog;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.portal.PortalServer;

/** TermsOfServiceActivity (/help/get id 2), paged on fling, with the network-error view and retry. */
@RunWith(RobolectricTestRunner.class)
public class TermsOfServiceTest extends AppTest {

	@Before
	public void setUp() {
		TestSupport.startPortal();
		// With the key removed, helpRequests() starts empty and index 0 is the first request this
		// test caused.
		PortalServer.received.remove("/help/get");
	}

	static List<JSONObject> helpRequests() {
		// getOrDefault returns an empty list before any request, so size checks start at 0 instead
		// of failing on null.
		return PortalServer.received.getOrDefault("/help/get", List.of());
	}

	static String text(BaseActivity a) {
		return ((TextView) a.findViewById(R.id.context)).getText().toString();
	}

	/** The user scrolls to the bottom and flings on. */
	static void flingAtBottom(BaseActivity a) {
		ScrollView scroll = (ScrollView) a.findViewById(R.id.mscroll);
		// The view is moved to the bottom first. The drag that follows goes up 300 pixels (y 400,
		// then 250, then 100) in 20 ms, which makes it a fling past the end, and the activity
		// answers that by loading the next page.
		scroll.fullScroll(View.FOCUS_DOWN);
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 250, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void aboutOpensTermsWhoseNextPageIsAppendedOnFling() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.terms).performClick();
		Intent next = shadowOf(about).getNextStartedActivity();
		TermsOfServiceActivity terms = Robolectric.buildActivity(TermsOfServiceActivity.class, next).setup().get();
		TestSupport.idleUntil(() -> text(terms).startsWith("用户服务协议"));
		// "pn" is the page number: the first load asks for page "1" of help id "2".
		assertEquals("2", helpRequests().get(0).getString("id"));
		assertEquals("1", helpRequests().get(0).getString("pn"));
		flingAtBottom(terms);
		TestSupport.idleUntil(() -> text(terms).contains("一、账号注册与使用"));
		// The text still starts with the first page's heading, which shows page 2 was appended
		// rather than replacing page 1.
		assertTrue(text(terms).startsWith("用户服务协议"));
	}

	@Test
	public void welcomeAndAgreementDialogLinksOpenTerms() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get(); // the guide showed once
		SettingDialog dialog = new SettingDialog(welcome, SettingDialog.TYPE_AGREEMENT);
		dialog.show();
		// The same checks run for both links. Each text holds a ClickableSpan, and its first one
		// is clicked. getNextStartedActivity removes the intent it returns, so the second round
		// sees only the intent from its own click.
		for (TextView link : new TextView[] { welcome.findViewById(R.id.agreement), dialog.findViewById(R.id.context_text) }) {
			Spanned text = (Spanned) link.getText();
			text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
			Intent next = shadowOf(welcome).getNextStartedActivity();
			assertEquals(TermsOfServiceActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(next.getBooleanExtra("flag", false));
		}
	}

	@Test
	public void flingsAskForNoPageBeyondTheLast() throws Exception {
		TermsOfServiceActivity terms = Robolectric.buildActivity(TermsOfServiceActivity.class).setup().get();
		// Each fling requests one page, 2 through 4. The previous page must have finished loading
		// before the next fling. n is an effectively final copy of page for the lambda, so the
		// first round ends at 2 requests, the next at 3, and so on.
		for (int page = 2; page <= 4; page++) {
			TestSupport.idleUntil(() -> loaded(terms));
			flingAtBottom(terms);
			int n = page;
			TestSupport.idleUntil(() -> helpRequests().size() == n && loaded(terms));
		}
		assertTrue(text(terms).contains("四、其他"));
		assertEquals("4", helpRequests().get(3).getString("pn"));
		// A fifth fling after the last page. The sleep gives any request time to reach the server,
		// and the count must still be 4.
		flingAtBottom(terms);
		Thread.sleep(500);
		TestSupport.idleUntil(() -> loaded(terms));
		assertEquals(4, helpRequests().size());
	}

	private static boolean loaded(BaseActivity a) {
		// Both conditions must hold: the loading view is GONE and the text is non-empty. A page
		// that is still loading, or a view with no text yet, does not count as loaded.
		return a.findViewById(R.id.loading).getVisibility() == View.GONE && text(a).length() > 0;
	}

	@Test
	public void networkErrorViewRetriesTheSameRequest() throws Exception {
		// Stopping the server makes the first request fail, which shows the network-error view.
		// The finally block restarts the server even if the wait times out, so the retry and later
		// tests have a server.
		PortalServer.stop();
		TermsOfServiceActivity terms;
		try {
			terms = Robolectric.buildActivity(TermsOfServiceActivity.class).setup().get();
			TestSupport.idleUntil(() -> terms.findViewById(R.id.network_err).getVisibility() == View.VISIBLE);
		} finally {
			PortalServer.start();
		}
		terms.findViewById(R.id.network_err_refresh).performClick();
		TestSupport.idleUntil(() -> text(terms).startsWith("用户服务协议"));
		assertEquals(View.GONE, terms.findViewById(R.id.network_err).getVisibility());
		// The failed request never reached the server, so the first recorded body is the retry's,
		// and it must ask for the same help id.
		assertEquals("2", helpRequests().get(0).getString("id"));
	}
}
