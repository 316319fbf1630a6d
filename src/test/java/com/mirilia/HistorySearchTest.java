/*
 * Checks the per-user search history store inside a Robolectric application. Fifteen searches for
 * one user must come back as only the newest thirteen, newest first. Each user's history stays
 * separate, and an unknown user gets an empty list. Deleting one user's history must still hold
 * after the store is closed and reopened, while another user's entries are left alone.
 */
package com.mirilia;

import static org.junit.Assert.*;

import com.mirilia.db.HistorySearchDol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistorySearchTest {

	@Test
	public void searchesAreKeptPerUserNewestThirteenFirstAndDeletedPerUser() {
		HistorySearchDol dol = new HistorySearchDol(RuntimeEnvironment.getApplication());
		List<String> newest = new ArrayList<String>();
		for (int i = 1; i <= 15; i++) {
			assertTrue(dol.inserHistorySearch("u1", "大雁塔" + i, "historysearch") > 0);
			// Skipping i = 1 and 2 and adding each later query at the front leaves 大雁塔15 down to
			// 大雁塔3, the thirteen entries the store is expected to keep.
			if (i > 2) newest.add(0, "大雁塔" + i);
		}
		dol.inserHistorySearch("u2", "华山", "historysearch");
		assertEquals(newest, dol.readHistorySearchDatas("u1", "historysearch"));
		assertEquals(Arrays.asList("华山"), dol.readHistorySearchDatas("u2", "historysearch"));
		assertTrue(dol.readHistorySearchDatas("u3", "historysearch").isEmpty());

		dol.deleteHistoryDatas("u1", "historysearch");
		dol.closeDatabase();
		// A new store on the same application reads back what the closed one wrote, so the
		// deletion is checked after it has been persisted, not against in-memory state.
		dol = new HistorySearchDol(RuntimeEnvironment.getApplication());
		assertTrue(dol.readHistorySearchDatas("u1", "historysearch").isEmpty());
		assertEquals(Arrays.asList("华山"), dol.readHistorySearchDatas("u2", "historysearch"));
		dol.closeDatabase();
	}
}
