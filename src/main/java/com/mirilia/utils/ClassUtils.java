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

/**
 * Selection state for a filter popup. index1 to index3 hold the selected row's position as a
 * string, starting at "0".
 */
public class ClassUtils {
	private LinearLayout ll1, ll2, ll3;
	private ArrayList<TextView> arrayList1, arrayList2, arrayList3;
	private String index1 = "0", index2 = "0", index3 = "0";
	private String sort="",attr="",avalue="";
	private String attr1,avalue1,attr2,avalue2;

	
	/**
	 * Builds the three sort options into ll1 from an inflated layout that is not attached here.
	 */
	private void initPopWindow3(View view, final Context context) {
		View layout = LayoutInflater.from(context).inflate(R.layout.saixuanxml,
				null);
		ll1 = (LinearLayout) layout.findViewById(R.id.ll1);
		ll2 = (LinearLayout) layout.findViewById(R.id.ll2);
		ll3 = (LinearLayout) layout.findViewById(R.id.ll3);
		arrayList1 = new ArrayList<TextView>();
		arrayList2 = new ArrayList<TextView>();
		arrayList3 = new ArrayList<TextView>();
		ArrayList<SortPojo> citylist = new ArrayList<SortPojo>();
		SortPojo pojo1 = new SortPojo("默认");
		SortPojo pojo2 = new SortPojo("升序");
		SortPojo pojo3 = new SortPojo("降序");
		citylist.add(pojo1);
		citylist.add(pojo2);
		citylist.add(pojo3);
		for (int i = 0; i < citylist.size(); i++) {
			final TextView textView = new TextView(context);
			View view2 = new View(context);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					DensityUtils.dp2px(context, 100), DensityUtils.dp2px(
							context, 1));
			view2.setLayoutParams(params2);
			view2.setBackgroundColor(context.getResources().getColor(
					R.color.backcolor));
			// Each pass adds one 1dp divider to ll3, not ll1. The visibility calls repeat on every
			// pass.
			ll3.addView(view2);
			ll3.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.GONE);
			ll1.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DensityUtils.dp2px(context, 100), DensityUtils.dp2px(
							context, 40));
			textView.setLayoutParams(params);

			SortPojo cityPojo = citylist.get(i);
			String textString = cityPojo.getName();
			textView.setText(textString);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			textView.setTextColor(context.getResources().getColor(
					R.color.textcolor));
			// arrayList1 is filled in row order, so a row's index finds its view.
			arrayList1.add(textView);
			textView.setClickable(true);
			// Slot 1 holds the row index as a string, and the click handler reads it back.
			textView.setTag(new Object[] { cityPojo.getProvId(),
					i + "" });
			ll1.addView(textView);
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ll3.setVisibility(View.GONE);
					ll2.setVisibility(View.VISIBLE);

					Object[] object = (Object[]) v.getTag();
					// Restyles only when the selection changes: the new row turns blue on
					// backcolor and the previous row is reset. Clicking the current row keeps its
					// style.
					if (!object[1].toString().equals(index1)) {
						int index = Integer.parseInt(object[1].toString());
						TextView textView = arrayList1.get(index);
						textView.setTextColor(context.getResources().getColor(
								R.color.blue));
						textView.setBackgroundColor(context.getResources()
								.getColor(R.color.backcolor));
						TextView textView2 = arrayList1.get(Integer
								.parseInt(index1));
						textView2.setTextColor(context.getResources().getColor(
								R.color.textcolor));
						textView2.setBackgroundColor(context.getResources()
								.getColor(R.color.white));
					}
					index1 = object[1].toString();
					// 0 clears sort (default order), 1 sets "up", 2 sets "down".
					switch (Integer.parseInt(object[1].toString())) {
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
