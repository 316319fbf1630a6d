/*
 * Builds the sort section of a filter popup. It inflates a layout holding three LinearLayouts and
 * fills one with a text row per sort option (default, ascending, descending), adding a divider to
 * another for each row. The chosen option lives in fields shared with the click listeners: index1
 * holds the selected row index as a string, and sort holds the resulting key. The first option
 * maps to an empty string, the second to "up" and the third to "down".
 */
package com.mirilia.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvotro.util.DensityUtils;
import com.mirilia.R;
import com.mirilia.selectcity.SortPojo;

import java.util.ArrayList;

public class ClassUtils {
	private LinearLayout ll1, ll2, ll3;
	private ArrayList<TextView> arrayList1, arrayList2, arrayList3;
	/**
	 * Indexes are kept as strings because they are compared with the string stored in each row's
	 * tag. The starting value "0" treats the first row as selected.
	 */
	private String index1 = "0", index2 = "0", index3 = "0";
	private String sort="",attr="",avalue="";
	private String attr1,avalue1,attr2,avalue2;

	
	private void initPopWindow3(View view, final Context context) {
		View layout = LayoutInflater.from(context).inflate(R.layout.saixuanxml,
				null);
		ll1 = (LinearLayout) layout.findViewById(R.id.ll1);
		ll2 = (LinearLayout) layout.findViewById(R.id.ll2);
		ll3 = (LinearLayout) layout.findViewById(R.id.ll3);
		arrayList1 = new ArrayList<TextView>();
		arrayList2 = new ArrayList<TextView>();
		arrayList3 = new ArrayList<TextView>();
		ArrayList<SortPojo> sortOptions = new ArrayList<SortPojo>();
		sortOptions.add(new SortPojo("默认"));
		sortOptions.add(new SortPojo("升序"));
		sortOptions.add(new SortPojo("降序"));
		// Each pass adds one divider and one row. The visibility calls repeat on every pass with
		// the same result.
		for (int i = 0; i < sortOptions.size(); i++) {
			final TextView textView = new TextView(context);
			View divider = new View(context);
			// Dividers are 100dp wide and 1dp tall, and the rows below are 100dp by 40dp, each
			// converted to pixels for the device.
			LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
					DensityUtils.dp2px(context, 100), DensityUtils.dp2px(
							context, 1));
			divider.setLayoutParams(dividerParams);
			divider.setBackgroundColor(context.getResources().getColor(
					R.color.backcolor));
			ll3.addView(divider);
			ll3.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.GONE);
			ll1.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DensityUtils.dp2px(context, 100), DensityUtils.dp2px(
							context, 40));
			textView.setLayoutParams(params);

			SortPojo sortPojo = sortOptions.get(i);
			textView.setText(sortPojo.getName());
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			textView.setTextColor(context.getResources().getColor(
					R.color.textcolor));
			arrayList1.add(textView);
			textView.setClickable(true);
			// The tag pairs the option's province id with its row index as a string; the click
			// handler reads only the index.
			textView.setTag(new Object[] { sortPojo.getProvId(),
					i + "" });
			ll1.addView(textView);
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ll3.setVisibility(View.GONE);
					ll2.setVisibility(View.VISIBLE);

					Object[] tag = (Object[]) v.getTag();
					// Restyling happens only when the tapped row differs from the stored one. For
					// example, with index1 "0", tapping the third row turns it blue on the
					// background color and resets row 0 to the normal text color on white. It then
					// stores "2" and sets sort to "down".
					if (!tag[1].toString().equals(index1)) {
						int index = Integer.parseInt(tag[1].toString());
						TextView selected = arrayList1.get(index);
						selected.setTextColor(context.getResources().getColor(
								R.color.blue));
						selected.setBackgroundColor(context.getResources()
								.getColor(R.color.backcolor));
						TextView previous = arrayList1.get(Integer
								.parseInt(index1));
						previous.setTextColor(context.getResources().getColor(
								R.color.textcolor));
						previous.setBackgroundColor(context.getResources()
								.getColor(R.color.white));
					}
					// The index is stored even when unchanged, so a repeated tap just reassigns
					// the same sort key.
					index1 = tag[1].toString();
					switch (Integer.parseInt(tag[1].toString())) {
					case 0:
						sort ="";
						break;
					case 1:
						sort = "up";
						break;
					case 2:
						sort = "down";
						break;

					default:
						break;
					}
				}
			});
		}
	}
}
