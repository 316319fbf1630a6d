/*
 * Binds NewsPojo items from BaseAppAdapter's data to rows showing a title, the content text and a
 * picture loaded by HttpUtils.MyLoadImage from npic. Tapping a row starts
 * TravelNewsDetailsActivity with the item's id in the "code" extra.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.activity.TravelNewsDetailsActivity;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.NewsPojo;
import com.mirilia.utils.HttpUtils;

import java.util.ArrayList;

public class TravelNewsAdapter extends BaseAppAdapter<NewsPojo> {

    public TravelNewsAdapter(Context context, ArrayList<NewsPojo> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold = null;
        if (convertView == null) {
            hold = new ViewHold();
            // Rows are inflated once and then recycled through the holder stored in the tag.
            convertView = layoutInflater.inflate(R.layout.travel_news_item, null);
            hold.travel_news_img = (ImageView) convertView.findViewById(R.id.travel_news_img);
            hold.food_title_txt = (TextView) convertView.findViewById(R.id.food_title_txt);
            hold.food_desc_txt = (TextView) convertView.findViewById(R.id.food_desc_txt);

            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }
        // Declared final so the click listener below captures this bind's item.
        final NewsPojo pojo = data.get(position);
        hold.food_title_txt.setText(pojo.getTitle());
        hold.food_desc_txt.setText(pojo.getContent());
        // The image loading is left to HttpUtils, which gets the npic value as it is.
        HttpUtils.MyLoadImage(pojo.getNpic(), hold.travel_news_img);

        // The listener is replaced on every bind, so a recycled row opens the news item it shows
        // now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TravelNewsDetailsActivity.class);
                // The detail screen receives the news id under the key code.
                intent.putExtra("code", pojo.getId());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's image and two text views.
     */
    private class ViewHold {
        private ImageView travel_news_img;
        private TextView food_title_txt, food_desc_txt;
    }
}
