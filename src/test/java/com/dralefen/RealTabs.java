/*
 * Replaces Robolectric's tab shadows with empty ones so the framework's own tab code runs.
 * HostedLocalActivityManager starts and tracks each tab's activity by tab id.
 */
package com.dralefen;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own tab shadows only record tabs and start no activity. These empty shadows take
 * their place (robolectric.properties), so the framework's real TabHost and TabActivity run the
 * tabs as on a device. The host has no ActivityThread to embed activities with, so the
 * LocalActivityManager starts each tab's activity through Robolectric and hands on its window.
 */
public final class RealTabs {

	private RealTabs() {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class HostedLocalActivityManager {
		/**
		 * One activity per tab id, built on the first start and reused afterwards.
		 */
		private final Map<String, Activity> activities = new HashMap<>();
		private String currentId;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Activity activity = activities.get(id);
			if (activity == null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
				activities.put(id, activity);
			}
			currentId = id;
			return activity.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Returns null before any startActivity, because currentId is still null and that key
			// is never stored.
			return activities.get(currentId);
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.get(id);
		}
	}
}
