/*
 * Checks the app's start screens: the main activity's tab bar swapping one content fragment, the
 * welcome activity's seasonal guide pages, and the double back press that exits. The helper shown
 * looks up the content fragment by its "fragment" tag, which every tab reuses, so each tap is
 * checked by waiting until the fragment under that tag changes class. The welcome test branches on
 * the clock's month, so which half of it runs depends on when the suite runs.
 */
package com.mirilia;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mirilia.activity.MainAcitity;
import com.mirilia.activity.WelcomeActivity;
import com.mirilia.fragent.HomeFragent;
import com.mirilia.fragent.MineFragent;
import com.mirilia.fragent.QcrodeFragent;
import com.mirilia.fragent.ShoppingByTimeFragent;
import com.norvotro.util.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

public class StartTest extends AppTest {

	private Fragment shown(MainAcitity main) {
		// Returns whichever fragment holds the tag now, or null if none has been added yet.
		return main.getSupportFragmentManager().findFragmentByTag("fragment");
	}

	@Test
	public void mainOpensOnHomeAndSwitchesTabs() throws Exception {
		final MainAcitity main = CultureNewsTest.home();
		// Home is shown without any tap.
		assertTrue(shown(main) instanceof HomeFragent);

		main.findViewById(R.id.index_purchase).performClick();
		waitFor(() -> shown(main) instanceof ShoppingByTimeFragent);
		main.findViewById(R.id.index_qrcode).performClick();
		waitFor(() -> shown(main) instanceof QcrodeFragent);
		main.findViewById(R.id.index_person).performClick();
		waitFor(() -> shown(main) instanceof MineFragent);
		// The newly shown tab's view must be visible, not merely attached.
		assertEquals(View.VISIBLE, shown(main).getView().getVisibility());
		main.findViewById(R.id.index_home).performClick();
		waitFor(() -> shown(main) instanceof HomeFragent);
		// tapping the tab already shown keeps it on screen
		main.findViewById(R.id.index_home).performClick();
		// Idling runs any transaction the repeated tap queued before the fragment is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main) instanceof HomeFragent);
		// A non-null parent means the view is still attached to the screen.
		assertNotNull(shown(main).getView().getParent());
	}

	@Test
	public void welcomeShowsGuideOnlyInDecemberAndJanuary() throws Exception {
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		final ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewPager_welcome);
		final TextView skip = (TextView) welcome.findViewById(R.id.skip);
		// Calendar.MONTH counts from zero, so adding one gives 1 for January and 12 for December.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		if (month != 12 && month != 1) {
			// Outside those months five seconds of looper time pass and nothing happens: no pages,
			// no skip listener, isfirst unwritten and no next screen started.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertNull(pager.getAdapter());
			assertFalse(skip.hasOnClickListeners());
			assertEquals("", AppSettings.getPrefString(welcome, "isfirst", ""));
			assertNull(shadowOf(welcome).getNextStartedActivity());
			return;
		}
		// The three guide banners of the backend's data become the pages.
		waitFor(() -> pager.getAdapter().getCount() == 3 && pager.getChildCount() > 0);
		// Showing the guide writes "0" to isfirst.
		assertEquals("0", AppSettings.getPrefString(welcome, "isfirst", ""));
		// Skip shows only once the first image's fade ends, which Robolectric does not run; the
		// last page's start button leads on as well.
		View start = welcome.findViewById(R.id.start);
		assertEquals(View.GONE, start.getVisibility());
		// Index 2 is the last of three pages, the only one with the start button.
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, start.getVisibility());

		start.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainAcitity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	private static String toastText() {
		// Reads the text view inside the toast's own layout; this throws if no toast has been
		// shown yet.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
	}

	@Test
	public void secondBackPressWithinThreeSecondsExits() throws Exception {
		MainAcitity main = Robolectric.buildActivity(MainAcitity.class).setup().get();
		// A city id is stored so the exit can be seen to clear it.
		AppSettings.setPrefString(main, "cityId", "1401");
		main.onBackPressed();
		assertEquals("再按一次退出应用", toastText());
		assertFalse(main.isFinishing());
		// Real time is slept, 3.3 s, past the three-second window, so the next press counts as a
		// first press again and only warns.
		Thread.sleep(3300);
		// Resetting makes toastText read the new toast and not the earlier one.
		ShadowToast.reset();
		main.onBackPressed();
		assertEquals("再按一次退出应用", toastText());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// Exiting leaves cityId empty.
		assertEquals("", AppSettings.getPrefString(main, "cityId", ""));
	}
}
