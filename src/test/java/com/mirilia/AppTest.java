/*
 * Base class for the screen tests: it runs with a customised Robolectric runner, starts the
 * backend server before each test and, after each test, drains late replies before closing the
 * app's activities. Robolectric runs main-looper tasks only when the test idles the looper, so
 * waitFor and closeScreens idle it in a loop while the network threads post their replies.
 */
package com.mirilia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mirilia.base.ActivityLists;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.concurrent.Callable;

/** Base of the screen tests: the backend stand-in runs, and replies are waited for on the main looper. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

	/** Runs the backend stand-in outside Robolectric's sandbox: one server with the real clock. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Classes in the package named server are loaded by the ordinary class loader instead
			// of Robolectric's instrumented one.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("server").build();
		}
	}

	@Before
	public void startBackend() {
		server.Backend.ensureStarted();
	}

	@After
	public void closeScreens() throws Exception {
		// Replies still on their way belong to this test's screens, not to the next test's.
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// tuichu runs only after the drain, so the screens that late replies act on still exist
		// while those replies arrive.
		ActivityLists.tuichu();
	}

	/** Runs the main looper until the condition holds (replies come from other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 15 s limit is checked only after the condition fails, so a stuck test ends with an
		// AssertionError instead of hanging, and a condition that is already true returns without
		// sleeping.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			// The 20 ms sleep between passes gives other threads time to post their replies.
			Thread.sleep(20);
		}
	}
}
