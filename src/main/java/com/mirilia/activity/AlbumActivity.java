/*
 * Lists the device's pictures in a grid where taps toggle a selection of up to MAX paths, and
 * hands that selection back to EnrollActivity. onCreate seeds `selected` from
 * Bimp.tempSelectBitmap through restore(), builds the adapter over `paths` and `selected`, and
 * then fills `paths` through loadImages(), either at once or after the permission reply. done()
 * turns `selected` into ImageItems, reusing ones already in Bimp and decoding thumbnails for new
 * paths, and replaces Bimp's list. A subclass changes the screen by setting the protected layout
 * and text fields and by overriding restore, back and done.
 */
package com.mirilia.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotro.view.CustomToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.R;
import com.mirilia.base.BaseActivity;
import com.mirilia.utils.Bimp;
import com.mirilia.utils.ImageItem;

import java.util.ArrayList;

/**
 * Picks up to 9 device pictures for the enrolment form. EnrollActivity finished itself to come
 * here, so OK and back reopen it with the same extras and the choice in Bimp.tempSelectBitmap.
 * TestPicActivity reuses the grid with its own layouts, restore, back and done.
 */
public class AlbumActivity extends BaseActivity {
	/**
	 * Caps both the number of paths a tap can add and the total in the OK label.
	 */
	protected static final int MAX = 9;
	/**
	 * These are read only in onCreate and getView, so a subclass instance initializer can replace
	 * them, because it runs before the framework calls onCreate.
	 */
	protected int layout = R.layout.plugin_camera_album, itemLayout = R.layout.plugin_camera_select_imageview;
	/**
	 * okText is the prefix of the OK label that showCount() builds.
	 */
	protected String title = "选择图片", okText = "完成";
	/**
	 * Absolute file paths in grid order, refilled by each loadImages() call.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Paths in the order they were tapped; done() keeps that order in Bimp.
	 */
	protected ArrayList<String> selected = new ArrayList<String>();
	private BaseAdapter adapter;
	private Button ok_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		findViewById(R.id.backpress).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText(title);
		ok_button = (Button) findViewById(R.id.ok_button);
		ok_button.setOnClickListener(this);
		restore();
		GridView grid = (GridView) findViewById(R.id.gridview);
		// The adapter reads `paths` and `selected` directly, so every change to either list must
		// be followed by notifyDataSetChanged().
		adapter = new BaseAdapter() {
			public int getCount() {
				return paths.size();
			}

			public Object getItem(int position) {
				return paths.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(itemLayout, parent, false);
				}
				String path = paths.get(position);
				ImageLoader.getInstance().displayImage("file://" + path,
						(ImageView) convertView.findViewById(R.id.image));
				// A recycled cell keeps its old mark, so the visibility is set on every bind.
				convertView.findViewById(R.id.isselected).setVisibility(
						selected.contains(path) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// A tap on a picked path removes it; otherwise the path is added only while fewer
				// than 9 are picked, so a tenth tap shows the toast and changes nothing.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() < MAX) {
					selected.add(path);
				} else {
					CustomToast.showShortToast(AlbumActivity.this, "最多选择" + MAX + "张图片");
				}
				showCount();
				adapter.notifyDataSetChanged();
			}
		});
		showCount();
		// From API 23 the pictures load only in onRequestPermissionsResult; below that the
		// permission comes with installation.
		if (Build.VERSION.SDK_INT >= 23) {
			requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
					"android.permission.READ_MEDIA_IMAGES" }, 1);
		} else {
			loadImages();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Loads whatever the result or request code; a refusal shows up as the SecurityException
		// toast in loadImages().
		loadImages();
	}

	/** The device's pictures, newest first. */
	private void loadImages() {
		// Cleared first so that a second call does not list every picture twice.
		paths.clear();
		try {
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			// A null cursor leaves the grid empty.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					paths.add(cursor.getString(0));
				}
				cursor.close();
			}
		} catch (SecurityException e) {
			CustomToast.showShortToast(this, "无法读取相册");
		}
		// Runs even after a failure, so the grid shows the emptied list.
		adapter.notifyDataSetChanged();
	}

	private void showCount() {
		// For example, with three picked the button reads okText followed by "(3/9)".
		ok_button.setText(okText + "(" + selected.size() + "/" + MAX + ")");
	}

	@Override
	public void onClick(View v) {
		// Every other registered view, which is only the title-bar back button, goes through
		// back().
		if (v.getId() == R.id.ok_button) {
			done();
		} else {
			back();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/** The choice made before this screen opened. */
	protected void restore() {
		// Cleared first so that back() can reset a choice the user changed.
		selected.clear();
		for (ImageItem item : Bimp.tempSelectBitmap) {
			selected.add(item.getImagePath());
		}
	}

	/** Back keeps the earlier choice. */
	protected void back() {
		// Resets `selected` to Bimp's list and commits it, so done() only rebuilds the items that
		// were already there.
		restore();
		done();
	}

	protected void done() {
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		for (String path : selected) {
			ImageItem item = null;
			// There is no break, so if a path appears twice the last match is the one reused,
			// along with its decoded bitmap.
			for (ImageItem old : Bimp.tempSelectBitmap) {
				if (path.equals(old.getImagePath())) {
					item = old;
				}
			}
			if (item == null) {
				item = new ImageItem();
				item.setImagePath(path);
				// A thumbnail of about 200 px for EnrollActivity's grid.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				// A 4000×3000 picture gives 4000/200 = 20; a 150 px picture gives 0, which is
				// raised to 1, so it decodes at full size.
				options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 200);
				options.inJustDecodeBounds = false;
				item.setBitmap(BitmapFactory.decodeFile(path, options));
			}
			items.add(item);
		}
		// The list is replaced only after the loop, because the loop still searches the old
		// entries for items to reuse.
		Bimp.tempSelectBitmap.clear();
		Bimp.tempSelectBitmap.addAll(items);
		// EnrollActivity counts max up to the list size again.
		Bimp.max = 0;
		// Copies this screen's extras onto the new intent, so EnrollActivity reopens with the data
		// it had.
		startActivity(new Intent(this, EnrollActivity.class).putExtras(getIntent()));
		finish();
	}

	@Override
	public void progressMessage(Message msg) {
	}
}
