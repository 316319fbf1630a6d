/*
 * Fills each row with the activity_travel_note_item layout as it is inflated; no field of the
 * TestPojo items is bound, so every row looks the same, and the row count comes from
 * BaseAppAdapter.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mirilia.R;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.TestPojo;

import java.util.ArrayList;

public class TravelNoteDetailAdapter extends BaseAppAdapter<TestPojo> {

    public TravelNoteDetailAdapter(Context context, ArrayList<TestPojo> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold = null;
        if (convertView == null) {
            hold = new ViewHold();
            convertView = layoutInflater.inflate(R.layout.activity_travel_note_item, null);

            // The empty holder is still tagged, so recycled rows follow the same path as rows with
            // views.
            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }


        return convertView;
    }


    private class ViewHold {

    }
}
