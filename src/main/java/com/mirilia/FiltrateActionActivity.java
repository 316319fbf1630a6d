/*
 * Shows a three-level picker in a full-screen popup dropped below clicktext. Tapping a
 * first-column item reveals the second column, a second-column tap reveals the third, and a
 * third-column tap hides both lower columns, clears the first two highlights and closes the popup.
 * Each column's TextViews are built in code and kept in a list whose position equals the item's
 * string tag. index1 and index2 hold the highlighted entry's tag and are parsed back to find it,
 * so all selection state lives in these fields and changes only inside the click listeners.
 */
package com.mirilia;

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
import com.mirilia.base.BaseActivity;

import java.util.ArrayList;

public class FiltrateActionActivity extends BaseActivity{
	/**
	 * Built at the end of initView, so onClick relies on initView having run in onCreate.
	 */
	private PopupWindow popupWindow;
	private View  popupView;
	private  LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;
	private ArrayList<TextView> items1;
	private ArrayList<TextView> items2;
	private ArrayList<TextView> items3;
	private TextView clicktext;
	 /**
	  * Tags start at "0", so entry 0 of each column counts as the previous selection before any
	  * tap; tapping item 3 first repaints item 0 plain and stores "3". index3 is only ever reset.
	  */
	 private String index1="0";
	 private String index2="0";
	 private String index3="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filtrate_action);
		initView();
	}
	
	private void initView() {
		// Inflated with no parent and shown only inside the popup, so the columns are looked up on
		// popupView rather than on the activity.
		popupView = LayoutInflater.from(FiltrateActionActivity.this).inflate(R.layout.saixuanxml, null);
		layout1 = (LinearLayout) popupView.findViewById(R.id.ll1);
		layout2 = (LinearLayout) popupView.findViewById(R.id.ll2);
		layout3 = (LinearLayout) popupView.findViewById(R.id.ll3);
		items1 = new ArrayList<TextView>();
		items2 = new ArrayList<TextView>();
		items3 = new ArrayList<TextView>();
       clicktext = (TextView) findViewById(R.id.clicktext);
       clicktext.setOnClickListener(this);
       // Twenty first-column cells; the tag i+"" matches the cell's position in items1, which the
       // listener needs to turn a tapped view back into a list entry.
       for(int i=0;i<20;i++){
    		TextView child = new TextView(FiltrateActionActivity.this);
    		// dp2px converts the 100 by 40 dp size to pixels, so cells keep their physical size
    		// across screen densities.
    		LayoutParams params=new LayoutParams(DensityUtils.dp2px(FiltrateActionActivity.this, 100), DensityUtils.dp2px(FiltrateActionActivity.this, 40));
    		child.setLayoutParams(params);
    		child.setText("广东"+i);
    		child.setGravity(Gravity.CENTER);
           child.setBackgroundColor(getResources().getColor(R.color.white));
           child.setTextColor(getResources().getColor(R.color.textcolor));
           items1.add(child);
           child.setClickable(true);
           child.setTag(i+"");
    		layout1.addView(child);
    		child.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Hiding the third column makes a new first-column choice restart the chain:
    				// the third column reappears only after a second-column tap.
    				layout3.setVisibility(View.GONE);
    				layout2.setVisibility(View.VISIBLE);
    				// The tapped item is highlighted, also when it is the current (first, at the
    				// start) selection; a different previous one is restored to plain colors.
    				int tappedIndex=Integer.parseInt(v.getTag().toString());
    				TextView tapped = items1.get(tappedIndex);
    				tapped.setTextColor(getResources().getColor(R.color.blue));
    				tapped.setBackgroundColor(getResources().getColor(R.color.backcolor));
    				if(!v.getTag().toString().equals(index1)){
    					int previousIndex=Integer.parseInt(index1);
    					TextView previous = items1.get(previousIndex);
    					previous.setTextColor(getResources().getColor(R.color.textcolor));
    					previous.setBackgroundColor(getResources().getColor(R.color.white));
    				}
    				index1=v.getTag().toString();
    			}
    		});
       }
       // Five full-width second-column cells, tagged like the first column so index2 indexes
       // items2.
       for(int i=0;i<5;i++){
    		TextView child = new TextView(FiltrateActionActivity.this);
    		LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(FiltrateActionActivity.this, 40));
    		child.setLayoutParams(params);
    		child.setText("深圳"+i);
    		child.setGravity(Gravity.CENTER);
           child.setBackgroundColor(getResources().getColor(R.color.white));
           child.setTextColor(getResources().getColor(R.color.textcolor));
           items2.add(child);
           child.setClickable(true);
           child.setTag(i+"");
    		layout2.addView(child);
    		child.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// The second column stays visible here; only the third column is revealed.
    				layout3.setVisibility(View.VISIBLE);
    				int tappedIndex=Integer.parseInt(v.getTag().toString());
    				TextView tapped = items2.get(tappedIndex);
    				tapped.setTextColor(getResources().getColor(R.color.blue));
    				tapped.setBackgroundColor(getResources().getColor(R.color.backcolor));
    				if(!v.getTag().toString().equals(index2)){
    					int previousIndex=Integer.parseInt(index2);
    					TextView previous = items2.get(previousIndex);
    					previous.setTextColor(getResources().getColor(R.color.textcolor));
    					previous.setBackgroundColor(getResources().getColor(R.color.white));
    				}
    				index2=v.getTag().toString();
    			}
    		});
       }
       // Twenty-three third-column cells; a tap here ends the selection and does not highlight
       // anything.
       for(int i=0;i<23;i++){
    		TextView child = new TextView(FiltrateActionActivity.this);
    		LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(FiltrateActionActivity.this, 40));
    		child.setLayoutParams(params);
    		child.setText("龙岗"+i);
    		child.setGravity(Gravity.CENTER);
           child.setBackgroundColor(getResources().getColor(R.color.white));
           child.setTextColor(getResources().getColor(R.color.textcolor));
           items3.add(child);
           child.setClickable(true);
           child.setTag(i+"");
    		layout3.addView(child);
    		child.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				layout2.setVisibility(View.GONE);
    				layout3.setVisibility(View.GONE);
    				// remember the selected items before the selection is reset
    				int position1=Integer.parseInt(index1);
    				int	position2=Integer.parseInt(index2);
    				// After this reset, the next opening treats entry 0 of each column as the
    				// previous selection again, matching the plain colors restored just below.
    				index1="0";
    				index2="0";
    				index3="0";
    				TextView p1 = items1.get(position1);
    				p1.setBackgroundColor(getResources().getColor(R.color.white));
    				p1.setTextColor(getResources().getColor(R.color.textcolor));
    				
    				TextView p2 =items2.get(position2);
    				p2.setBackgroundColor(getResources().getColor(R.color.white));
    				p2.setTextColor(getResources().getColor(R.color.textcolor));
    				// Both lower columns stay GONE after dismissal, so the next showing starts
    				// with only the first column until an item is tapped.
    				popupWindow.dismiss();
    			}
    		});
       }
      
       
       
       // The popup fills the screen; the transparent background lets the activity show through
       // wherever the inflated content leaves space.
       popupWindow=new PopupWindow(LayoutParams.MATCH_PARENT,
				  LayoutParams.MATCH_PARENT);  
	 	ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);  
	 	popupWindow.setBackgroundDrawable(dw);  
	 	popupWindow.setOutsideTouchable(false); 
       popupWindow.setContentView(popupView);
       // Focusable so the popup takes key input, letting the back key close it.
       popupWindow.setFocusable(true);
	}

	@Override
	public void progressMessage(Message msg) {
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clicktext:
			// Opens the popup anchored just under clicktext; the column states left by the last
			// use are kept.
			popupWindow.showAsDropDown(clicktext);
			
			break;

		default:
			break;
		}
	}
}
