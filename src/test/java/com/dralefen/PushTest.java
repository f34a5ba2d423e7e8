package com.dralefen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dralefen.service.ReportService;
import com.dralefen.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() {
		TestSupport.startPortal();
		PortalServer.reset();
	}

	private Intent fetch() {
		Robolectric.buildService(ReportService.class, new Intent().putExtra("flag", "push_platform")).create().startCommand(0, 1);
		TestSupport.idleUntil(() -> shadowOf(nm).getNotification(11000) != null);
		Notification n = shadowOf(nm).getNotification(11000);
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void explore() {
		Intent i = fetch();
		System.out.println("intent " + i + " ids=" + SharedPreferencesUtils.getValueByKey(app, "id"));
		nm.cancelAll();
		Intent j = fetch();
		System.out.println("intent " + j + " ids=" + SharedPreferencesUtils.getValueByKey(app, "id") + " " + PortalServer.received.get("/push/sdklist"));
		GameNewsActivity news = Robolectric.buildActivity(GameNewsActivity.class, j).setup().get();
		System.out.println(((TextView) news.findViewById(R.id.title)).getText() + " / " + ((TextView) news.findViewById(R.id.detail)).getText());
		android.widget.LinearLayout ll = news.findViewById(R.id.content);
		System.out.println("rows " + ll.getChildCount());
		ll.getChildAt(1).performClick();
		TestSupport.idleUntil(() -> shadowOf(news).getNextStartedActivity() != null);
		GameDetailActivity d = Robolectric.buildActivity(GameDetailActivity.class, i).setup().get();
		System.out.println(((TextView) d.findViewById(R.id.title)).getText() + " / " + ((TextView) d.findViewById(R.id.size)).getText());
		d.findViewById(R.id.gamedown).performClick();
		TestSupport.idleUntil(() -> PortalServer.received.containsKey("/push/push_download"));
		System.out.println(PortalServer.received);
	}
}
