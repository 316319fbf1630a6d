/*
 * Drives the QR-code tab of the main screen under Robolectric: loading it, paging, searching by
 * keyword, filtering by category, sorting, and opening one code in a web page. Both tests reach
 * the tab through GroupBuyTest.openTab and read the grid's name labels with HomeTest.texts. Rows
 * arrive asynchronously, so every check waits through waitFor or waitRows instead of reading at
 * once. The data holds twelve codes, and a page shows nine.
 */
package com.mirilia;

import static com.mirilia.GroupBuyTest.pick;
import static com.mirilia.HomeTest.row;
import static com.mirilia.HomeTest.texts;
import static com.mirilia.PlacesTest.waitRows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.mirilia.activity.HomeWebviewActivity;
import com.mirilia.fragent.QcrodeFragent;

import org.junit.Test;

import java.util.Arrays;

public class QrCodeTest extends AppTest {

	@Test
	public void qrTabLoadsAllCodesAndOpensOne() throws Exception {
		// The cast fails the test at once if the tab shown is not the QR-code fragment.
		QcrodeFragent tab = (QcrodeFragent) GroupBuyTest.openTab(R.id.index_qrcode);
		GridView grid = (GridView) tab.getView().findViewById(R.id.gridview);
		waitRows(grid, R.id.name_txt, Arrays.asList("景区导览码", "城墙语音导览", "博物馆讲解", "城市公交查询", "旅游投诉热线",
				"停车场查询", "景区门票预约", "天气服务", "酒店查询"));
		// The shared link is that of the whole list, not of any one code.
		GroupBuyTest.assertSharedLink(tab.getActivity(), tab.getView(), "http://app-server.example/wap/qrcode!list?x=1");

		View more = tab.getView().findViewById(R.id.qcrode_add_img);
		more.performClick();
		// Load more appends the last three of twelve codes (12 - 9 = 3), which sit at indexes 9 to
		// 11.
		waitFor(() -> texts(grid, R.id.name_txt).size() == 12);
		assertEquals(Arrays.asList("美食地图", "厕所地图", "紧急求助"), texts(grid, R.id.name_txt).subList(9, 12));
		assertEquals("已加载全部！", LoginTest.toast());
		// With every code shown the add button is hidden, so no further page can be asked for.
		assertEquals(View.GONE, more.getVisibility());

		// Row 1 is the second code, and its detail page is asked for with code=q2.
		row(grid, 1).performClick();
		HomeWebviewActivity page = MapTest.next(tab.getActivity(), HomeWebviewActivity.class);
		assertEquals("http://travel-portal.example/wap/qrcode!detail?code=q2",
				shadowOf((WebView) page.findViewById(R.id.home_webview)).getLastLoadedUrl());
	}

	@Test
	public void searchCategoryAndSortNarrowTheGrid() throws Exception {
		QcrodeFragent tab = (QcrodeFragent) GroupBuyTest.openTab(R.id.index_qrcode);
		GridView grid = (GridView) tab.getView().findViewById(R.id.gridview);
		// Waiting for the first full page keeps the search from racing the first load.
		waitFor(() -> texts(grid, R.id.name_txt).size() == 9);
		EditText keyword = (EditText) tab.getView().findViewById(R.id.seacher_edit);

		keyword.setText("导览");
		tab.getView().findViewById(R.id.seacher_img).performClick();
		waitRows(grid, R.id.name_txt, Arrays.asList("景区导览码", "城墙语音导览"));

		// The keyword is emptied first, or the category rows below would still be narrowed by it.
		keyword.setText("");
		tab.getView().findViewById(R.id.all_class_linear).performClick();
		pick("类别");
		pick("城市服务");
		// The category holds six codes, fewer than a page, so they all show without load more.
		waitRows(grid, R.id.name_txt, Arrays.asList("城墙语音导览", "城市公交查询", "停车场查询", "天气服务", "美食地图", "紧急求助"));

		tab.getView().findViewById(R.id.all_sort_linear).performClick();
		pick("降序");
		waitRows(grid, R.id.name_txt, Arrays.asList("紧急求助", "美食地图", "天气服务", "停车场查询", "城市公交查询", "城墙语音导览"));

		// all types, still sorted: more than a page again, so load more shows and goes on in that order
		tab.getView().findViewById(R.id.all_class_linear).performClick();
		pick("全部类型");
		waitFor(() -> texts(grid, R.id.name_txt).size() == 9);
		View more = tab.getView().findViewById(R.id.qcrode_add_img);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// These are the twelve names of the first test in reverse, so the second page's three rows
		// carry on the same descending order.
		waitRows(grid, R.id.name_txt, Arrays.asList("紧急求助", "厕所地图", "美食地图", "酒店查询", "天气服务", "景区门票预约",
				"停车场查询", "旅游投诉热线", "城市公交查询", "博物馆讲解", "城墙语音导览", "景区导览码"));
	}
}
