/*
 * Runs the app in Robolectric from WelcomeActivity to the main screen and reports what it sees.
 * First it shows the guide pages and where the guide button leads. It then builds WelcomeActivity
 * again and follows the intent started after the welcome delay into MainContainerActivityGroup. It
 * waits for the current tab's list to fill, prints every visible non-empty text and renders the
 * window to a PNG. PortalServer and the XMPP server are started first.
 */
package com.dralefen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches WelcomeActivity as a user would (the guide on a first start,
 * the welcome screen on the next), then the main screen, prints what it shows and writes
 * target/main-screen.png. Not a test: surefire's default pattern leaves it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.startPortal();
		TestSupport.startXmpp();

		WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		System.out.println("First start: guide with " + pager.getAdapter().getCount() + " pages");
		// Moves to the last guide page before clicking guide_bt.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		guide.findViewById(R.id.guide_bt).performClick();
		System.out.println("Guide button opens " + shadowOf(guide).getNextStartedActivity().getComponent().getShortClassName());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TextView agreement = (TextView) welcome.findViewById(R.id.agreement);
		System.out.println("Next start: welcome screen, agreement \"" + agreement.getText() + "\"");
		Intent[] next = new Intent[1];
		// Idles the main looper until the welcome screen's delayed start has fired.
		TestSupport.idleUntil(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		System.out.println("After " + com.dralefen.utils.Constants.WELCOME_DELAY_TIME + " ms it opens "
				+ next[0].getComponent().getShortClassName());

		// Built from the welcome screen's own intent, so the main screen receives whatever extras
		// it carries.
		MainContainerActivityGroup main = Robolectric.buildActivity(MainContainerActivityGroup.class, next[0]).setup().get();
		TestSupport.idleUntil(() -> {
			ListView list = (ListView) main.getCurrentActivity().findViewById(R.id.listView);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
		});
		System.out.println("Main screen, tab " + main.getTabHost().getCurrentTab() + " of " + main.getTabWidget().getTabCount() + ":");
		print(main.getWindow().getDecorView(), "  ");

		View root = main.getWindow().getDecorView();
		// NATIVE graphics mode makes drawing produce real pixels; the bitmap has the decor view's
		// laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		// An invisible or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and other TextView subclasses are printed too, and the indent stays the same at
		// every depth.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
