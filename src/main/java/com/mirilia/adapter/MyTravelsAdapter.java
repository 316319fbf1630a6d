/*
 * Binds each travel note to a row with a full-width cover image, the author's avatar, a title, a
 * read count and a time. Tapping a row opens that note's detail screen. Row views are cached in a
 * holder kept in the row's tag, and the list, context and inflater come from the base adapter.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotro.util.ScreenUtils;
import com.mirilia.R;
import com.mirilia.activity.TravelNoteDetailActivity;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.TravelNotePojo;
import com.mirilia.utils.HttpUtils;

import java.util.ArrayList;

/**
 * 我的游记列表适配器
 *
 */
public class MyTravelsAdapter extends BaseAppAdapter<TravelNotePojo>{

	public MyTravelsAdapter(Context context, ArrayList<TravelNotePojo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold vh = null;
		if(convertView == null){
			vh = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.my_travels_item, null);
			vh.travel_note_img = (ImageView) convertView.findViewById(R.id.travel_note_img);
			vh.travel_note_title = (TextView) convertView.findViewById(R.id.travel_note_title);
			vh.travel_note_read_num = (TextView) convertView.findViewById(R.id.travel_note_read_num);
			vh.travel_note_read_time = (TextView) convertView.findViewById(R.id.travel_note_read_time);
			vh.travel_head_img = (ImageView) convertView.findViewById(R.id.travel_head_img);
			convertView.setTag(vh);	
		}
		else{
			vh = (ViewHold) convertView.getTag();
		}
		
		final TravelNotePojo pojo = data.get(position);
		
		ViewGroup.LayoutParams params = vh.travel_note_img.getLayoutParams();
		// The cover keeps a 710:310 shape at full screen width. Multiplying before dividing keeps
		// integer precision, e.g. a 1080-pixel width gives 1080*310/710 = 471.
		params.width = ScreenUtils.getScreenWidth(context);
		params.height = ScreenUtils.getScreenWidth(context)*310/710;
		vh.travel_note_img.setLayoutParams(params);
	    HttpUtils.MyLoadImage(pojo.getNpic(),vh.travel_note_img);
	    HttpUtils.MyLoadImage(pojo.getUserLogo(),vh.travel_head_img);
	    vh.travel_note_title.setText(pojo.getTitle());
	    vh.travel_note_read_num.setText(pojo.getReadnum()+"人看过");
	    vh.travel_note_read_time.setText(pojo.getTime());
		
	    /**行程游记详情*/
	    convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// pojo is final, so each listener opens the note its row was bound with. A new
				// listener is set on every bind and replaces the one from the row's earlier item.
				Intent intent = new Intent(context, TravelNoteDetailActivity.class);
				intent.putExtra("code", pojo.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHold{
		private ImageView travel_note_img;
		private ImageView travel_head_img;
		private TextView travel_note_title;
		private TextView travel_note_read_num;
		private TextView travel_note_read_time;
	}
	
	
	
}
