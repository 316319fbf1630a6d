/*
 * Shows one page of a category grid: the constructor copies at most eight items of the full list,
 * starting at the given page, into mList, and getCount, getItem and getView read only that slice.
 * Each cell shows the item's name and uses its id as an image resource. Tapping a cell matches its
 * name against string resources and starts FoodActivity with category extras, or TravelLineOneStep
 * or CultureActivity. setPageData runs only from the constructor, so setList and setmList swap
 * lists without recomputing the slice or notifying the grid.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.activity.CultureActivity;
import com.mirilia.activity.FoodActivity;
import com.mirilia.activity.TravelLineOneStep;
import com.mirilia.pojo.TestPojo;

import java.util.ArrayList;
import java.util.List;

public class SelectClassGridAdapter extends BaseAdapter {
    private Context context;
    public int index = 0;
    private List<TestPojo> list;

    /**
     * Number of cells per page; page n covers full-list indices n*8 up to n*8+7.
     */
    public static final int APP_PAGE_SIZE = 8;
    /**
     * Zero-based page number, fixed at construction and used once by setPageData.
     */
    public int page = 0;
    /**
     * The slice this adapter actually displays; the full list stays in list.
     */
    private List<TestPojo> mList;

    public SelectClassGridAdapter(Context context, List<TestPojo> list,int page) {
        this.context = context;
        // A new list is made so that slicing never changes the caller's full list.
        mList = new ArrayList<TestPojo>();
        this.list = list;
        this.page = page;
        setPageData();
    }

    // Copies the items belonging to the current page into mList.
    private void setPageData() {
        // Example: page 2 gives i = 16 and end = 24; with 20 items the loop copies indices 16 to
        // 19, so the last page holds 4 cells, and a page past the end leaves mList empty with
        // getCount 0.
        int i = page * APP_PAGE_SIZE;
        int end = i + APP_PAGE_SIZE;
        // Both bounds are needed: end caps the page at eight items, and list.size() stops a short
        // final page.
        for (; i < list.size() && i < end; i++) {
            mList.add(list.get(i));
        }
    }

    public List<TestPojo> getmList() {
        return mList;
    }

    /**
     * Replaces the displayed items directly with no notifyDataSetChanged, so the caller must
     * refresh the grid itself.
     */
    public void setmList(List<TestPojo> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position within this page, not within the full list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing parent with false lets the parent's layout params apply without attaching
            // the view twice.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_home_class_item, parent, false);

            holder.title1 = (TextView) convertView.findViewById(R.id.title1);

            holder.img1 = (ImageView) convertView.findViewById(R.id.img1);

            holder.class_item = (LinearLayout) convertView.findViewById(R.id.class_item);
            // The holder rides in the view's tag so recycled cells skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TestPojo pojo = mList.get(position);

        holder.title1.setText(pojo.getName());
        // The item's id must be a drawable resource id, because it is passed straight to
        // setImageResource.
        holder.img1.setImageResource(pojo.getId());
        holder.img1.setTag(pojo.getName());
        // The click listener reads this tag, so routing depends on the displayed name and not on
        // the position, which keeps it correct across pages.
        holder.class_item.setTag(pojo.getName());
        holder.class_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name that matches none of the branches below does nothing on tap.
                String name = (String) v.getTag();
                // Names are compared with the current string resources at click time, so the
                // stored names must come from the same resources.
                if (name.equals(context.getString(R.string.food_scenery))) {
                    Intent in = new Intent(context, FoodActivity.class);
                    in.putExtra("title", context.getString(R.string.food_scenery));
                    // FoodActivity tells categories apart by the title, item and mark extras; each
                    // branch sets its own pair of codes.
                    in.putExtra("item", "YOU");
                    in.putExtra("mark", "youlist");
                    context.startActivity(in);
                } else if (name.equals(context.getString(R.string.food_delicious))) {
                    Intent in = new Intent(context, FoodActivity.class);
                    in.putExtra("title", context.getString(R.string.food_delicious));
                    in.putExtra("item", "CHI");
                    in.putExtra("mark", "chilist");
                    context.startActivity(in);
                } else if (name.equals(context.getString(R.string.food_hotel))) {
                    Intent in = new Intent(context, FoodActivity.class);
                    in.putExtra("title", context.getString(R.string.food_hotel));
                    in.putExtra("mark", "zhulist");
                    in.putExtra("item", "ZHU");
                    context.startActivity(in);
                } else if (name.equals(context.getString(R.string.road_line))) {
                    // The route and culture entries open their own screens with no extras.
                    Intent in = new Intent(context, TravelLineOneStep.class);
                    context.startActivity(in);
                } else if (name.equals(context.getString(R.string.cultrue))) {
                    Intent in = new Intent(context, CultureActivity.class);
                    context.startActivity(in);
                } else if (name.equals(context.getString(R.string.food_shopping))) {
                    Intent in = new Intent(context, FoodActivity.class);
                    // Shopping, travel and fun also send a type extra that the other food
                    // categories leave out.
                    in.putExtra("type", "shop");
                    in.putExtra("item", "GOU");
                    in.putExtra("mark", "goulist");
                    in.putExtra("title", context.getString(R.string.food_shopping));
                    context.startActivity(in);
                } else if (name.equals(context.getString(R.string.food_travel))) {
                    Intent in = new Intent(context, FoodActivity.class);
                    in.putExtra("title", context.getString(R.string.food_travel));
                    in.putExtra("type", "travel");
                    in.putExtra("item", "XING");
                    in.putExtra("mark", "xinglist");
                    context.startActivity(in);
                } else if (name.equals(context.getString(R.string.food_fun))) {
                    Intent in = new Intent(context, FoodActivity.class);
                    in.putExtra("title", context.getString(R.string.food_fun));
                    in.putExtra("type", "fun");
                    in.putExtra("item", "YU");
                    in.putExtra("mark", "yulist");
                    context.startActivity(in);
                }

            }
        });
        return convertView;
    }


    /**
     * Caches the cell's three views between binds.
     */
    private class ViewHolder {
        private TextView title1;
        private ImageView img1;
        private LinearLayout class_item;
    }


    /**
     * Returns the full unpaged list, not the shown slice.
     */
    public List<TestPojo> getList() {
        return list;
    }

    /**
     * Only swaps the full list; mList keeps the slice taken at construction.
     */
    public void setList(List<TestPojo> list) {
        this.list = list;
    }
}
