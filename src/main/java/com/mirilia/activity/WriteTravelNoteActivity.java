/*
 * Publishes a travel note, or saves it as a draft, from a title and a body text box. Both buttons
 * call publishNote with the same fields, differing only in the state value. The reply comes back
 * through progressMessage, which shows a toast and, on success, opens TravelNoteActivity.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvotro.util.AppSettings;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteTravelNoteActivity extends BaseActivity {

	private EditText edit_comment;
	private String userId;
	private MyProgressDialog dialog2;
	private EditText edit_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_travel_note);
		// The user id is read once when the screen opens, so a login made while it is open is not
		// picked up.
		userId = AppSettings.getPrefString(WriteTravelNoteActivity.this, "userid", "");
		initView();
	}

	private void initView() {
		findViewById(R.id.backpress).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText(getString(R.string.write_travel_note));
		findViewById(R.id.txt_lancher_comment).setOnClickListener(this);
		edit_comment = (EditText) findViewById(R.id.edit_comment);
		edit_comment.setOnClickListener(this);
		edit_title = (EditText) findViewById(R.id.edit_title);
		findViewById(R.id.txt_unlancher_comment).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_lancher_comment: //发表
			// Publish sends an empty state, while the draft button below sends "2"; the province
			// and city values are fixed here.
			publishNote(userId, edit_comment.getText().toString(),edit_title.getText().toString(),"36","1405","");
			break;
		case R.id.txt_unlancher_comment: //草稿箱
			publishNote(userId, edit_comment.getText().toString(),edit_title.getText().toString(),"36","1405","2");
			break;
		case R.id.backpress:
			finish();
			break;
		}
	}
	
	/**
	 * Body and title are URL-encoded; the other fields are joined into the request unencoded.
	 */
	private void publishNote(String userKey,String content,String title,String provId,String cityId,String state){
		// The request code brings the reply back to progressMessage.
		HttpHelper.MydoPostAsyn("app/information!publishNote", "/&userKey="+userKey+"&note.content="+Uri.encode(content)+
				"&note.title="+Uri.encode(title)+"&note.provId="+provId+"&cityId="+cityId+"&note.state="+state, Config.PUBLISHNOTE_CODE);
	}
	
	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {
		case Config.PUBLISHNOTE_CODE:
			try {
				JSONObject reObject = new JSONObject((String) msg.obj);
				if(reObject.getString("status").equals("success")){
					CustomToast.showShortToast(WriteTravelNoteActivity.this, getString(R.string.lancher_succuss));
					Intent intent = new Intent(WriteTravelNoteActivity.this,TravelNoteActivity.class);
					// This screen is not finished after success, so it stays in the back stack
					// behind the note list.
					startActivity(intent);
				}else{
					CustomToast.showShortToast(WriteTravelNoteActivity.this, reObject.getString("message"));
				}
			} catch (JSONException e) {
				// A malformed reply is only logged, and the user sees no toast.
				e.printStackTrace();
			}
			break;
		}
	}
}
