/*
 * Lists the user's travel notes and lets each one be deleted. getView sizes the cover image to the
 * screen width at a 310:710 ratio, loads the cover and avatar, and shows the title, read count and
 * time; tapping the row opens TravelNoteDetailActivity. Tapping delete shows a progress dialog and
 * posts the note id with the saved userid through HttpHelper. A response that parses as JSON is
 * sent to handler, which shows a toast, sends a refresh event on success and dismisses the dialog;
 * every other response is handled in the callback. The dialog field links the click to whichever
 * path ends it.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotro.util.AppSettings;
import com.norvotro.util.ScreenUtils;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.activity.TravelNoteDetailActivity;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.base.MyApplication;
import com.mirilia.config.Config;
import com.mirilia.pojo.TravelNotePojo;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelsNoteAdapter extends BaseAppAdapter<TravelNotePojo> {

    /**
     * Only the dialog from the latest delete tap is kept; each tap replaces it.
     */
    private MyProgressDialog dialog;
    private MyApplication app;

    public TravelsNoteAdapter(Context context, ArrayList<TravelNotePojo> data) {
        super(context, data);
        // The application object gives access to the shared events used to announce a deletion.
        app = (MyApplication) context.getApplicationContext();
    }


    /**
     * A Handler built with no arguments is bound to the looper of the thread that constructs the
     * adapter, so handleMessage runs there.
     */
    private Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            // obj is always the response string set by deleteData.
            String result = msg.obj.toString();
            switch (msg.what) {
                // This is the only what value sent, and deleteData sends it for every delete
                // response.
                case Config.DELATENOTE_CODE:
                    try {
                        JSONObject reObject = new JSONObject(result);
                        // A response with no status key throws JSONException, which is caught, and
                        // the dialog is still dismissed after the switch.
                        if (reObject.getString("status").equals("success")) {
                            CustomToast.showShortToast(context, context.getString(R.string.delete_succuss));
                            // The adapter's own data is left alone here; the EVENT_DELETE_REFRESH
                            // event lets listeners reload the list.
                            app.events.notifyMessage(true, "EVENT_DELETE_REFRESH", "");
                        } else {
                            // Any status other than success shows the server's message field.
                            CustomToast.showShortToast(context, reObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
            // An empty or non-JSON response sends no message; deleteData dismisses the dialog for it.
            dialog.dismiss();
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold = null;
        if (convertView == null) {
            hold = new ViewHold();
            convertView = layoutInflater.inflate(R.layout.my_travels_item, null);
            hold.travel_note_img = (ImageView) convertView.findViewById(R.id.travel_note_img);
            hold.travel_note_title = (TextView) convertView.findViewById(R.id.travel_note_title);
            hold.travel_note_read_num = (TextView) convertView.findViewById(R.id.travel_note_read_num);
            hold.travel_note_read_time = (TextView) convertView.findViewById(R.id.travel_note_read_time);
            hold.travel_head_img = (ImageView) convertView.findViewById(R.id.travel_head_img);
            hold.delete = (TextView) convertView.findViewById(R.id.delete);

            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }


        // Final so both click listeners capture this row's note.
        final TravelNotePojo pojo = data.get(position);

        // The existing layout params are changed in place and then set again, so the view lays
        // itself out anew.
        ViewGroup.LayoutParams params = hold.travel_note_img.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(context);
        // Height keeps a 310:710 aspect with integer division; a 1080-pixel-wide screen gives
        // 1080*310/710 = 471.
        params.height = ScreenUtils.getScreenWidth(context) * 310 / 710;

        hold.travel_note_img.setLayoutParams(params);


        HttpUtils.MyLoadImage(pojo.getNpic(), hold.travel_note_img);
        HttpUtils.MyLoadImage(pojo.getUserLogo(), hold.travel_head_img);

        hold.travel_note_title.setText(pojo.getTitle());
        // The read count is followed by a fixed text suffix.
        hold.travel_note_read_num.setText(pojo.getReadnum() + "人看过");
        hold.travel_note_read_time.setText(pojo.getTime());
        // Every row shows its delete button, including rows reused from the recycler.
        hold.delete.setVisibility(View.VISIBLE);

        hold.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is made for each tap, and the delete outcome dismisses whichever
                // one the field holds at that time.
                dialog = new MyProgressDialog(context, "");
                dialog.show();
                // If no user id is saved, an empty string is sent as the key.
                String userKey = AppSettings.getPrefString(context, "userid", "");
                deleteData(pojo.getId(), userKey);

            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TravelNoteDetailActivity.class);
                intent.putExtra("code", pojo.getId());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private void deleteData(String code, String userKey) {
        String url = "http://travel-portal.example/app/information!removeNote";
        // The note id and user key are put into the parameter string exactly as they are.
        String params = "/&code=" + code + "&userKey=" + userKey;

        HttpHelper.doPostAsyn(url, params, new HttpHelper.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                //解析操作
                if (result != null && !result.equals("")) {
                    try {
                        // Parsing here only checks that the response is JSON; the handler parses
                        // the same string again to read its fields.
                        JSONObject reObject = new JSONObject(result);
                        Log.i("wwwwwwwwwwwwww", result);
                        Message message = new Message();
                        message.what = Config.DELATENOTE_CODE;
                        message.obj = result;
                        // The raw string goes to the handler, which shows the outcome.
                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        CustomToast.showShortToast(context, "网络或数据异常");
                    }
                } else {
                    dialog.dismiss();
                    CustomToast.showShortToast(context, "网络或数据异常");
                }

            }

        });
    }

    /**
     * Caches the row's two images and four text views, delete included.
     */
    private class ViewHold {
        private ImageView travel_note_img, travel_head_img;
        private TextView travel_note_title, travel_note_read_num, travel_note_read_time, delete;
    }
}
