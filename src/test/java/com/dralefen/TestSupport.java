package com.dralefen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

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
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
		PortalServer.start();
	}

	/** Runs the main looper until done holds, for at most about 20 seconds. */
	public static void idleUntil(BooleanSupplier done) {
		for (int i = 0; i < 400; i++) {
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
}
