/*
 * Fills a comment row with the author's nickname, avatar, creation time, star score and content
 * text. It reuses rows the same way as the other adapters here, through a ViewHold kept in the
 * view tag, and sets no click handling.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.CommentJSONPojo;
import com.mirilia.utils.FaceHandler;
import com.mirilia.utils.HttpUtils;
import com.mirilia.view.CircularImage;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAppAdapter<CommentJSONPojo> {

	public CommentListAdapter(Context context, ArrayList<CommentJSONPojo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		CommentJSONPojo pojo = data.get(position);
		if (convertView == null) {
			hold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.activity_comment_list_item, null);
			hold.comment_item_desc_txt = (TextView) convertView.findViewById(R.id.comment_item_desc_txt);
			hold.comment_item_time_txt = (TextView) convertView.findViewById(R.id.comment_item_time_txt);
			hold.comment_item_name_txt = (TextView) convertView.findViewById(R.id.comment_item_name_txt);
			hold.icon = (CircularImage) convertView.findViewById(R.id.icon);
			hold.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		hold.comment_item_time_txt.setText(pojo.getCreatetime());
		hold.comment_item_name_txt.setText(pojo.getAccountNick());
		String url = pojo.getAccountlogo();
		// Logos may already be absolute URLs on the server host
		if (url.contains("http://travel.example/")) {
			
			HttpUtils.MyLoadImage(pojo.getAccountlogo(), hold.icon);
		}else {
			HttpUtils.MyLoadImage("http://travel.example/"+pojo.getAccountlogo(), hold.icon);
		}
		// The score is turned into text and parsed back to a float for the bar, so 4 gives "4" and
		// then 4.0f, and 4.5 gives 4.5f.
		hold.ratingbar.setRating(Float.parseFloat(pojo.getScore()+""));
		// The raw content is passed through FaceHandler.handler with the context, and the view
		// shows its result rather than the plain string.
		hold.comment_item_desc_txt.setText(FaceHandler.handler(context, pojo.getContent()));
		return convertView;
	}

	private class ViewHold {
		private TextView comment_item_name_txt;
		private TextView comment_item_time_txt;
		private TextView comment_item_desc_txt;
		private CircularImage icon;
		private RatingBar ratingbar;
	}

}
