package com.mirilia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.base.BaseActivity;
import com.mirilia.base.MyApplication;
import com.mirilia.fragent.LineLeftFragment;
import com.mirilia.fragent.LinerightFragment;

/**
 * Two tabs share the R.id.fragment container. isflag is true while the left tab (LineLeftFragment)
 * is shown.
 */
public class TravelLineOneStep extends BaseActivity {
	boolean isflag = true;

	private TextView left_tv;
	private TextView right_tv;
	private TextView left_index;
	private TextView rigth_index;
	private LineLeftFragment lefFragment;
	private LinerightFragment righFragment;
	protected boolean isflag2;
	private EditText seacher_edit;
	private ImageView seacher_img;

	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_line_one_step);
		initView();
	}

	private void initView() {
		this.findViewById(R.id.backpress).setOnClickListener(this);
		application = (MyApplication) getApplication();

		// Each fragment is built once and reused, so switching tabs swaps the same two instances
		// back and forth.
		lefFragment = new LineLeftFragment(TravelLineOneStep.this);
		righFragment = new LinerightFragment(TravelLineOneStep.this);
		left_tv = (TextView) findViewById(R.id.left_tv);
		left_tv.setOnClickListener(this);
		right_tv = (TextView) findViewById(R.id.right_tv);
		right_tv.setOnClickListener(this);

		rigth_index = (TextView) findViewById(R.id.righ_index);
		left_index = (TextView) findViewById(R.id.left_index);

		// The left tab is shown first, which matches the initial isflag value of true.
		changeFragment(1);

		((TextView) findViewById(R.id.title_txt_center)).setText("旅游");
		// 搜索功能
		seacher_edit = (EditText) findViewById(R.id.seacher_edit);
		seacher_img = (ImageView) findViewById(R.id.seacher_img);
		seacher_img.setOnClickListener(this);

		((ImageView) this
				.findViewById(R.id.title_right_img))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends the button to whichever tab is currently visible.
						if (isflag) {
							lefFragment.showFunction();
						} else {
							righFragment.showFunction();
						}

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seacher_img:
			String keyword = seacher_edit.getText().toString();
			if (!isflag) {
				// Only the keyword argument is filled in; every other argument is passed as empty
				// or fixed.
				righFragment.rightData("", "", "", keyword, "", "1", 0);
			} else {
				lefFragment.leftData("", "", "", keyword, "", "1", 0);
			}
			break;

		case R.id.left_tv:
			// Switching tabs reloads with every argument empty, so an earlier search keyword is
			// not carried over.
			isflag = true;
			left_index.setBackgroundColor(getResources().getColor(
					R.color.food_item_txt));
			rigth_index.setBackgroundColor(getResources().getColor(
					R.color.backcolor));
			right_tv.setTextColor(getResources().getColor(R.color.textcolor));
			left_tv.setTextColor(getResources().getColor(R.color.food_item_txt));
			changeFragment(1);
			lefFragment.leftData("", "", "", "", "", "1", 0);

			break;

		case R.id.right_tv:
			isflag = false;
			left_index.setBackgroundColor(getResources().getColor(
					R.color.backcolor));
			rigth_index.setBackgroundColor(getResources().getColor(
					R.color.food_item_txt));

			left_tv.setTextColor(getResources().getColor(R.color.textcolor));
			right_tv.setTextColor(getResources()
					.getColor(R.color.food_item_txt));
			changeFragment(2);
			// The first showing loads its first page itself; isflag2 is set once it has been shown.
			if (isflag2) {
				righFragment.rightData("", "", "", "", "", "1", 0);
			}
			isflag2 = true;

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

	private void changeFragment(int state) {
		if (state == 1 && !lefFragment.isAdded()) {
			// The tag is "fragment" for both tabs. commitAllowingStateLoss avoids an exception
			// when a click lands after the state has been saved, but the swap may then be lost on
			// restore.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment, lefFragment, "fragment")
					.setTransitionStyle(4099).commitAllowingStateLoss();
		} else if (state != 1 && !righFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment, righFragment, "fragment")
					.setTransitionStyle(4099).commitAllowingStateLoss();
		}

	}
}
