/*
 * Shows a full-screen popup below clicktext that holds three lists of text rows built in code,
 * with 20, 5 and 23 rows, picked in order. A tap in list 1 highlights the row, shows list 2 and
 * hides list 3; a tap in list 2 highlights the row and shows list 3. A tap in list 3 clears both
 * highlights, resets the selection and closes the popup. The arrays and index strings are the
 * shared state: each row's tag is its index as a string, which equals its position in its array
 * because rows are added in order.
 */
package com.mirilia.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvotro.util.DensityUtils;
import com.mirilia.R;
import com.mirilia.base.BaseActivity;

import java.util.ArrayList;

public class FiltrateActionActivity extends BaseActivity {

	private PopupWindow popupWindow1;
	private View popupView;
	private LinearLayout ll1;
	private LinearLayout ll2;
	private LinearLayout ll3;
	/**
	 * Rows of each list in the order added, so a tag parsed to an int indexes its row here.
	 */
	private ArrayList<TextView> arrayList1;
	private ArrayList<TextView> arrayList2;
	private ArrayList<TextView> arrayList3;
	/**
	 * Selected row per list, kept as strings so they compare directly with the row tags. "0" is
	 * the start value, though row 0 is not highlighted until it is tapped.
	 */
	private String index1 = "0";
	private String index2 = "0";
	private String index3 = "0";
	/**
	 * Trigger view on the screen itself; the popup drops down beneath it.
	 */
	private TextView clicktext;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filtrate_action);
		initView();
	}

	private void initView() {

		// The popup's content is inflated unattached and handed to popupWindow1 at the end of this
		// method.
		popupView = LayoutInflater.from(this).inflate(R.layout.saixuanxml, null);
		ll1 = (LinearLayout) popupView.findViewById(R.id.ll1);
		ll2 = (LinearLayout) popupView.findViewById(R.id.ll2);
		ll3 = (LinearLayout) popupView.findViewById(R.id.ll3);
		arrayList1 = new ArrayList<TextView>();
		arrayList2 = new ArrayList<TextView>();
		arrayList3 = new ArrayList<TextView>();
		clicktext = (TextView) findViewById(R.id.clicktext);
		clicktext.setOnClickListener(this);

		for (int i = 0; i < 20; i++) {
			TextView textView = new TextView(this);
			// Rows of list 1 are 100dp wide and 40dp tall, converted to pixels for the screen's
			// density; rows of the other lists fill the width.
			LayoutParams textViewlayoutParams = new LayoutParams(DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 40));
			textView.setLayoutParams(textViewlayoutParams);
			textView.setText("广东" + i);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(getResources().getColor(R.color.white));
			textView.setTextColor(getResources().getColor(R.color.textcolor));
			arrayList1.add(textView);
			textView.setClickable(true);
			textView.setTag(i + "");
			ll1.addView(textView);
			textView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					ll3.setVisibility(View.GONE);
					ll2.setVisibility(View.VISIBLE);
					// The tapped row is always highlighted (row 0 at the start too); the previous
					// row is reset only when it is another view, or the reset would undo it.
					int position = Integer.parseInt(v.getTag().toString());
					TextView selected = arrayList1.get(position);
					selected.setTextColor(getResources().getColor(R.color.blue));
					selected.setBackgroundColor(getResources().getColor(R.color.backcolor));
					// From the start, tapping row 5 highlights it, resets row 0 and sets index1 to
					// "5"; tapping row 5 again skips the reset.
					if (!v.getTag().toString().equals(index1)) {
						TextView previous = arrayList1.get(Integer.parseInt(index1));
						previous.setTextColor(getResources().getColor(R.color.textcolor));
						previous.setBackgroundColor(getResources().getColor(R.color.white));
					}
					index1 = v.getTag().toString();

				}
			});
		}

		for (int i = 0; i < 5; i++) {
			TextView textView = new TextView(this);
			LayoutParams textViewlayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 40));
			textView.setLayoutParams(textViewlayoutParams);
			textView.setText("深圳" + i);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(getResources().getColor(R.color.white));
			textView.setTextColor(getResources().getColor(R.color.textcolor));
			arrayList2.add(textView);
			textView.setClickable(true);
			textView.setTag(i + "");
			ll2.addView(textView);
			textView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Unlike list 1, a tap here hides no list, so list 3 stays shown when another
					// list 2 row is picked.
					ll3.setVisibility(View.VISIBLE);
					int position = Integer.parseInt(v.getTag().toString());
					TextView selected = arrayList2.get(position);
					selected.setTextColor(getResources().getColor(R.color.blue));
					selected.setBackgroundColor(getResources().getColor(R.color.backcolor));
					if (!v.getTag().toString().equals(index2)) {
						TextView previous = arrayList2.get(Integer.parseInt(index2));
						previous.setTextColor(getResources().getColor(R.color.textcolor));
						previous.setBackgroundColor(getResources().getColor(R.color.white));
					}
					index2 = v.getTag().toString();

				}
			});
		}

		for (int i = 0; i < 23; i++) {
			TextView textView = new TextView(this);
			LayoutParams textViewlayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 40));
			textView.setLayoutParams(textViewlayoutParams);
			textView.setText("龙岗" + i);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(getResources().getColor(R.color.white));
			textView.setTextColor(getResources().getColor(R.color.textcolor));
			arrayList3.add(textView);
			textView.setClickable(true);
			textView.setTag(i + "");
			ll3.addView(textView);
			textView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Hiding lists 2 and 3 means the next opening starts from list 1 with the
					// other two hidden.
					ll2.setVisibility(View.GONE);
					ll3.setVisibility(View.GONE);
					// 先还原之前选中的项，再重置选中下标
					int position = Integer.parseInt(index1);
					// Rows of list 3 are never highlighted, so only lists 1 and 2 are restored;
					// index3 is only ever reset.
					TextView resetView = arrayList1.get(position);
					resetView.setBackgroundColor(getResources().getColor(R.color.white));
					resetView.setTextColor(getResources().getColor(R.color.textcolor));
					position = Integer.parseInt(index2);
					resetView = arrayList2.get(position);
					resetView.setBackgroundColor(getResources().getColor(R.color.white));
					resetView.setTextColor(getResources().getColor(R.color.textcolor));
					index1 = "0";
					index2 = "0";
					index3 = "0";
					// This is the only dismiss call in the class.
					popupWindow1.dismiss();
				}
			});
		}
		// Built last, after every row listener, which reads popupWindow1 only when tapped;
		// MATCH_PARENT in both directions makes it fill the space below the anchor.
		popupWindow1 = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A transparent background is set, which older PopupWindow versions need before the back
		// key closes it.
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popupWindow1.setBackgroundDrawable(cd);
		popupWindow1.setOutsideTouchable(false);
		popupWindow1.setContentView(popupView);
		// Focusable, so the popup takes key events such as back while it is shown.
		popupWindow1.setFocusable(true);
	}

	@Override
	public void progressMessage(Message msg) {

	}

	@Override
	public void onClick(View v) {
		// Each tap on clicktext opens the popup again under it, and highlights and indices carry
		// over between openings unless a list 3 tap reset them.
		switch (v.getId()) {
		case R.id.clicktext:
			popupWindow1.showAsDropDown(clicktext);
			break;

		default:
			break;
		}
	}
}
