package com.mirilia;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.View;

import com.mirilia.activity.MainAcitity;
import com.mirilia.fragent.HomeFragent;
import com.mirilia.fragent.MineFragent;
import com.mirilia.fragent.QcrodeFragent;
import com.mirilia.fragent.ShoppingByTimeFragent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	private Fragment shown(MainAcitity main) {
		return main.getSupportFragmentManager().findFragmentByTag("fragment");
	}

	@Test
	public void mainOpensOnHomeAndSwitchesTabs() throws Exception {
		final MainAcitity main = Robolectric.buildActivity(MainAcitity.class).setup().get();
		waitFor(() -> shown(main) != null);
		assertTrue(shown(main) instanceof HomeFragent);

		main.findViewById(R.id.index_purchase).performClick();
		waitFor(() -> shown(main) instanceof ShoppingByTimeFragent);
		main.findViewById(R.id.index_qrcode).performClick();
		waitFor(() -> shown(main) instanceof QcrodeFragent);
		main.findViewById(R.id.index_person).performClick();
		waitFor(() -> shown(main) instanceof MineFragent);
		assertEquals(View.VISIBLE, shown(main).getView().getVisibility());
		main.findViewById(R.id.index_home).performClick();
		waitFor(() -> shown(main) instanceof HomeFragent);
	}
}
