package com.mirilia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mirilia.base.ActivityLists;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Base of the screen tests: the backend stand-in runs, and replies are waited for on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startBackend() {
		server.Backend.ensureStarted();
	}

	@After
	public void closeScreens() {
		ActivityLists.tuichu();
	}

	/** Runs the main looper until the condition holds (replies come from other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			Thread.sleep(20);
		}
	}
}
