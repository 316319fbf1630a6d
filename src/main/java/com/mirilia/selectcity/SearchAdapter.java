/*
 * Lists SortPojo names as plain rows for search results, hiding each row's letter header and
 * divider, and every tap opens MainAcitity. It also answers SectionIndexer lookups from the sort
 * letters, mapping a row to the char code of its first letter and a letter back to the first
 * matching row. initGridData fills the recent and hot grids from one RecentCityAdapter of fixed
 * entries.
 */
package com.mirilia.selectcity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvotro.view.MyGridView;
import com.mirilia.R;
import com.mirilia.activity.MainAcitity;
import com.mirilia.base.BaseAppAdapter;

import java.util.ArrayList;

public class SearchAdapter extends BaseAppAdapter<SortPojo> implements
		SectionIndexer {

	private MyGridView select_city_recent_grid;
	private MyGridView select_city_hot_grid;
	public boolean showTitle = true;
	public boolean showView = true;

	public SearchAdapter(Context context, ArrayList<SortPojo> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SortPojo pojo = data.get(position);
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.select_city_item, null);
			viewHolder.select_city_letter = (TextView) view
					.findViewById(R.id.select_city_letter);
			viewHolder.select_city_txt = (TextView) view
					.findViewById(R.id.select_city_txt);
			viewHolder.letter_line = view.findViewById(R.id.letter_line);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

			// Header and divider are hidden on every bind, so no row shows a letter header
			// whichever view is reused.
			viewHolder.select_city_letter.setVisibility(View.GONE);
			viewHolder.letter_line.setVisibility(View.GONE);
		viewHolder.select_city_txt.setText(this.data.get(position).getName());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent  intent = new Intent(context, MainAcitity.class);
				context.startActivity(intent);
			
			}
		});
		return view;
	}

	public void initGridData() {
		ArrayList<SortPojo> gridList = new ArrayList<SortPojo>();
		for (int i = 0; i < 6; i++) {
			SortPojo pojo = new SortPojo();
			pojo.setName("深圳");
			gridList.add(pojo);
		}
		RecentCityAdapter gridAdapter=new RecentCityAdapter(context, gridList);
		// Both grids share one adapter and one list, so they show the same six identically named
		// rows.
		select_city_recent_grid.setAdapter(gridAdapter);
		select_city_hot_grid.setAdapter(gridAdapter);
	}

	static final class ViewHolder {
		TextView select_city_letter;
		TextView select_city_txt;
		View letter_line;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section number is the char code of the first sort letter, so "B..." gives 66; an
		// empty sort string makes charAt throw.
		return this.data.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		String sortstr;
		char firstchar;
		// Scans rows in order and returns the first whose uppercased first sort letter equals the
		// section code, so section 67 ('C') lands on the first C row; -1 means no row matches.
		for (int i = 0; i < getCount(); i++) {
			sortstr = this.data.get(i).getSortLetters();
			firstchar = sortstr.toUpperCase().charAt(0);
			if (firstchar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
