/*
 * Clicks each entry of HelpActivity and checks the screen it starts. The manual is loaded from
 * /help/get with id 1 and paged by a fling at the bottom. The guide is replayed through
 * WelcomeActivity with the flag extra, and the online entry opens the chat. A call dialog dials
 * the service number when OK is pressed. The text, request and fling helpers come from
 * TermsOfServiceTest.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.portal.PortalServer;

/** HelpActivity's guide, manual (/help/get id 1, paged), service call and online service. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest extends AppTest {

	/**
	 * Clicks the view with the given id and returns the next activity the help screen started, or
	 * null if there was none.
	 */
	private static Intent click(HelpActivity help, int id) {
		help.findViewById(id).performClick();
		return shadowOf(help).getNextStartedActivity();
	}

	@Test
	public void manualShowsHelpPagesAndAppendsTheNextOnFling() throws Exception {
		TestSupport.startPortal();
		// Removing earlier /help/get records makes indexes 0 and 1 below this test's own two
		// requests.
		PortalServer.received.remove("/help/get");
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		Intent next = click(help, R.id.help_manual);
		HelpManualsActivity manual = Robolectric.buildActivity(HelpManualsActivity.class, next).setup().get();
		TestSupport.idleUntil(() -> TermsOfServiceTest.text(manual).startsWith("一、下载与安装"));
		assertEquals("1", TermsOfServiceTest.helpRequests().get(0).getString("id"));
		TermsOfServiceTest.flingAtBottom(manual);
		TestSupport.idleUntil(() -> TermsOfServiceTest.text(manual).contains("二、账号与登录"));
		assertEquals("2", TermsOfServiceTest.helpRequests().get(1).getString("pn"));
	}

	@Test
	public void guideCallAndOnlineServiceEntries() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		Intent guide = click(help, R.id.help_guide);
		assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(guide.getBooleanExtra("flag", false));

		assertEquals(CustomServiceChatActivity.class.getName(), click(help, R.id.help_online).getComponent().getClassName());

		help.findViewById(R.id.help_call).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals(help.getString(R.string.help_cell_service), ((TextView) call.findViewById(R.id.context_text)).getText().toString());
		// Nothing is dialled until OK is pressed; the call intent is then read from the help
		// activity's own queue.
		call.findViewById(R.id.ok).performClick();
		Intent dial = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + help.getString(R.string.service_phone), dial.getDataString());
	}
}
