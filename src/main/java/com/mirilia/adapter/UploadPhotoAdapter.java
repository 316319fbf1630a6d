package com.mirilia.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.R;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.pojo.TestPojo;
import com.mirilia.view.MyImageView;

import java.util.ArrayList;

public class UploadPhotoAdapter extends BaseAppAdapter<TestPojo> {
    /**
     * Shared by every cell, so it holds the size reported by the most recent measure.
     */
    private Point mPoint = new Point(0, 0);//用来封装ImageView的宽和高的对象


    public UploadPhotoAdapter(Context context, ArrayList<TestPojo> data) {
        super(context, data);
    }


    @Override
    public int getCount() {
        // Example: 3 photos give 4 cells, with positions 0 to 2 showing photos and position 3 the
        // add cell; null data still gives the single add cell.
        return data == null ? 1 : data.size() + 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHold hold = null;
        if (convertView == null) {
            hold = new ViewHold();
            convertView = layoutInflater.inflate(R.layout.fragent_upload_photo_item, null);
            // The measure listener is set only when a cell is first created, and recycled cells
            // keep it.
            hold.image = (MyImageView) convertView.findViewById(R.id.imageup);
            hold.pro = (ProgressBar) convertView.findViewById(R.id.refresh_list_footer_progressbar);
            ((MyImageView) hold.image).setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    // Each cell writes to the same point, replacing the previous values.
                    mPoint.set(width, height);
                }
            });

            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();

        }

        // The extra last cell is the "add photo" button.
        if(data != null && position < data.size()) {
            String path = data.get(position).getPath();
            // Only the exact string "1" keeps the progress bar visible, and a null path hides it.
            if(!"1".equals(path)){
                hold.pro.setVisibility(View.GONE);
            }else{
                hold.pro.setVisibility(View.VISIBLE);
            }

            // Tagging with the path ties the view to the item it shows.
            hold.image.setTag(path);

            // A null path gets the placeholder; any other path its own picture, loaded from the file.
            if(path == null){
                hold.image.setImageResource(R.drawable.loading7);
            }else{
                ImageLoader.getInstance().displayImage("file://" + path, hold.image);
            }
        } else {
            // The add cell hides the progress bar because a recycled view may still show it from
            // an earlier photo cell.
            hold.image.setImageResource(R.drawable.add);
            hold.pro.setVisibility(View.GONE);
        }


        return convertView;
    }


    private class ViewHold {

        ImageView image;
        ProgressBar pro;
    }
}
