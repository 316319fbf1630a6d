/*
 * Lets the user book the food item passed in through the Intent extras, pick the portion count and
 * booking date, and send the order. onCreate reads the extras and parses the unit price. initView
 * fills the views and wires the clicks. onClick either changes the quantity and total, or checks
 * the contact fields before publicReserve posts the order. The reply arrives in progressMessage
 * under Config.SAVEORDER_CODE; on success it opens PayResultActivity with the order number, the
 * order id and the displayed total, then closes this screen.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotro.util.AppSettings;
import com.norvotro.view.CustomToast;
import com.mirilia.R;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.utils.DateUtils;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.TextUtils;
import com.mirilia.view.CustomTimePicker;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodReserveActivity extends BaseActivity{
	private ImageView food_num_decrese_img;
	private ImageView food_num_increse_img;
	private TextView food_num_value_txt;
	private EditText food_reserve_people_edit;
	private EditText food_reserve_people_phone_edit;
	private EditText food_reserve_idcode_edit;
	private TextView food_reserve_money_pay;
	private TextView food_reserve_name;
	private TextView food_reserve_text;
	private TextView food_reserve_price;
	
	/**
	 * Portion count, sent as adultnum. It starts at 1 and the decrement branch keeps it at 1 or
	 * more.
	 */
	private int quantity = 1;
	/**
	 * Unit price parsed from the price extra. totalMoney is set only by the plus and minus taps,
	 * so it stays 0 until the first tap while the pay view starts out showing this unit price.
	 */
	private float money;
	private float totalMoney;

	private String title;
	private String name;
	private String pid;
	private String ppid;
	private String item;
	
	private TextView time;
	private TextView food_reserve_money_pay_value;
	private String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_reserve);
		if(getWindow().getAttributes().softInputMode ==
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE){
		//键盘默认弹出时改为隐藏
		getWindow().setSoftInputMode(WindowManager.LayoutParams.
				SOFT_INPUT_STATE_HIDDEN);
		}
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		name =  intent.getStringExtra("name");
		pid = intent.getStringExtra("pid");
		ppid = intent.getStringExtra("ppid");
		item =  intent.getStringExtra("item");
		price =  intent.getStringExtra("price");
		// The price extra must be a decimal string, because Float.parseFloat throws for null or
		// unparsable text, and this runs before any view is set up.
		money = Float.parseFloat(price);
		initView();
	}

	private void initView() {
		findViewById(R.id.backpress).setOnClickListener(this);
		TextView title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		title_txt_center.setText(getString(R.string.travelline_yd));
		title_txt_center.setText(title);
		
		food_reserve_name = (TextView) findViewById(R.id.food_reserve_name);
		food_reserve_name.setText(title);
		
		food_reserve_text = (TextView) findViewById(R.id.food_reserve_text);
		food_reserve_text.setText(name);
		
		food_reserve_price = (TextView) findViewById(R.id.food_reserve_price);
		// Shows the extra as received, so "25.5" appears as ￥25.5, while the pay total below is
		// built from the parsed float.
		food_reserve_price.setText("￥"+price);
		
		food_num_decrese_img = (ImageView) findViewById(R.id.food_num_decrese_img);
		food_num_decrese_img.setOnClickListener(this);
		food_num_increse_img = (ImageView) findViewById(R.id.food_num_increse_img);
		food_num_increse_img.setOnClickListener(this);
		food_num_value_txt = (TextView) findViewById(R.id.food_num_value_txt);
		
		food_reserve_money_pay = (TextView) findViewById(R.id.food_reserve_money_pay);
		food_reserve_money_pay.setOnClickListener(this);
		
		food_reserve_people_edit = (EditText) findViewById(R.id.food_reserve_people_edit);
		food_reserve_people_phone_edit = (EditText) findViewById(R.id.food_reserve_people_phone_edit);
		food_reserve_idcode_edit = (EditText) findViewById(R.id.food_reserve_idcode_edit);
		
		time = (TextView)findViewById(R.id.time);
		// The booking date starts as DateUtils.getCurrentDate2(); the picker can replace it, and
		// the pay branch sends whatever text this view holds.
		time.setText(DateUtils.getCurrentDate2());
		food_reserve_money_pay_value = (TextView)findViewById(R.id.food_reserve_money_pay_value);
		// With quantity 1 the total equals the unit price; float concatenation prints 25.5 for
		// "25.5" and 30.0 for "30".
		food_reserve_money_pay_value.setText(money+"");
		findViewById(R.id.time_rela).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_rela:
			createDialog(1);
			break;
		case R.id.food_num_increse_img:
			quantity++;
			// The total is always recomputed from the unit price and rounded to cents. For
			// example, a price of 25.5 with 3 portions shows 76.5, and 19.9 with 3 shows 59.7.
			totalMoney = Math.round(money * quantity * 100) / 100f;
			food_num_value_txt.setText(String.valueOf(quantity));
			food_reserve_money_pay_value.setText(totalMoney + "");
			break;
		case R.id.food_num_decrese_img:
			// Going below one portion is undone: from 1, a tap gives 0, which is reset to 1, so
			// the total stays at one portion.
			quantity --;
			if(quantity == 0) {
				quantity = 1;
			}
			food_num_value_txt.setText(String.valueOf(quantity));
			totalMoney = Math.round(money * quantity * 100) / 100f;
			food_reserve_money_pay_value.setText(totalMoney + "");
			break;
		case R.id.food_reserve_money_pay://预订
			// The user key comes from saved preferences and is an empty string when none is
			// stored; it is sent as it is.
			String id = AppSettings.getPrefString(this, "userid", "");
			// All spaces are removed from the contact name, so a name made only of spaces counts
			// as empty and is refused.
			String contact = food_reserve_people_edit.getText().toString().replace(" ", "");
			String phone = food_reserve_people_phone_edit.getText().toString();
			if("".equals(contact)) {
				CustomToast.showShortToast(this, getString(R.string.empty));
				return ;
			}else if("".equals(phone)) {
				CustomToast.showShortToast(this, getString(R.string.empty));
				return ;
			}else if(phone.trim().length() != 11) {
				CustomToast.showShortToast(this, getString(R.string.mobile_phone_number_input_errors));
				return ;
			}
			String idcode = food_reserve_idcode_edit.getText().toString();
			// The order is sent only when TextUtils.match does not return 1; it receives the
			// phone, the id code and mode 2.
			int matchResult = TextUtils.match(this, phone, idcode, 2);
			if (matchResult != 1) {
				String times = time.getText().toString();
				// The quantity goes as adultnum, children are fixed at 0 and the end date is
				// empty; the start date is the booking date text.
				publicReserve(id,item,ppid,pid,
						quantity,0,times,"",contact,idcode,phone);
			}
			break;
		case R.id.backpress:
			finish();
			break;
		}
	}

	/**
	 * dateField chooses which field receives the picked date. Only 1, the booking date text, is
	 * handled.
	 */
	private void createDialog(final int dateField) {
		Resources res = FoodReserveActivity.this.getResources();
		final CustomTimePicker picker = new CustomTimePicker(this,
				R.style.Dialog, res.getString(R.string.confirmes), res.getString(R.string.cancel));
		picker.setOnDialogClickListener(new CustomTimePicker.onDialogClickListener() {

			@Override
			public void doOk(String dateTime, int year, int month, int day) {
				switch (dateField) {
				case 1:
					time.setText(dateTime);
					break;
				}
				picker.cancel();
			}

			@Override
			public void doCancel() {
				picker.cancel();
			}
		});
		// Being non-cancelable means only doOk or doCancel close the picker, which is why both of
		// them call cancel.
		picker.setCancelable(false);
		picker.show();
	}
	 
	//预订
	private void publicReserve(String userKey,String item,String  ppid,
			String  pid,int adultnum,int childnum,String startdate,String enddate
			,String contact,String contactId,String phone) {
		// Builds a query fragment appended after the endpoint path, with each value inserted
		// exactly as passed; the reply comes back through progressMessage keyed by
		// Config.SAVEORDER_CODE.
		String params = "/&userKey="+userKey+"&order.item="+item+"&order.ppid="+ppid+"&order.pid="+pid+"&order.adultnum="+adultnum+
				"&order.childnum="+childnum+"&order.startdate="+startdate+"&order.enddate="+enddate+
				"&order.contact="+contact+"&order.contactId="+contactId+"&order.phone="+phone;
		HttpHelper.MydoPostAsyn("app/order!saveOrder", params, Config.SAVEORDER_CODE);
	}
	
	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {
		case Config.SAVEORDER_CODE:
			String result = (String) msg.obj;
			JSONObject reObject;
			try {
				reObject = new JSONObject(result);
				// A reply without a status key, or one that doesn't parse, throws JSONException,
				// which is only printed, so the screen stays open with no toast.
				if(reObject.getString("status").equals("success")) {
					CustomToast.showShortToast(FoodReserveActivity.this, reObject.getString("message"));
					Intent intent = new Intent(this,PayResultActivity.class);
					intent.putExtra("subject", title);//主题
					intent.putExtra("body", name);//内容
					intent.putExtra("out_trade_no", reObject.getString("orderNo"));	//订单号
					// The price passed on is the displayed total text, not totalMoney, so an order
					// placed without tapping plus or minus still carries the unit price.
					intent.putExtra("price", food_reserve_money_pay_value.getText().toString());
					intent.putExtra("orderId", reObject.getString("orderId"));
					startActivity(intent);
					finish();
				}else {
					CustomToast.showShortToast(FoodReserveActivity.this, reObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		}
	}
}
