/*
 * Static helpers shared by the Robolectric tests. They start PortalServer and the XMPP accounts,
 * reset app state that outlives a test in the same JVM, and drive the main looper until background
 * work is done. The waits poll in a fixed pattern: idle the shadowed main looper, check, then
 * sleep 50 ms. This lets replies produced on other threads reach their main-thread handlers.
 * freshStart, freshDatabase and startMain clear the singletons' leftovers: the database helper,
 * ManagerCenter's lkey and its online-log timer.
 */
package com.dralefen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.portal.PortalServer;

/** Shared by the tests: the portal stand-in, and waiting for the app's background work. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Starts the portal stand-in. An uncaught exception on a background thread is printed, as the JVM
	 * would, instead of ending the test JVM (the app's handler hands it on to this one).
	 */
	public static void startPortal() {
		// A new PrintingHandler is installed on every call, replacing whichever default handler
		// was set before.
		Thread.setDefaultUncaughtExceptionHandler(new PrintingHandler());
		PortalServer.start();
	}

	/**
	 * Starts the XMPP stand-in (stubs/xmpp/run, once per JVM) for the customer-service chat; from then
	 * on the portal stand-in gives its agent and each account it creates an XMPP account.
	 */
	public static void startXmpp() {
		stub.portal.XmppAccounts.start();
	}

	/** A named class: MainContainerActivityGroup reads the default handler's canonical name. */
	static final class PrintingHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * A start as of a newly installed app against a newly started stand-in: no database, no session.
	 */
	public static android.app.Application freshStart() {
		startPortal();
		PortalServer.reset();
		freshDatabase();
		android.app.Application app = RuntimeEnvironment.getApplication();
		// ManagerCenter is a singleton kept across tests, so its in-memory session key must be
		// emptied for the start to have no session.
		ManagerCenter.getInstance(app).lkey = "";
		return app;
	}

	/**
	 * Drops the app's shared database helper: it outlives a test in this JVM and would keep the
	 * previous test's database open, while a new process opens the current one.
	 */
	public static void freshDatabase() {
		// Reflection clears the private static field sSingleton, since the helper has no public
		// way to drop it.
		org.robolectric.util.ReflectionHelpers.setStaticField(com.dralefen.database.GameDatabaseHelper.class, "sSingleton", null);
	}

	/**
	 * Waits (at most about 20 seconds) until the requests the app queued on AsyncTask's serial executor
	 * have run, then delivers their results while this test's app still runs.
	 */
	public static void settle() {
		// Two rounds are run, so that tasks queued by results delivered in the first round are
		// also waited for. The latch task goes to the end of the serial executor and can run only
		// after every task queued before it. Each round waits at most 400 × 50 ms = 20 s, idling
		// between sleeps so results posted meanwhile are delivered.
		for (int round = 0; round < 2; round++) {
			java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
			android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			for (int i = 0; i < 400 && done.getCount() > 0; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// The interrupt flag is restored and the loop goes on waiting.
					Thread.currentThread().interrupt();
				}
			}
			// A last idle delivers whatever the final queued task posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper until done holds, for at most about a minute. */
	public static void idleUntil(BooleanSupplier done) {
		// 1200 rounds of 50 ms is about 60 s. The looper idles before each check, so results
		// posted since the last round are handled before done is tested.
		for (int i = 0; i < 1200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for the app");
	}

	/**
	 * Starts MainContainerActivityGroup as a new process would. ManagerCenter outlives a test in this
	 * JVM, so its online-log timer is renewed first (a second schedule of the same task would throw).
	 */
	public static ActivityController<MainContainerActivityGroup> startMain() {
		return startMain(null);
	}

	/** startMain() with the intent the main screen is started by. */
	public static ActivityController<MainContainerActivityGroup> startMain(android.content.Intent intent) {
		ManagerCenter.getInstance(RuntimeEnvironment.getApplication()).stopOnlineLogThread();
		return Robolectric.buildActivity(MainContainerActivityGroup.class, intent).setup();
	}

	/** The showing dialog whose title reads the string titleRes, or null. */
	public static Dialog shownDialog(int titleRes) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// getShownDialogs also returns dialogs that were shown earlier and since dismissed, so
			// only those still showing are inspected. The title is compared with titleRes as
			// resolved through the dialog's own context.
			TextView title = d.isShowing() ? (TextView) d.findViewById(R.id.title) : null;
			if (title != null && title.getText().toString().equals(d.getContext().getString(titleRes))) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Puts the windows made from now on in touch mode, as a user's finger does. Without it a list
	 * that first shows only its "more" footer keeps the footer selected in view and pages on by itself.
	 */
	public static void touchMode() {
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** Drags the list up a screen at a time, as a finger would, until its last row shows. */
	public static void scrollToEnd(android.widget.ListView list) {
		// This stops after 50 drags, or once the last visible position reaches count − 1. Each
		// idle lets the list lay out the rows that scrolled in before the position is checked
		// again.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
