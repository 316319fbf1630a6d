/*
 * Builds a search screen with two full-screen overlay popups that slide in using one animation
 * style: a price-level panel and an address picker. initView creates both popups once and keeps
 * them in fields for reuse. Tapping either row first closes the other popup and then shows its
 * own, so these handlers never leave both open. The back control in the title bar finishes the
 * activity, and messages from the base class are ignored.
 */
package com.mirilia.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.base.BaseActivity;
import com.mirilia.pojo.SendTimePojo;
import com.mirilia.view.PickerView;

import java.util.ArrayList;

public class JiuDianAcitivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout jgxj_ll, address_ll;
    private PopupWindow popupWindow;
    /**
     * A separately inflated copy of the screen layout, used only as the parent view passed to
     * showAtLocation for both popups.
     */
    private View mainView;
    /**
     * Address popup; onBackPressed does not check this one, only popupWindow.
     */
    private PopupWindow addressPopupWindow;
    private PickerView addressPicker;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_jiu_dian);
	initView();
    }

    @Override
    public void progressMessage(Message msg) {
    }

    private void initView() {
	View v = findViewById(R.id.title);
	v.findViewById(R.id.backpress).setOnClickListener(this);
	((TextView) v.findViewById(R.id.title_txt_center)).setText("酒店搜索");

	jgxj_ll = (LinearLayout) findViewById(R.id.jgxj_ll);
	jgxj_ll.setOnClickListener(this);
	findViewById(R.id.address_ll).setOnClickListener(this);

	View view = LayoutInflater.from(this).inflate(R.layout.jiagelevel_layout, null);
	mainView = LayoutInflater.from(this).inflate(R.layout.activity_jiu_dian, null);
	popupWindow = initPopupWindow(view);

	View addressView = LayoutInflater.from(this).inflate(R.layout.addressselectlayout, null);
	initAddressPicker(addressView);
	addressPopupWindow = initPopupWindow(addressView);
    }

    /**
     * Shared setup for both popups: full-screen, and focusable so the window takes key input such
     * as back. The background 0xb0000000 is black with alpha 0xb0 (176 of 255, about 69% opaque),
     * which dims the screen beneath.
     */
    private PopupWindow initPopupWindow(View view) {
	PopupWindow popupWindow = new PopupWindow();
	popupWindow.setWidth(LayoutParams.MATCH_PARENT);
	popupWindow.setHeight(LayoutParams.MATCH_PARENT);
	popupWindow.setFocusable(true);
	popupWindow.setAnimationStyle(R.style.AnimBottom);
	popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	popupWindow.setContentView(view);
	popupWindow.setAnimationStyle(R.style.AnimBottom);
	popupWindow.setOutsideTouchable(true);
	return popupWindow;
    }

    /**
     * Wraps each place name in a SendTimePojo through setTimechar, because that is the element
     * type PickerView.setData takes. The list holds eleven fixed entries, shown in insertion
     * order.
     */
    private void initAddressPicker(View addressView) {
	addressPicker = (PickerView) addressView.findViewById(R.id.addressPicter);
	ArrayList<SendTimePojo> addressList = new ArrayList<SendTimePojo>();
	SendTimePojo pojo = new SendTimePojo();
	pojo.setTimechar("渭南");
	addressList.add(pojo);
	pojo = new SendTimePojo();
	pojo.setTimechar("西安");
	addressList.add(pojo);
	pojo = new SendTimePojo();
	pojo.setTimechar("咸阳");
	addressList.add(pojo);
	pojo = new SendTimePojo();
	pojo.setTimechar("宝鸡");
	addressList.add(pojo);
	pojo = new SendTimePojo();
	pojo.setTimechar("铜川");
	addressList.add(pojo);
	pojo = new SendTimePojo();
	pojo.setTimechar("延安");
	addressList.add(pojo);
	pojo = new SendTimePojo();
	pojo.setTimechar("西安");
	addressList.add(pojo);
	pojo = new SendTimePojo();
	pojo.setTimechar("咸阳");
	addressList.add(pojo);
	pojo = new SendTimePojo();
	pojo.setTimechar("宝鸡");
	addressList.add(pojo);
	pojo = new SendTimePojo();
	pojo.setTimechar("铜川");
	addressList.add(pojo);
	pojo = new SendTimePojo();
	pojo.setTimechar("延安");
	addressList.add(pojo);
	addressPicker.setData(addressList);
	// The selection callback is empty, so picking an entry changes no state in this activity.
	addressPicker.setOnSelectListener(new PickerView.onSelectListener() {

	    @Override
	    public void onSelect(String text) {
	    }
	});
    }

    @Override
    public void onClick(View v) {
	// Each branch null-checks the other popup, but shows its own popup without a check; both are
	// created in initView before any click can arrive.
	switch (v.getId()) {
	case R.id.address_ll:
	    if (popupWindow != null) {
		if (popupWindow.isShowing())
		    popupWindow.dismiss();
	    }
	    addressPopupWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
	    // update() reapplies the window's current settings after it is shown.
	    addressPopupWindow.update();
	    break;
	case R.id.jgxj_ll:
	    if (addressPopupWindow != null) {
		if (addressPopupWindow.isShowing())
		    addressPopupWindow.dismiss();
	    }
	    popupWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
	    popupWindow.update();
	    break;
	case R.id.backpress:
	    finish();
	    break;
	}

    }

    @Override
    public void onBackPressed() {
	// When the price-level popup is showing, back only closes it; otherwise it falls through to
	// the default behaviour, which leaves the screen.
	if (popupWindow.isShowing()) {
	    popupWindow.dismiss();
	} else {
	    super.onBackPressed();
	}
    }
}
