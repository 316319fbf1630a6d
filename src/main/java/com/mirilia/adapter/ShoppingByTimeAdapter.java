/*
 * Binds a list of string maps, one per sale item, to list rows that show a title, end time,
 * current and base price, discount, quantity, favourite count and a progress bar taken from the
 * percent field. The picture is loaded through Universal Image Loader from a fixed server base
 * plus the tpic path, and tapping a row opens ShoppingByTimeDetailNowUseActivity with the item's
 * id. setData and setInitData refill the same list object and notify the view.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.R;
import com.mirilia.activity.ShoppingByTimeDetailNowUseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingByTimeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the caller's list itself, so setData and setInitData change that list too.
	 */
	private ArrayList<HashMap<String, String>> arrayList;

	public ShoppingByTimeAdapter(Context context,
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

	class ViewHolder {
		private ProgressBar progressBar;
		private TextView title_tv, timeOver, price, oldPrice, ordered,
				connection_tv, num, discount;
		private ImageView imageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Fetched before the holder work so the final reference can be captured by this row's
		// click listener.
		final HashMap<String, String> item = arrayList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shoppingbytime_item, null);
			viewHolder.connection_tv = (TextView) convertView
					.findViewById(R.id.connection_tv);
			viewHolder.discount = (TextView) convertView
					.findViewById(R.id.discount);
			viewHolder.num = (TextView) convertView.findViewById(R.id.num);
			viewHolder.oldPrice = (TextView) convertView
					.findViewById(R.id.oldprice);
			viewHolder.ordered = (TextView) convertView
					.findViewById(R.id.ordered);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar);
			viewHolder.timeOver = (TextView) convertView
					.findViewById(R.id.timeOver);
			viewHolder.title_tv = (TextView) convertView
					.findViewById(R.id.title_tv);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			// Stores the holder so that later binds of a recycled row reuse the looked-up views.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.connection_tv.setText(item.get("favnum"));
		viewHolder.discount
				.setText(item.get("discount") + context.getString(R.string.discount));
		viewHolder.num.setText(context.getString(R.string.goodsnum) + item.get("quantity"));
		viewHolder.oldPrice.setText("￥" + item.get("baseprice"));
		// Every map needs a percent entry, because a missing key yields null and toString then
		// throws a NullPointerException.
		String percent = item.get("percent").toString();
		viewHolder.ordered.setText(context.getString(R.string.shopping_bytime_yqg) + percent);
		// Concatenating with an empty string turns the value into text, so a missing saleprice is
		// shown as the word null.
		viewHolder.price.setText(item.get("saleprice")+"");
		viewHolder.timeOver.setText(item.get("endtime"));
		viewHolder.title_tv.setText(item.get("title"));
		// The percent sign is stripped before parsing, so "45%" sets the progress to 45; any other
		// non-digit character makes parseInt throw a NumberFormatException.
		viewHolder.progressBar.setProgress(Integer.parseInt(percent.replace("%",
				"")));
		// tpic holds a path relative to the server base.
		ImageLoader.getInstance().displayImage(
				"http://travel-portal.example/" + item.get("tpic"),
				viewHolder.imageView);
		// The listener is set again on every bind, so a recycled row opens the item it currently
		// shows, captured through the final item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ShoppingByTimeDetailNowUseActivity.class);
				intent.putExtra("id", item.get("id"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public void setData(ArrayList<HashMap<String, String>> list) {
		// Clearing an empty list changes nothing, so the result matches setInitData; list must not
		// be this adapter's own list, because clear would empty it before addAll copies from it.
		if (arrayList.size() > 0) {
			arrayList.clear();
		}
		arrayList.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * The parameter shadows the field, so this.arrayList names the adapter's list.
	 */
	public void setInitData(ArrayList<HashMap<String, String>> arrayList) {
		this.arrayList.clear();
		this.arrayList.addAll(arrayList);
		this.notifyDataSetChanged();
	}

}
