/*
 * Builds the face panel. initStaticFaces must run first, filling the sorted face names from
 * assets/face. initViewPager then splits the names into pages of columns*rows-1 faces, each a
 * GridView whose FaceAdapter both draws the cells and handles taps. Each page adds one dot to the
 * given LinearLayout, the first one selected; moving the selection as pages change is left to the
 * caller. Taps edit the EditText's Editable directly, inserting spans from FaceHandler.handler so
 * an inserted code shows as its picture at once.
 */
package com.mirilia.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.adapter.MyViewPagerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The face panel: pages of face grids under a text box, one dot per page. A tap on a face puts its
 * code ("[f01]", shown by FaceHandler as the picture) at the cursor; the last cell of each page
 * deletes the face or character before the cursor.
 */
public class FaceUtils {

	/** The face names, from the files in assets/face. */
	private ArrayList<String> faces = new ArrayList<String>();

	public void initStaticFaces(Context context) {
		faces.clear();
		try {
			String[] files = context.getAssets().list("face");
			// Sorting fixes the grid order to name order: f01, f02, … f10.
			Arrays.sort(files);
			for (String file : files) {
				if (file.endsWith(".png")) {
					// Drops the four characters of ".png", so "f01.png" becomes "f01"; files that
					// are not .png are skipped.
					faces.add(file.substring(0, file.length() - 4));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void initViewPager(int columns, int rows, ViewPager viewPager, LinearLayout dots,
			Context context, EditText editText) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// One cell per page is kept for the delete key: 7 columns by 3 rows gives 20 faces plus
		// delete.
		int perPage = columns * rows - 1;
		ArrayList<GridView> pages = new ArrayList<GridView>();
		// Old dots are removed, so a second call does not stack dots from the previous pages.
		dots.removeAllViews();
		// With 45 faces and 20 per page, start takes 0, 20 and 40, giving pages of 20, 20 and 5.
		// With no faces there are no pages and no dots.
		for (int start = 0; start < faces.size(); start += perPage) {
			GridView grid = (GridView) inflater.inflate(R.layout.face_gridview, viewPager, false);
			grid.setNumColumns(columns);
			FaceAdapter adapter = new FaceAdapter(context,
					faces.subList(start, Math.min(start + perPage, faces.size())), editText);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(adapter);
			pages.add(grid);
			View dot = inflater.inflate(R.layout.dot_image, dots, false);
			// Only the first dot starts selected, matching the pager's first page.
			dot.setSelected(start == 0);
			dots.addView(dot);
		}
		viewPager.setAdapter(new MyViewPagerAdapter(context, pages));
	}

	/**
	 * Hides the keyboard for whichever view has focus; with no focused view it does nothing.
	 */
	public static void hideSoftInputView(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** One page: its faces, then the delete key. */
	private static class FaceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private Context context;
		private List<String> pageFaces;
		private EditText editText;

		FaceAdapter(Context context, List<String> pageFaces, EditText editText) {
			this.context = context;
			this.pageFaces = pageFaces;
			this.editText = editText;
		}

		@Override
		public int getCount() {
			// One more than the faces for the delete cell, which is always last: a page of 5 faces
			// has 6 cells.
			return pageFaces.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The delete cell has no item and gives null.
			return position < pageFaces.size() ? pageFaces.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell may have shown the other kind before, so both visibilities are set
			// on every call.
			View view = convertView != null ? convertView
					: LayoutInflater.from(context).inflate(R.layout.face_image, parent, false);
			ImageView image = (ImageView) view.findViewById(R.id.face_img);
			TextView text = (TextView) view.findViewById(R.id.face_text);
			if (position < pageFaces.size()) {
				// Cleared first, so a recycled cell never keeps an old face when the asset fails
				// to open.
				image.setImageBitmap(null);
				try {
					InputStream in = context.getAssets().open("face/" + pageFaces.get(position) + ".png");
					image.setImageBitmap(BitmapFactory.decodeStream(in));
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				image.setVisibility(View.VISIBLE);
				text.setVisibility(View.GONE);
			} else {
				text.setText("删除");
				text.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Editable text = editText.getText();
			// getSelectionStart is -1 when the text has no selection; clamping to 0 inserts or
			// deletes at the start.
			int cursor = Math.max(editText.getSelectionStart(), 0);
			if (position < pageFaces.size()) {
				// Inserted as span-carrying text, so the face shows as a picture immediately.
				text.insert(cursor, FaceHandler.handler(context, "[" + pageFaces.get(position) + "]"));
			} else if (cursor > 0) {
				// A whole face code goes at once, other text one character at a time.
				int start = cursor - 1;
				// Looks back to the last '[' before the cursor. With "ab[f01]" and the cursor at
				// 7, open is 2 and "[f01]" matches, so five characters go; with "ab]" only the ']'
				// goes. At cursor 0 the delete cell does nothing.
				String before = text.subSequence(0, cursor).toString();
				int open = before.lastIndexOf('[');
				if (open >= 0 && before.substring(open).matches("\\[f\\d\\d\\]")) {
					start = open;
				}
				text.delete(start, cursor);
			}
		}
	}
}
