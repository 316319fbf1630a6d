/*
 * Exercises searching, categories, place details, calling, photo viewing and photo upload against
 * the backend's rows. The static helpers recompute from rows() what each screen should list
 * (places and business), then open the next screen from the shadow's queue of started intents
 * (open). Since loading is asynchronous, each step polls with waitRows or waitFor before acting.
 * Filter popups are driven by text through popup and choose. Other test classes reuse these
 * helpers, so their expectations must keep matching the server's filtering, sorting and page size
 * of 8.
 */
package com.mirilia;

import static com.mirilia.HomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirilia.activity.FoodActivity;
import com.mirilia.activity.FoodAroundActivity;
import com.mirilia.activity.FoodDetailActivity;
import com.mirilia.activity.ImageViewCanToLeftRightActivity;
import com.mirilia.activity.LoginingActivity;
import com.mirilia.activity.MainAcitity;
import com.mirilia.activity.PhotoActivity;
import com.mirilia.activity.ShoppingByTimeDetailNowUseActivity;
import com.mirilia.activity.TravelLineActivity;
import com.mirilia.activity.TravelLineDetailActivity;
import com.mirilia.sendphoto.TestPicActivity;
import com.norvotro.util.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J5 search and nearby, J6 a business category, J7 a business, J9 phoning, J12 photos, J13 uploading a photo. */
public class PlacesTest extends AppTest {

	/** Names of the businesses of one type that match, in the server's order for that sort, first page of 8. */
	static List<String> places(String item, String keywords, String area, String avalue, String sort) throws Exception {
		// Keeps rows of the type whose name contains the keyword (an empty keyword matches all),
		// in the area if one is given, and carrying the attribute value id; quoting the value
		// matches whole ids in the attrs JSON text only.
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject b : rows("businesses")) {
			if (b.getString("item").equals(item) && b.getString("name").contains(keywords)
					&& (area.isEmpty() || area.equals(b.getString("areaId")))
					&& (avalue.isEmpty() || b.getJSONArray("attrs").toString().contains("\"" + avalue + "\""))) l.add(b);
		}
		if (!sort.isEmpty()) {
			// "up" sorts by minprice ascending and any other value descending; the sort is stable,
			// so ties keep row order. A missing minprice reads as NaN, which Double.compare ranks
			// above every number.
			Collections.sort(l, (a, b) -> Double.compare(a.optDouble("minprice"), b.optDouble("minprice")) * ("up".equals(sort) ? 1 : -1));
		}
		List<String> out = new ArrayList<>();
		// Only the first page of 8 is compared; shorter lists are returned whole.
		for (JSONObject b : l.subList(0, Math.min(8, l.size()))) out.add(b.getString("name"));
		return out;
	}

	static JSONObject business(String id) throws Exception {
		// Fails the test if no row has that id, instead of returning null.
		for (JSONObject b : rows("businesses")) if (b.getString("id").equals(id)) return b;
		throw new AssertionError(id);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T open(Activity from, Class<T> type) {
		// Takes the next started intent off the queue, so each call sees the following start; the
		// class check fails fast if the screen started something else.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static void waitRows(final AdapterView<?> list, final int id, final List<String> expected) throws Exception {
		// Polls until the adapter exists and the texts under that view id, row by row, equal the
		// expected list in order.
		waitFor(() -> list.getAdapter() != null && texts(list, id).equals(expected));
	}

	static PopupWindow popup() {
		// The newest popup shown anywhere in the app, or null before any.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the row with this text in the popup on screen. */
	static void choose(String text) {
		// Fails if the latest popup is closed, since its rows would not be on screen.
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		List<View> all = new ArrayList<>();
		all.add(popup.getContentView());
		// Breadth-first walk: children are appended while the index moves, so the first TextView
		// with exactly this text, nearest the root, is the one clicked.
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
				v.performClick();
				return;
			}
			for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) all.add(((ViewGroup) v).getChildAt(j));
		}
		throw new AssertionError("no row " + text);
	}

	private FoodActivity category(String item) {
		// Builds the intent a home tile sends: title 景点 for YOU and 美食 otherwise, mark as the item
		// in lower case plus "list", so "CHI" gives "chilist".
		Intent tile = new Intent(RuntimeEnvironment.getApplication(), FoodActivity.class).putExtra("title", "YOU".equals(item) ? "景点" : "美食")
				.putExtra("item", item).putExtra("mark", item.toLowerCase() + "list");
		return Robolectric.buildActivity(FoodActivity.class, tile).setup().get();
	}

	private FoodDetailActivity detail(String code) throws Exception {
		final FoodDetailActivity d = Robolectric.buildActivity(FoodDetailActivity.class,
				new Intent().putExtra("code", code)).setup().get();
		// The picture count text is filled only once the details arrive, so its being non-empty
		// marks a finished load.
		waitFor(() -> !text(d, R.id.img_num_txt).isEmpty());
		return d;
	}

	// ---- J5

	@Test
	public void homeSearchListsTheMatchingPlacesOfEachType() throws Exception {
		// The home search starts with the scenic type, then switches type to hotel and later to
		// food.
		MainAcitity main = Robolectric.buildActivity(MainAcitity.class).setup().get();
		((EditText) main.findViewById(R.id.seacher_edit)).setText("山");
		main.findViewById(R.id.seacher_img).performClick();
		FoodAroundActivity around = open(main, FoodAroundActivity.class);
		ListView list = (ListView) around.findViewById(R.id.list);
		waitRows(list, R.id.food_title_txt, places("YOU", "山", "", "", ""));
		// The whole first page of matches is followed by the toast that the list is complete.
		assertEquals(around.getString(R.string.data_complete), toast());

		around.findViewById(R.id.food_hotel_linear).performClick();
		waitRows(list, R.id.food_title_txt, places("ZHU", "山", "", "", ""));
		row(list, 0).performClick();
		Intent detail = shadowOf(around).getNextStartedActivity();
		assertEquals(FoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Tapping the first row passes that business's id as "code", which must name the first
		// expected match.
		assertEquals(places("ZHU", "山", "", "", "").get(0), business(detail.getStringExtra("code")).getString("name"));

		// after complete lists, another type pages on to its end
		((EditText) around.findViewById(R.id.seacher_edit)).setText("");
		around.findViewById(R.id.food_delicious_linear).performClick();
		waitRows(list, R.id.food_title_txt, places("CHI", "", "", "", ""));
		loadMore(around);
		waitRows(list, R.id.food_title_txt, names("businesses", "item", "CHI"));
	}

	@Test
	public void nearbyListsThePlacesInTheBusinessDistrict() throws Exception {
		JSONObject b = business("b13");
		FoodDetailActivity d = detail("b13");
		d.findViewById(R.id.details_around_realitive).performClick();
		FoodAroundActivity around = open(d, FoodAroundActivity.class);
		assertEquals("周边", text(around, R.id.title_txt_center));
		// The nearby list shows scenic places in the area of the business the detail came from.
		waitRows((ListView) around.findViewById(R.id.list), R.id.food_title_txt, places("YOU", "", b.getString("areaId"), "", ""));
	}

	// ---- J6

	@Test
	public void categoryTileShowsItsBannerAndPlaces() throws Exception {
		final MainAcitity main = Robolectric.buildActivity(MainAcitity.class).setup().get();
		// Child 0 of the pager is the first page of tiles; tile 1 opens the food category.
		GridView tiles = (GridView) ((ViewPager) main.findViewById(R.id.home_select_vp)).getChildAt(0);
		row(tiles, 1).findViewById(R.id.class_item).performClick();
		final FoodActivity food = open(main, FoodActivity.class);
		assertEquals(main.getString(R.string.food_delicious), text(food, R.id.title_txt_center));
		waitRows((ListView) food.findViewById(R.id.list), R.id.food_title_txt, places("CHI", "", "", "", ""));
		// One indicator dot is expected per food banner, so the count waits for the banners to
		// load.
		waitFor(() -> food.findViewById(R.id.layout_viewpager_indicator) != null && ((ViewGroup) food
				.findViewById(R.id.layout_viewpager_indicator)).getChildCount() == banners("chilist", "").size());
	}

	@Test
	public void categoryFiltersCombineAreaTypeAndSort() throws Exception {
		FoodActivity food = category("CHI");
		ListView list = (ListView) food.findViewById(R.id.list);
		waitRows(list, R.id.food_title_txt, places("CHI", "", "", "", ""));
		// a search after the complete list starts at page 1 and pages on to the end again
		List<String> chi = names("businesses", "item", "CHI");
		loadMore(food);
		waitRows(list, R.id.food_title_txt, chi);
		food.findViewById(R.id.seacher_img).performClick();
		// A search after the list is complete starts again with only the first 8.
		waitRows(list, R.id.food_title_txt, chi.subList(0, 8));
		loadMore(food);
		waitRows(list, R.id.food_title_txt, chi);
		JSONObject area = rows("areas").get(1);

		food.findViewById(R.id.all_area_linear).performClick();
		waitFor(() -> popup() != null && popup().isShowing());
		// The area popup first lists cities; the city holding the area is chosen, then the area
		// itself.
		choose(HomeTest.names("cities", "id", cityOf(area.getString("id"))).get(0));
		choose(area.getString("name"));
		waitRows(list, R.id.food_title_txt, places("CHI", "", area.getString("id"), "", ""));

		food.findViewById(R.id.all_sort_linear).performClick();
		// 降序 sorts by minprice descending, the "down" case of places.
		choose("降序");
		waitRows(list, R.id.food_title_txt, places("CHI", "", area.getString("id"), "", "down"));

		// Attribute 2's value 2 is used; places matches its id in a business's attrs.
		JSONObject attr = rows("attrs").get(2);
		JSONObject value = attr.getJSONArray("values").getJSONObject(2);
		food.findViewById(R.id.all_class_linear).performClick();
		waitFor(() -> popup().isShowing());
		choose(attr.getString("name"));
		choose(value.getString("name"));
		waitRows(list, R.id.food_title_txt, places("CHI", "", area.getString("id"), value.getString("id"), "down"));

		// the first city row ("全部区域") clears the place filter and keeps the others
		food.findViewById(R.id.all_area_linear).performClick();
		waitFor(() -> popup().isShowing());
		choose("全部区域");
		waitRows(list, R.id.food_title_txt, places("CHI", "", "", value.getString("id"), "down"));
	}

	// ---- J7

	@Test
	public void placeRowOpensItsDetails() throws Exception {
		// Opens a scenic place and checks its details, goods and comments against its row.
		FoodActivity food = category("YOU");
		ListView list = (ListView) food.findViewById(R.id.list);
		waitRows(list, R.id.food_title_txt, places("YOU", "", "", "", ""));
		row(list, 1).performClick();
		final FoodDetailActivity d = open(food, FoodDetailActivity.class);
		JSONObject b = business(d.getIntent().getStringExtra("code"));
		assertEquals(places("YOU", "", "", "", "").get(1), b.getString("name"));
		waitFor(() -> text(d, R.id.title_txt_center).equals(b.getString("name")));
		assertEquals(b.getString("address"), text(d, R.id.address_tv));
		// The shown number is the mobile when the row has one, else the phone.
		assertEquals(b.optString("mobile").isEmpty() ? b.getString("phone") : b.getString("mobile"), text(d, R.id.phone_num_txt));
		// The special text is shown with a leading tab.
		assertEquals("\t" + b.getString("special"), text(d, R.id.goods_spectail));
		assertEquals(b.getJSONArray("pics").length() + "张", text(d, R.id.img_num_txt));
		boolean guide = b.has("scenic") && b.getJSONObject("scenic").getJSONArray("vlist").length() > 0;
		assertEquals(guide ? View.VISIBLE : View.GONE, d.findViewById(R.id.details_voice_realitive).getVisibility());
		AdapterView<?> groups = (AdapterView<?>) d.findViewById(R.id.details_advice_food_list);
		assertEquals(Arrays.asList("推荐商品"), texts(groups, R.id.food_title_txt));
		List<String> products = new ArrayList<>();
		JSONArray p = b.getJSONArray("products");
		for (int i = 0; i < p.length(); i++) products.add(p.getJSONObject(i).getString("name"));
		assertEquals(products, texts((AdapterView<?>) row(groups, 0).findViewById(R.id.food_list), R.id.food_title_txt));

		List<String> comments = new ArrayList<>();
		double sum = 0;
		for (JSONObject c : rows("comments")) {
			if (c.getString("parentId").equals(b.getString("id"))) {
				// Each comment is put at the front, so the expected list is newest first if the
				// rows are stored oldest first; only the first three are on the detail screen.
				comments.add(0, c.getString("content"));
				sum += c.getDouble("score");
			}
		}
		final AdapterView<?> shown = (AdapterView<?>) d.findViewById(R.id.listview);
		waitRows(shown, R.id.comment_item_desc_txt, comments.subList(0, Math.min(3, comments.size())));
		// The average is rounded to one decimal, e.g. scores 5, 4, 4 give 13 × 10 / 3 = 43.3,
		// rounded 43, shown 4.3; a whole average such as 4.0 is shown as "4".
		double avg = Math.round(sum * 10 / comments.size()) / 10.0;
		assertEquals("(" + comments.size() + ")", text(d, R.id.comment_num_txt));
		assertEquals((avg == Math.rint(avg) ? "" + (long) avg : "" + avg) + d.getString(R.string.score), text(d, R.id.comment_score_txt));
		assertEquals(d.getString(R.string.comment_more), text(d, R.id.details_comment_more));
	}

	@Test
	public void placeWithoutCommentsSaysSoAndHasNoMoreLink() throws Exception {
		String id = "b14";
		// Guards the premise that this place has no comments at all.
		for (JSONObject c : rows("comments")) assertNotEquals(id, c.getString("parentId"));
		final FoodDetailActivity d = detail(id);
		waitFor(() -> text(d, R.id.details_comment_more).equals(d.getString(R.string.no_comment)));
		// The more link reads no_comment and stops taking clicks.
		assertFalse(d.findViewById(R.id.details_comment_more).isClickable());
		assertEquals("(0)", text(d, R.id.comment_num_txt));
	}

	@Test
	public void placeWithoutProductsOpensWithoutTheirBlock() throws Exception {
		JSONObject b = business("b64");
		// This place's row has no products, so the recommended block must be hidden rather than
		// empty.
		assertFalse(b.has("products"));
		final FoodDetailActivity d = detail("b64");
		waitFor(() -> text(d, R.id.title_txt_center).equals(b.getString("name")));
		assertEquals(b.getString("address"), text(d, R.id.address_tv));
		assertEquals(b.getJSONArray("pics").length() + "张", text(d, R.id.img_num_txt));
		assertEquals(View.GONE, d.findViewById(R.id.details_advice_linear).getVisibility());
	}

	// ---- J9

	@Test
	public void callButtonsDialTheShownNumber() throws Exception {
		JSONObject b = business("b15");
		FoodDetailActivity d = detail("b15");
		// The detail's contact button only dials the mobile; the other screens place the call at
		// once with the row's phone.
		d.findViewById(R.id.contact_me).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + b.getString("mobile"), dial.getDataString());

		// Parallel arrays: index i pairs a rows table and id with its screen class, its call
		// button and the view showing its number.
		String[][] screens = {{"activities", "a2"}, {"routes", "r2"}, {"tuans", "t2"}};
		Class<?>[] types = {TravelLineActivity.class, TravelLineDetailActivity.class, ShoppingByTimeDetailNowUseActivity.class};
		int[] buttons = {R.id.callme, R.id.contact_me, R.id.contact_me};
		int[] numbers = {R.id.phone_tv, R.id.phone_num_txt, R.id.eat_details_phone_num};
		for (int i = 0; i < types.length; i++) {
			String phone = null;
			for (JSONObject r : rows(screens[i][0])) if (r.getString("id").equals(screens[i][1])) phone = r.getString("phone");
			final Activity a = (Activity) Robolectric.buildActivity((Class<Activity>) types[i],
					new Intent().putExtra("id", screens[i][1])).setup().get();
			final int number = numbers[i];
			// Tapping before the number is shown would find no number, so the load is awaited
			// first.
			waitFor(() -> !text(a, number).isEmpty());
			a.findViewById(buttons[i]).performClick();
			Intent call = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:" + phone, call.getDataString());
		}
	}

	@Test
	public void callOnADealThatIsGoneSaysThereIsNoNumber() throws Exception {
		// An id with no row: the load fails, and the call button toasts that there is no number
		// instead of starting a call.
		Activity deal = Robolectric.buildActivity(ShoppingByTimeDetailNowUseActivity.class,
				new Intent().putExtra("id", "t0")).setup().get();
		waitFor(() -> "获取数据失败".equals(toast()));
		deal.findViewById(R.id.contact_me).performClick();
		assertEquals("号码不存在", toast());
		assertNull(shadowOf(deal).getNextStartedActivity());
	}

	// ---- J12

	@Test
	public void placePhotosOpenFullScreen() throws Exception {
		JSONObject b = business("b2");
		int pics = b.getJSONArray("pics").length();
		FoodDetailActivity d = detail("b2");
		d.findViewById(R.id.img).performClick();
		ImageViewCanToLeftRightActivity viewer = open(d, ImageViewCanToLeftRightActivity.class);
		// The big image opens the viewer at picture 1 of all; the last grid cell opens it at the
		// last one.
		assertEquals("1/" + pics, text(viewer, R.id.text));

		d.findViewById(R.id.details_photoe_realitive).performClick();
		PhotoActivity photos = open(d, PhotoActivity.class);
		final AdapterView<?> grid = (AdapterView<?>) photos.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == pics);
		row(grid, pics - 1).performClick();
		viewer = open(photos, ImageViewCanToLeftRightActivity.class);
		assertEquals(pics + "/" + pics, text(viewer, R.id.text));
	}

	@Test
	public void imageOfAPlaceThatIsGoneShowsNoPictures() throws Exception {
		// An unknown id gives a failure toast; the viewer then shows 0/0 and says there are no
		// pictures.
		FoodDetailActivity d = Robolectric.buildActivity(FoodDetailActivity.class, new Intent().putExtra("code", "b0")).setup().get();
		waitFor(() -> toast() != null);
		d.findViewById(R.id.img).performClick();
		ImageViewCanToLeftRightActivity viewer = open(d, ImageViewCanToLeftRightActivity.class);
		assertEquals("0/0", text(viewer, R.id.text));
		assertEquals("没有图片资源", toast());
	}

	// ---- J13

	@Test
	public void uploadedPhotosJoinThePlacePictures() throws Exception {
		JSONObject b = business("b4");
		int official = b.getJSONArray("pics").length();
		Intent fromDetail = new Intent().putExtra("code", "b4").putExtra("item", b.getString("item"));
		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, fromDetail).setup().get();
		photos.findViewById(R.id.photo_upload_relative).performClick();
		GridView upload = (GridView) photos.findViewById(R.id.gridView);
		// The last cell of the upload grid is the add cell; logged out, it opens the login screen
		// first.
		upload.performItemClick(null, upload.getAdapter().getCount() - 1, 0);
		LoginingActivity login = open(photos, LoginingActivity.class);
		((EditText) login.findViewById(R.id.phone)).setText("13800000003");
		((EditText) login.findViewById(R.id.pwd)).setText("123456");
		login.findViewById(R.id.logn_btn).performClick();
		// The nickname preference is written after a successful login, so it marks the login as
		// done.
		waitFor(() -> !AppSettings.getPrefString(login, "usernick", "").isEmpty());

		// Logged in, the same tap closes the photo screen and starts the picker.
		upload.performItemClick(null, upload.getAdapter().getCount() - 1, 0);
		assertTrue(photos.isFinishing());
		ActivityController<TestPicActivity> picker = Robolectric.buildActivity(TestPicActivity.class,
				shadowOf(photos).getNextStartedActivity()).setup();
		TestPicActivity pick = picker.get();
		for (int i = 0; i < 3; i++) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + i + ".png");
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			// Each image is inserted into MediaStore; its DATA path is read back and a real PNG is
			// written there, so the picker finds files with content.
			Cursor c = pick.getContentResolver().query(pick.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v),
					new String[] {MediaStore.Images.Media.DATA}, null, null, null);
			c.moveToFirst();
			File f = new File(c.getString(0));
			c.close();
			f.getParentFile().mkdirs();
			// each picture its own shape, unlike the square placeholders: photoN is 8 wide and 8 * (N + 2) high
			Bitmap picture = Bitmap.createBitmap(8, 8 * (i + 2), Bitmap.Config.ARGB_8888);
			try (FileOutputStream out = new FileOutputStream(f)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		// The picker's permission callback is called by hand; after it the grid lists the three
		// images.
		pick.onRequestPermissionsResult(1, new String[0], new int[0]);
		pick.findViewById(R.id.ok_button).performClick();
		// OK with nothing chosen only toasts.
		assertEquals("请选择图片", toast());
		GridView device = (GridView) pick.findViewById(R.id.gridview);
		assertEquals(3, device.getAdapter().getCount());
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < 3; i++) paths.add((String) device.getAdapter().getItem(i));
		// Choosing the first and third images shows a count of 2 on the upload button.
		device.performItemClick(null, 0, 0);
		device.performItemClick(null, 2, 2);
		assertEquals("上传(2/9)", text(pick, R.id.ok_button));
		pick.findViewById(R.id.ok_button).performClick();

		PhotoActivity back = open(pick, PhotoActivity.class);
		// Android stops the picker once the photo screen is shown
		picker.pause().stop();
		final GridView uploaded = (GridView) back.findViewById(R.id.gridView);
		// Two chosen photos plus the trailing add cell make three cells.
		waitFor(() -> uploaded.getAdapter().getCount() == 3);
		assertEquals(paths.get(0), row(uploaded, 0).findViewById(R.id.imageup).getTag());
		assertEquals(paths.get(2), row(uploaded, 1).findViewById(R.id.imageup).getTag());
		for (int cell = 0; cell < 2; cell++) {
			// Cells 0 and 1 hold photo0 and photo2, so the expected height-to-width ratios are 0 +
			// 2 = 2 (8 × 16) and 2 + 2 = 4 (8 × 32); a ratio check passes even when the picture is
			// scaled.
			final int shown = cell, ratio = Integer.parseInt(paths.get(cell * 2).replaceAll(".*photo(\\d).*", "$1")) + 2;
			waitFor(() -> {
				View cellView = uploaded.getChildAt(shown);
				Drawable d = cellView == null ? null : ((ImageView) cellView.findViewById(R.id.imageup)).getDrawable();
				Bitmap shownPicture = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
				return shownPicture != null && Math.round((float) shownPicture.getHeight() / shownPicture.getWidth()) == ratio;
			});
		}
		uploaded.performItemClick(null, 1, 1);
		Intent full = shadowOf(back).getNextStartedActivity();
		assertEquals(com.mirilia.sendphoto.PhotoActivity.class.getName(), full.getComponent().getClassName());
		// Tapping an uploaded cell opens the full-screen sendphoto viewer at that cell's index.
		assertEquals(1, full.getIntExtra("ID", -1));

		PhotoActivity again = Robolectric.buildActivity(PhotoActivity.class, fromDetail).setup().get();
		final AdapterView<?> all = (AdapterView<?>) again.findViewById(R.id.gridview);
		// Reopened, the gallery holds the official pictures plus the two uploads.
		waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == official + 2);
	}
}
