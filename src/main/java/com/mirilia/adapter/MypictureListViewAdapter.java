/*
 * Lists picture groups, each row showing a name and a grid of thumbnails built from a
 * comma-separated URL string. Tapping a thumbnail or the "more" label opens a full-screen viewer
 * for the group. Each row map supplies "pname", "pictureUrl", "imageId" and "userKeyStr". The
 * viewer receives the URL string, a start index, the flag "deleteimages", the image ids and the
 * user key. A new grid adapter is made on every bind.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.activity.ImageViewCanToLeftRightActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MypictureListViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String , String>> arrayList;
	private boolean isShow;
	
	public MypictureListViewAdapter(Context context,
			ArrayList<HashMap<String, String>> arrayList) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final HashMap<String, String> map = arrayList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridviewlayout, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.gridView = (GridView) convertView.findViewById(R.id.gridview);
			viewHolder.more = (TextView) convertView.findViewById(R.id.more);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(map.get("pname"));
		// An empty pictureUrl, as addEmptyRow stores, splits into one empty entry. split drops
		// trailing empty entries, e.g. "a,b," gives two.
		String[] imageUrlArray = map.get("pictureUrl").split(",");
		
		//控制是否显示“更多”
		if (imageUrlArray.length > 3) {
			viewHolder.more.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.more.setVisibility(View.INVISIBLE);
		}
		
		//把此景点的图片地址集全放到集合中，传递给图片集详情页面，使用，包括展示缩略图
		final ArrayList<String> imageUrlList = new ArrayList<String>();
		for (int i = 0; i < imageUrlArray.length; i++) {
			imageUrlList.add(imageUrlArray[i]);
		}
		
		viewHolder.more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ImageViewCanToLeftRightActivity.class);
				intent.putExtra("imageUrlArray", map.get("pictureUrl"));
				// The more label always starts the viewer at the first image and passes the raw
				// string unchanged.
				intent.putExtra("selectPosition", 0);
				intent.putExtra("flag", "deleteimages");
				intent.putExtra("imageidStr", map.get("imageId"));
				intent.putExtra("userKeyStr", map.get("userKeyStr"));
				
				context.startActivity(intent);
			}
		});
		MypictrueGridViewAdapter adapter = new MypictrueGridViewAdapter(context, imageUrlList ,
				true);
		viewHolder.gridView.setAdapter(adapter);
		final ViewHolder parentHold = viewHolder;
		
		// The long press shows the delete marks of this row's grid only; the outer list keeps its
		// rows.
		viewHolder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					GridView gridView = parentHold.gridView;
					MypictrueGridViewAdapter gridAdapter = (MypictrueGridViewAdapter) gridView.getAdapter();
					gridAdapter.isShow = true;
					gridAdapter.notiDataChanges();
					return true;
				}
			});
			
		viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rebuilds the comma-joined string from the split list. An empty result counts
					// as nothing added yet, so empty entries at the front are skipped, e.g. ",b"
					// becomes "b".
					String joinedUrls = "";
					for (String imageUrl : imageUrlList) {
						if (joinedUrls.equals("")) {
							joinedUrls = imageUrl;
						}
						else {
							joinedUrls += ("," + imageUrl);
						}
					}
					Intent intent = new Intent(context, ImageViewCanToLeftRightActivity.class);
					intent.putExtra("imageUrlArray", joinedUrls);
					// The tapped thumbnail's grid index becomes the viewer's first image.
					intent.putExtra("selectPosition", position);
					intent.putExtra("flag", "deleteimages");
					intent.putExtra("imageidStr", map.get("imageId"));
					intent.putExtra("userKeyStr", map.get("userKeyStr"));
					
					context.startActivity(intent);
					
				}
			});
		return convertView;
	}
	
	
	
	class ViewHolder {
		private TextView title;
		private TextView more;
		private GridView gridView;
	}
	
	/**
	 * Replaces the contents in place, so the list object given to the constructor changes too.
	 */
	public void setData(ArrayList<HashMap<String, String>> arrayList) {
		this.arrayList.clear();
		this.arrayList.addAll(arrayList);
		notifyDataSetChanged();
	}
	
	/**
	 * Appends a further page after the current rows.
	 */
	public void setLoadMoreData(ArrayList<HashMap<String, String>>data) {
		arrayList.addAll(data);
		notifyDataSetChanged();
	}
	
	/**
	 * Adds one row with an empty name and an empty pictureUrl. getView turns it into a single
	 * empty URL and a hidden more label.
	 */
	public void addEmptyRow()
	{
		ArrayList<HashMap<String , String>> arrayList = new ArrayList<HashMap<String,String>>();
			HashMap<String, String> hashMap= new HashMap<String, String>();
			hashMap.put("pname", "");
			hashMap.put("pictureUrl", "");
			arrayList.add(hashMap);
			this.arrayList.addAll(arrayList);
			notifyDataSetChanged();
	}
	
	public void clearData() {
		arrayList.clear();
		notifyDataSetChanged();
	}
}
