/*
 * Robolectric tests of the update check that runs when MainAcitity starts. The installed
 * versionName is changed through the package manager shadow before launch. DownloadService is
 * pre-bound so that the screen's bind reaches a real instance. When the check finds a newer
 * version, a dialog shows it; its update button starts DownloadService with apkUrl, and
 * app.isDownload stays true until the file is fully saved. A second test shows that an equal
 * version, or a second check on the same day, opens no update dialog.
 */
package com.mirilia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.MainAcitity;
import com.mirilia.base.MyApplication;
import com.mirilia.service.DownloadService;
import com.mirilia.service.Update;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** J2: the main screen's daily version check, the update dialog and the download of the package. */
public class UpdateTest extends AppTest {

	/**
	 * The Robolectric application cast to the app's own class, for isDownload and the package
	 * info.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	/** Makes the installed build the given version (the stand-in offers 1.0). */
	private void installed(String version) {
		// Changes what getPackageInfo reports for this package from now on, so it must run before
		// the screen's check reads the version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void anOlderBuildIsOfferedTheNewVersionAndDownloadsIt() throws Exception {
		installed("0.9");
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		// Robolectric does not bind services by itself; registering the component with this
		// service's binder connects the screen's bind to the instance built above.
		shadowOf((Application) app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), service.get().onBind(new Intent()));
		Robolectric.buildActivity(MainAcitity.class).setup();
		// The dialog appears only after the check's reply, not during setup.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 v1.0", text(dialog, R.id.TextView1));
		assertEquals("修复了一些问题，提升了稳定性。", text(dialog, R.id.context));

		dialog.findViewById(R.id.update).performClick();
		assertFalse(dialog.isShowing());
		// isDownload turns true when update is clicked and turns false again when the download
		// ends, which is what the wait below relies on.
		assertTrue(app.isDownload());
		Intent started = shadowOf((Application) app).getNextStartedService();
		assertEquals("https://travel-app.example/download/app.apk", started.getStringExtra("apkUrl"));
		// The service runs only when started explicitly; withIntent hands it the recorded intent
		// carrying apkUrl.
		service.withIntent(started).startCommand(0, 1);
		waitFor(() -> !app.isDownload());
		byte[] served = Files.readAllBytes(new File(System.getProperty("server.dir"), "files/download/app.apk").toPath());
		byte[] got = Files.readAllBytes(new File(app.getExternalFilesDir(null), "update.apk").toPath());
		// The saved update.apk must match the served file byte for byte, so a partial or altered
		// download fails.
		assertTrue(Arrays.equals(served, got));

		// The prompt made from the version and link alone shows over the screen in front too.
		shadowOf((Application) app).clearStartedServices();
		// Constructing Update with a version, link, notes and "Setting" is enough to show the
		// dialog.
		new Update("1.1", "http://travel-app.example/download/app.apk", "新功能", "Setting");
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 v1.1", text(dialog, R.id.TextView1));
		dialog.findViewById(R.id.update).performClick();
		assertEquals("http://travel-app.example/download/app.apk",
				shadowOf((Application) app).getNextStartedService().getStringExtra("apkUrl"));
	}

	@Test
	public void theSameVersionOrASecondCheckTheSameDayShowsNothing() throws Exception {
		installed("1.0");
		launchAndSettle();
		installed("0.9");
		// The first launch finds the same version and shows nothing. The second, with an older
		// build, also shows nothing, so the first check is recorded for the day even when no
		// update was offered.
		launchAndSettle();
	}

	/** Starts the main screen, waits until the home page has its server data, and finds no update dialog. */
	private void launchAndSettle() throws Exception {
		final MainAcitity main = Robolectric.buildActivity(MainAcitity.class).setup().get();
		// Rows in the travel notes list mark that the home page's server replies have been
		// handled, which gives the update check time to act.
		waitFor(() -> {
			ListView notes = (ListView) main.findViewById(R.id.listview_travel_note);
			return notes != null && notes.getAdapter() != null && notes.getAdapter().getCount() > 0;
		});
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Other dialogs may be showing, so each one is checked for the update layout's
			// R.id.TextView1 rather than requiring that there be no dialogs.
			assertNull(d.findViewById(R.id.TextView1));
		}
	}
}
