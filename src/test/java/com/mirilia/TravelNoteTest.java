/*
 * Browses the public travel notes from the home page, opens one, shares it, and pages through the
 * list to its end. Notes written earlier in the same run sit above the seeded ones, so fresh
 * counts those leading rows and the checks compare only the rows after them with HomeTest.newest.
 * A page shows eight notes. The second test publishes a note with a new account and refreshes,
 * checking that paging again gives the same rows.
 */
package com.mirilia;

import static com.mirilia.CultureNewsTest.next;
import static com.mirilia.CultureNewsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.mirilia.activity.MainAcitity;
import com.mirilia.activity.MyTravelsActivity;
import com.mirilia.activity.TravelNoteDetailActivity;
import com.norvotro.pullrefresh.view.PullToRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

/** J26 browse the public travel notes and read one. Expected rows come from the stand-in's data file. */
public class TravelNoteTest extends AppTest {

	/** Rows before the seeded notes: notes written during this run are newer and come first. */
	private static int fresh(List<String> shown) throws Exception {
		// Titles of up to 99 seeded notes, newest first.
		List<String> seeded = HomeTest.newest("notes", "", 99, "title");
		int fresh = 0;
		while (fresh < shown.size() && !seeded.contains(shown.get(fresh))) fresh++;
		return fresh;
	}

	@Test
	public void notesFromHomeListNewestFirstAndANoteShowsAndShares() throws Exception {
		MainAcitity main = CultureNewsTest.home();
		main.findViewById(R.id.travel_note_relative).performClick();
		final MyTravelsActivity list = next(main, MyTravelsActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.list);
		waitFor(() -> rows.getAdapter().getCount() > 1);
		List<String> shown = HomeTest.texts(rows, R.id.travel_note_title);
		int fresh = fresh(shown);
		assertEquals(8, shown.size());
		// The rows after the fresh ones are the 8 - fresh newest seeded notes.
		assertEquals(HomeTest.newest("notes", "", 8 - fresh, "title"), shown.subList(fresh, 8));

		// The newest seeded note by id, which should be row fresh.
		JSONObject note = CultureNewsTest.row("notes", HomeTest.newest("notes", "", 1, "id").get(0));
		// The count is read before opening, because opening adds one.
		String seen = HomeTest.texts(rows, R.id.travel_note_read_num).get(fresh);
		HomeTest.row(rows, fresh).performClick();
		final TravelNoteDetailActivity detail = next(list, TravelNoteDetailActivity.class);
		waitFor(() -> text(detail, R.id.title).length() > 0);
		assertEquals(note.getString("title"), text(detail, R.id.title));
		// Only the date part is shown, the first ten characters of time, with dashes turned into
		// slashes.
		assertEquals(note.getString("time").substring(0, 10).replace('-', '/'), text(detail, R.id.time));
		// opening the note counts one more reader
		assertEquals((Integer.parseInt(seen.replace("人看过", "")) + 1) + "人看过", text(detail, R.id.read_num));
		String owner = note.getString("userId");
		for (JSONObject a : HomeTest.rows("accounts")) {
			// The detail shows the nickname of the account that owns the note.
			if (a.getString("id").equals(owner)) assertEquals(a.getString("nick"), text(detail, R.id.icon_name));
		}

		detail.findViewById(R.id.title_right_img_share).performClick();
		Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(note.getString("title"), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Removes every HTML tag, anything from < to the next >, leaving the plain text the share
		// sends.
		String body = note.getString("content").replaceAll("<[^>]*>", "");
		// The text starts with the title, a full-width colon, then the body.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(note.getString("title") + "：" + body));
	}

	@Test
	public void loadingMoreAppendsTheNextPageAndSaysWhenAllAreShown() throws Exception {
		final MyTravelsActivity list = Robolectric.buildActivity(MyTravelsActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.list);
		waitFor(() -> rows.getAdapter().getCount() > 1);
		list.onLoadMore((PullToRefreshLayout) list.findViewById(R.id.refresh_view));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// More than eight rows means a second page was appended.
		waitFor(() -> rows.getAdapter().getCount() > 8);
		List<String> shown = HomeTest.texts(rows, R.id.travel_note_title);
		// Every seeded note follows the fresh rows, so the list has reached its end.
		assertEquals(HomeTest.newest("notes", "", 99, "title"), shown.subList(fresh(shown), shown.size()));
		assertEquals(list.getString(R.string.data_complete), HomeTest.toast());
		// a refresh starts again at page 1 and pages on to the end, in the same province as page 1
		LoginTest.loggedInNewAccount("123456");
		LoginTest.server("app/information!publishNote", "userKey=" + LoginTest.pref("userid")
				+ "&note.title=敦煌看日落&note.content=好玩&note.provId=37&note.state=");
		HomeTest.refresh(list);
		// Refresh goes back to a single page of eight.
		waitFor(() -> HomeTest.texts(rows, R.id.travel_note_title).size() == 8);
		HomeTest.loadMore(list);
		// The rows equal those seen before publishing, so the note published for province 37 does
		// not appear in this list.
		PlacesTest.waitRows(rows, R.id.travel_note_title, shown);
	}
}
