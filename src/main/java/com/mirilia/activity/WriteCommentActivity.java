/*
 * Lets a user rate and write a comment on an item identified by the "code" intent extra, with an
 * emoji panel, and post it to the server. The RatingBar listener keeps an integer score, and the
 * send button reads the stored user id and sends the text, score and code. When the server reports
 * success, a CommentJSONPojo is built from the local fields and returned to the caller as the
 * result before the screen closes.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norvotro.util.AppSettings;
import com.norvotro.view.CustomToast;
import com.mirilia.R;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.pojo.CommentJSONPojo;
import com.mirilia.utils.DateUtils;
import com.mirilia.utils.FaceUtils;
import com.mirilia.utils.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

//写评论
public class WriteCommentActivity extends BaseActivity {
	private RatingBar ratingbar;
	private EditText edit_comment;
	private ImageView img_biaoqing_comment;
	private LinearLayout face_container;
	private ViewPager face_viewpager;
	private LinearLayout face_dots_container;
	
	/**
	 * Column and row counts passed to FaceUtils.initViewPager for laying out the emoji pages.
	 */
	private int columns = 6;
	private int rows = 4;
	/**
	 * Id of the item being commented on, sent as comment.parentId.
	 */
	private String code;
	/**
	 * Stays 0 until the rating bar changes. The float rating is truncated, so 3.5 stars is sent as
	 * 3.
	 */
	private int score;
	/**
	 * Read when send is pressed; an empty value makes progressMessage label the local comment as
	 * anonymous.
	 */
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_comment);
		code = getIntent().getStringExtra("code");
		FaceUtils faceUtils = new FaceUtils();
		// Faces are loaded before the views exist, while initViewPager must run after initView
		// because it needs face_viewpager, face_dots_container and edit_comment to be found first.
		faceUtils.initStaticFaces(this);
		initView();
		faceUtils.initViewPager(columns, rows, face_viewpager, face_dots_container, this, edit_comment);
	}
	
	private void initView() {
		findViewById(R.id.backpress).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText(getString(R.string.write_comments));
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		edit_comment = (EditText) findViewById(R.id.edit_comment);
		edit_comment.setOnClickListener(this);
		findViewById(R.id.txt_lancher_comment).setOnClickListener(this);
		img_biaoqing_comment = (ImageView) findViewById(R.id.img_biaoqing_comment);
		img_biaoqing_comment.setOnClickListener(this);
		face_container = (LinearLayout) findViewById(R.id.face_container);
		face_container.setOnClickListener(this);
		face_viewpager = (ViewPager) findViewById(R.id.face_viewpager);
		face_dots_container = (LinearLayout) findViewById(R.id.face_dots_container);
		face_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// All dots are cleared, then the dot at the selected page index is marked.
				for (int i = 0; i < face_dots_container.getChildCount(); i++) {
					face_dots_container.getChildAt(i).setSelected(false);
				}
				face_dots_container.getChildAt(position).setSelected(true);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				score = (int) rating;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_comment:
			// Tapping the text box closes the emoji panel if it is open.
			if(face_container.getVisibility()==View.VISIBLE){
				face_container.setVisibility(View.GONE);
			}
			break;
		case R.id.img_biaoqing_comment:
			// The keyboard is hidden before the emoji panel toggles, so the two are not shown
			// together.
			FaceUtils.hideSoftInputView(this);
			if(face_container.getVisibility()==View.GONE){
				face_container.setVisibility(View.VISIBLE);
			}else{
				face_container.setVisibility(View.GONE);
			}
			break;
		case R.id.txt_lancher_comment:
			FaceUtils.hideSoftInputView(this);
			userId = AppSettings.getPrefString(WriteCommentActivity.this, "userid", "");
			publishComment(userId, edit_comment.getText().toString(), score+"", code);
			break;
		case R.id.backpress:
			finish();
			break;
		}
	}
	
	private void publishComment(String userKey,String content,String score,String code){
		// Fields are joined into the body, the typed text URL-encoded. The request code brings the
		// reply back to progressMessage.
		HttpHelper.MydoPostAsyn("app/information!publishComment", "/&userKey="+userKey+
				"&comment.content="+Uri.encode(content)+"&comment.score="+score+"&comment.parentId="+code, Config.PUBLISHCOMMENT_CODE);
	}
	
	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {
		case Config.PUBLISHCOMMENT_CODE:
			try {
				JSONObject reObject = new JSONObject((String) msg.obj);
				// Any status other than "success" shows the server's message and keeps the screen
				// open for another try.
				if(reObject.getString("status").equals("success")){
					CustomToast.showShortToast(WriteCommentActivity.this, getString(R.string.comment_succuss));
					CommentJSONPojo comment = new CommentJSONPojo();
					// userId is empty when no login id was stored, which selects the anonymous
					// nick and default logo path.
					if("".equals(userId)){
						comment.setAccountNick("匿名");
						comment.setAccountlogo("wap/images/default_img.png");
					}else{
						comment.setAccountNick(AppSettings.getPrefString(WriteCommentActivity.this, "usernick",""));
						comment.setAccountlogo(AppSettings.getPrefString(WriteCommentActivity.this, "userhead", ""));
					}
					comment.setCreatetime(DateUtils.getYearTime());
					comment.setContent(edit_comment.getText().toString());
					comment.setScore(score);
					Intent intent = new Intent(WriteCommentActivity.this,FoodDetailActivity.class);
					intent.putExtra("comment", comment);
					// The caller receives a comment built locally from the text box and score, not
					// from the server reply.
					setResult(RESULT_OK, intent);
					finish();
				}else{
					CustomToast.showShortToast(WriteCommentActivity.this, reObject.getString("message"));
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON, or lacks status, is only logged; no message is
				// shown to the user.
				e.printStackTrace();
			}
			break;
		}
	}
}
