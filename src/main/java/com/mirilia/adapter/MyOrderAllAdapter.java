/*
 * Shows the user's orders as list rows, turns each row's state code into a status label, and lets
 * a row open the order detail screen or delete the order on the server. The row position travels
 * through view tags. The title view holds it as an int for whole-row clicks, and both buttons hold
 * it as a string. A successful delete removes the item from the shared list and posts message 200,
 * which redraws the list. A failed delete posts -200. A "deletedorder" event from the
 * application's events registry becomes message 204, which removes the row only if its order id
 * still matches.
 */
package com.mirilia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotro.message.MessageListener;
import com.norvotro.util.AppSettings;
import com.norvotro.view.CustomToast;
import com.mirilia.R;
import com.mirilia.activity.OrderDetailActivity;
import com.mirilia.base.MyApplication;
import com.mirilia.pojo.OrderEntity;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.HttpUtils;
import com.mirilia.utils.ParseDatas;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的订单适配器
 * 
 */
public class MyOrderAllAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Shared with the constructor's caller, not copied. deleteOrder and case 204 remove from it,
	 * setData appends to it, and removeData swaps it for another list.
	 */
	public ArrayList<OrderEntity> arrayList;
	private LayoutInflater layoutInflater;
	private Context context;
	private MyApplication myApplication;


	/**
	 * The suppressed unchecked warning comes from casting the event payload to a HashMap inside
	 * the listener.
	 */
	@SuppressWarnings("unchecked")
	public MyOrderAllAdapter(Context context, ArrayList<OrderEntity> arrayList) {
		super();
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.arrayList = arrayList;
		
		// The context must be an Activity, or this cast throws ClassCastException. removeEvent
		// takes the key that addEvent returns, so every order list keeps its own "deletedorder"
		// listener.
		myApplication = (MyApplication) ((Activity) context).getApplication();
		myApplication.events.removeEvent("deletedorder");
		myApplication.events.addEvent("deletedorder", new MessageListener(){

			@Override
			public void onSendMessage(Object obj) {
				// The payload is a HashMap with "wherefrom", "position" and "orderid". Only origin
				// "0", which the row click sets, is handled. The removal is handed to the handler
				// as message 204.
				HashMap<String, String> hashMap = (HashMap<String, String>) obj;
				if ("0".equals(hashMap.get("wherefrom"))) {
					Message message = new Message();
					message.what = 204;
					message.obj = hashMap;
					handler.sendMessage(message);
				}
				
			}});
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		OrderEntity entity = arrayList.get(position);
		// Only a freshly inflated row looks up its views. A recycled row gets its holder back from
		// the tag, so every setter below must overwrite what the row's earlier item showed.
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.myorderitem, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.title2 = (TextView) convertView.findViewById(R.id.title2);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.priceandnum = (TextView) convertView.findViewById(R.id.priceandnum);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.price =(TextView) convertView.findViewById(R.id.price);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.orderid = (TextView) convertView.findViewById(R.id.orderid);
			holder.detailBtn = (Button) convertView.findViewById(R.id.detailBtn);
			holder.deteleBtn = (Button) convertView.findViewById(R.id.deteleBtn);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);
		}
		else {
			holder = (Holder) convertView.getTag();
		}
		holder.time.setText(entity.getTime());
		holder.title2.setText(entity.getGoodName());
		// onClick's default branch reads this int back to learn which item the row shows now.
		holder.title.setTag(position);
		// Codes "0" to "7" each map to one label. Any other code leaves the label as the recycled
		// row last had it.
		if (entity.getState().equals("0"))
			holder.state.setText("待支付 ");
		else if (entity.getState().equals("1")) 
			holder.state.setText("已支付");
		else if (entity.getState().equals("2"))
			holder.state.setText("申请退款");
		else if (entity.getState().equals("3"))
			holder.state.setText("拒绝退款");
		else if (entity.getState().equals("4"))
			holder.state.setText("已退款");
		else if (entity.getState().equals("5"))
			holder.state.setText("关闭订单");
		else if (entity.getState().equals("6"))
			holder.state.setText("订单过期");
		else if (entity.getState().equals("7"))
			holder.state.setText("支付失败");
		// The multiplier is always the literal 1; the entity's quantity is shown separately in
		// num.
		holder.priceandnum.setText("￥"+ entity.getPrice()+"x"+"1");
		holder.orderid.setText(entity.getOrderID());
		holder.num.setText(entity.getNum());
		holder.price.setText("￥" + entity.getTotalPrice());
		HttpUtils.MyLoadImage(entity.getImageUrl() , holder.imageView);
		holder.detailBtn.setOnClickListener(this);
		// Stored as a string, so onClick parses it back with Integer.parseInt.
		holder.detailBtn.setTag(position + "");
		holder.deteleBtn.setOnClickListener(this);
		holder.deteleBtn.setTag(position + "");
		
		lastEntity = entity;
		lastHolder = holder;
		holder.title.setText(entity.getTitle());
		// With this adapter as the row's listener, row clicks reach the default branch of onClick.
		convertView.setOnClickListener(this);
		return convertView;
	}

	/**
	 * Appends the given items to the current list instead of replacing them, then redraws.
	 */
	public void setData(ArrayList< OrderEntity > arrayList) {
		this.arrayList.addAll(arrayList);
		notifyDataSetChanged();
	}
	
	public void notifyDataChanged() {
		notifyDataSetChanged();
	}
	
	
	class Holder {
		private TextView title;
		private TextView title2;
		private TextView state;
		private TextView priceandnum;
		private TextView num;
		private TextView price;
		private TextView time;
		private TextView orderid;
		private Button detailBtn;
		private Button deteleBtn;
		private ImageView imageView;
	}
	
	OrderEntity lastEntity;
	Holder lastHolder;
	
	/**
	 * Dispatches on the clicked view's id. Any view other than the two buttons is a whole row, and
	 * it passes wherefrom "0" and the position, the values the "deletedorder" listener and case
	 * 204 later check.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.detailBtn:
			int detailPosition = Integer.parseInt(view.getTag().toString());
			Intent intent = new Intent(context, OrderDetailActivity.class);
			intent.putExtra("orderid", arrayList.get(detailPosition).getOrderID());
			intent.putExtra("code", arrayList.get(detailPosition).getId() + "");
			context.startActivity(intent);
			break;
		case R.id.deteleBtn:
			int deletePosition = Integer.parseInt(view.getTag().toString());
			deleteOrder(deletePosition);
			break;
		default:
			// The position comes from the title view's tag inside the clicked row, not from the
			// row view itself.
			int position = Integer.parseInt(view.findViewById(R.id.title).getTag().toString());
			Intent rowIntent = new Intent(context, OrderDetailActivity.class);
			rowIntent.putExtra("orderid", arrayList.get(position).getOrderID());
			rowIntent.putExtra("wherefrom", "0");
			rowIntent.putExtra("position", position);
			rowIntent.putExtra("code", arrayList.get(position).getId() + "");
			context.startActivity(rowIntent);
			break;
		}
	}
	
	/**
	 * Created without a Looper, so it runs messages on the thread that builds the adapter. Both
	 * the delete callback and the event listener send their results here.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				CustomToast.showShortToast(context, "订单删除成功");
				// deleteOrder has already removed the item before sending 200, so only a redraw is
				// left.
				notifyDataSetChanged();
				break;
			case -200:
				CustomToast.showShortToast(context, "订单删除失败");
				break;
			// msg.obj is the notice: the row at the position captured when the detail screen was
			// opened is removed only when it is the deleted order. A non-numeric or out-of-range
			// value is ignored.
			case 204:
				try {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					int position = Integer.parseInt(map.get("position"));
					if (arrayList.get(position).getOrderID().equals(map.get("orderid"))) {
						arrayList.remove(position);
						notifyDataSetChanged();
					}
				} catch (Exception e) {
				
				}
				break;
			default:
				break;
			}
		}};
	
	/**
	 * Posts the delete with the stored "userid" preference as userKey (empty when unset) and the
	 * item's id as code. A reply whose "state" is "1" removes the item at the position captured at
	 * click time and sends 200. Any other reply sends -200.
	 */
	private void deleteOrder(final int position) {
		String url = "http://travel-app.example/app/order!deleteOrder";
		String request = "/&userKey=" + AppSettings.getPrefString(context, "userid", "") + "&code=" + arrayList.get(position).getId();
		HttpHelper.doPostAsyn(url, request, new HttpHelper.CallBack() {
			
			@Override
			public void onRequestComplete(String result) {
				if (ParseDatas.parseNetDataState(result).get("state").toString().equals("1")) {
					arrayList.remove(position);
					handler.sendEmptyMessage(200);
				}else {
					handler.sendEmptyMessage(-200);
				}
			}
		});
	}
	/**
	 * Empties the current list object, which the constructor's caller also holds, then points the
	 * adapter at the given list and redraws.
	 */
	public void removeData(ArrayList<OrderEntity> list) {
		arrayList.clear();
		arrayList = list;
		notifyDataChanged();
	}
}
