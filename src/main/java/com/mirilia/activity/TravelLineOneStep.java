/*
 * Hosts two list fragments for travel lines in one container, switched by two tab labels. A tab
 * click updates leftTabShown, recolours the tab text and indicator bars, and swaps the fragment
 * through changeFragment. The search button and the title-bar button both send their action to
 * whichever tab is shown: the search keyword goes to that fragment's data call with page "1".
 * Tapping the left tab always reloads its first page, while the right tab reloads only after its
 * first showing.
 */
package com.mirilia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.base.BaseActivity;
import com.mirilia.fragent.LineLeftFragment;
import com.mirilia.fragent.LinerightFragment;

/**
 * Two tabs share the R.id.fragment container. leftTabShown is true while the left tab
 * (LineLeftFragment) is shown.
 */
public class TravelLineOneStep extends BaseActivity {
	boolean leftTabShown = true;

	private TextView left_tv;
	private TextView right_tv;
	private TextView left_index;
	private TextView right_index;
	private LineLeftFragment leftFragment;
	private LinerightFragment rightFragment;
	/**
	 * Stays false until the right tab has been opened once, so the reload call in onClick is
	 * skipped on the first switch.
	 */
	protected boolean rightTabShownBefore;
	private EditText seacher_edit;
	private ImageView seacher_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_line_one_step);
		initView();
	}

	private void initView() {
		this.findViewById(R.id.backpress).setOnClickListener(this);

		leftFragment = new LineLeftFragment(TravelLineOneStep.this);
		rightFragment = new LinerightFragment(TravelLineOneStep.this);
		left_tv = (TextView) findViewById(R.id.left_tv);
		left_tv.setOnClickListener(this);
		right_tv = (TextView) findViewById(R.id.right_tv);
		right_tv.setOnClickListener(this);

		right_index = (TextView) findViewById(R.id.righ_index);
		left_index = (TextView) findViewById(R.id.left_index);

		// The left tab is shown first, which matches the initial leftTabShown value of true.
		changeFragment(1);

		((TextView) findViewById(R.id.title_txt_center)).setText("旅游");
		// 搜索功能
		seacher_edit = (EditText) findViewById(R.id.seacher_edit);
		seacher_img = (ImageView) findViewById(R.id.seacher_img);
		seacher_img.setOnClickListener(this);

		this.findViewById(R.id.title_right_img)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The title-bar button calls showFunction on the fragment of the tab that
						// is currently shown.
						if (leftTabShown) {
							leftFragment.showFunction();
						} else {
							rightFragment.showFunction();
						}

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seacher_img:
			String keyword = seacher_edit.getText().toString();
			if (!leftTabShown) {
				rightFragment.rightData("", "", "", keyword, "", "1", 0);
			} else {
				// The keyword is the fourth argument and the page is "1"; all other filters are
				// left empty.
				leftFragment.leftData("", "", "", keyword, "", "1", 0);
			}
			break;

		case R.id.left_tv:
			leftTabShown = true;
			left_index.setBackgroundColor(getResources().getColor(
					R.color.food_item_txt));
			right_index.setBackgroundColor(getResources().getColor(
					R.color.backcolor));
			right_tv.setTextColor(getResources().getColor(R.color.textcolor));
			left_tv.setTextColor(getResources().getColor(R.color.food_item_txt));
			changeFragment(1);
			// Reloads the first page with no keyword each time the left tab is tapped, which drops
			// any earlier search.
			leftFragment.leftData("", "", "", "", "", "1", 0);

			break;

		case R.id.right_tv:
			leftTabShown = false;
			left_index.setBackgroundColor(getResources().getColor(
					R.color.backcolor));
			right_index.setBackgroundColor(getResources().getColor(
					R.color.food_item_txt));

			left_tv.setTextColor(getResources().getColor(R.color.textcolor));
			right_tv.setTextColor(getResources()
					.getColor(R.color.food_item_txt));
			changeFragment(2);
			// The first showing loads its first page itself; rightTabShownBefore is set once it has
			// been shown.
			if (rightTabShownBefore) {
				rightFragment.rightData("", "", "", "", "", "1", 0);
			}
			rightTabShownBefore = true;

			break;
		case R.id.backpress:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {

		default:
			break;
		}
	}

	private void changeFragment(int tab) {
		// A fragment is only put in the container when it is not already added, so tapping the
		// shown tab does not replace it. A tab of 1 means the left fragment and any other value
		// means the right one.
		if (tab == 1 && !leftFragment.isAdded()) {
			// commitAllowingStateLoss lets the switch commit even after the activity state has
			// been saved, but such a switch may be lost if the activity is recreated.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment, leftFragment, "fragment")
					.setTransitionStyle(4099).commitAllowingStateLoss();
		} else if (tab != 1 && !rightFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment, rightFragment, "fragment")
					.setTransitionStyle(4099).commitAllowingStateLoss();
		}

	}
}
