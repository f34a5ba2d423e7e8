/*
 * Gives every test class one teardown that waits for pending app work.
 */
package com.dralefen;

import org.junit.After;

/** Base of the test classes: each test lets the app's queued requests end before the next test starts. */
public abstract class AppTest {

	@After
	public void settleApp() {
		TestSupport.settle();
	}
}
