/*
 * Lets the user pick device pictures through the album screen and uploads them. On done, the
 * selection is copied and the photo screen is reopened; when this screen stops, a worker thread
 * posts each picture to the server in turn, records the successful paths in PhotoActivity.paths
 * and broadcasts a success or failure for every picture. Going back reopens the photo screen
 * without uploading.
 */
package com.mirilia.sendphoto;

import android.content.Context;
import android.content.Intent;

import com.norvotro.util.AppSettings;
import com.norvotro.view.CustomToast;
import com.mirilia.R;
import com.mirilia.activity.AlbumActivity;
import com.mirilia.config.Config;
import com.mirilia.utils.ParseDatas;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Picks device pictures and uploads them as the user's photos of Config.code / Config.item. The
 * photo screen finished itself to come here, so it is reopened; each finished upload is
 * broadcast as Config.ACTION_UPDATE for its upload tab.
 */
public class TestPicActivity extends AlbumActivity {
	{
		// The instance initializer sets these inherited settings before the constructor body and
		// before onCreate.
		layout = R.layout.activity_image_grid;
		itemLayout = R.layout.item_image_grid;
		title = "上传图片";
		okText = "上传";
	}

	/**
	 * A snapshot of the selection set by done and used once in onStop. It stays null after back,
	 * so no upload happens then.
	 */
	private ArrayList<String> chosen;

	@Override
	protected void restore() {
	}

	@Override
	protected void back() {
		// Back goes to the photo screen, not to whatever screen lies below.
		reopen();
	}

	@Override
	protected void done() {
		// With nothing chosen, the user gets a toast and stays on this screen.
		if (selected.isEmpty()) {
			CustomToast.showShortToast(this, "请选择图片");
		} else {
			// Copying keeps the upload list fixed even if selected changes later.
			chosen = new ArrayList<String>(selected);
			reopen();
		}
	}

	/**
	 * The upload starts once this screen stops, that is after the reopened photo screen is shown
	 * and its upload tab listens for the broadcasts.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (chosen != null) {
			upload(chosen);
			// Cleared right away, so a later onStop cannot upload the same pictures again.
			chosen = null;
		}
	}

	private void reopen() {
		Intent intent = new Intent(this, com.mirilia.activity.PhotoActivity.class);
		// The same code and item go back to the photo screen, so it reopens on the same item the
		// upload uses.
		intent.putExtra("code", Config.code);
		intent.putExtra("item", Config.item);
		startActivity(intent);
		// finish removes this picker from the back stack, and its onStop then starts the upload.
		finish();
	}

	/** One multipart request per picture, one after another, off the UI thread. */
	private void upload(final ArrayList<String> list) {
		// The application context outlives this finishing activity and is used for the broadcasts.
		final Context app = getApplicationContext();
		// Read on the UI thread before the worker starts; it falls back to an empty string when no
		// id is stored.
		final String userKey = AppSettings.getPrefString(this, "userid", "");
		// Copied now, so a change to Config during the upload cannot give later pictures different
		// keys.
		final String code = Config.code, item = Config.item;
		// Cleared before the new upload, so the list then holds only this batch's successes, in
		// upload order.
		PhotoActivity.paths.clear();
		new Thread() {
			@Override
			public void run() {
				for (String path : list) {
					// Stays false on a non-200 reply, an unreadable reply, a state other than "1",
					// or any exception.
					boolean ok = false;
					try {
						// Each picture gets its own client and request, and the pictures are sent
						// one after another.
						HttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(Config.URL + Config.UPLOADIMAGE_REQ);
						MultipartEntity entity = new MultipartEntity();
						entity.addPart("userKey", new StringBody(userKey));
						entity.addPart("sliderKey", new StringBody(code));
						entity.addPart("item", new StringBody(item));
						entity.addPart("filename", new StringBody(path));
						entity.addPart("picture", new FileBody(new File(path)));
						httpPost.setEntity(entity);
						HttpResponse response = httpClient.execute(httpPost);
						if (response.getStatusLine().getStatusCode() == 200) {
							HashMap<String, String> map = ParseDatas.parseNetDataState(
									EntityUtils.toString(response.getEntity(), "utf-8"));
							// A reply counts as success only if it parses and its state field is
							// exactly "1".
							ok = map != null && "1".equals(map.get("state"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (ok) {
						// Failed pictures are never added to paths; they are only reported in the
						// broadcast.
						PhotoActivity.paths.add(path);
					}
					// Sent once per picture, whether or not it succeeded, with the path so the
					// receiver can match the picture. setPackage limits delivery to this app's
					// receivers.
					Intent intent = new Intent(Config.ACTION_UPDATE);
					intent.setPackage(app.getPackageName());
					intent.putExtra(Config.KEY_DATA, ok ? Config.STATUS_SUCCESS : Config.STATUS_FAIL);
					intent.putExtra("path", path);
					app.sendBroadcast(intent);
				}
			}
		}.start();
	}
}
