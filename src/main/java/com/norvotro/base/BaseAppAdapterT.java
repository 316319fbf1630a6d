/*
 * Generic list adapter base: T is the item type, A is the Application type taken from the
 * activity, and C is the context. The constructor casts C to both Activity and Context, so it must
 * be an Activity. Subclasses supply getView, while counts and items are read directly from the
 * data list.
 */
package com.norvotro.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseAppAdapterT<T, A, C> extends BaseAdapter {

    protected A app;
    protected C context;
    protected LayoutInflater layoutInflater;
    protected ArrayList<T> data;

    public BaseAppAdapterT(C context, ArrayList<T> data) {
        this.context = context;
        // Unchecked cast; a wrong A shows up as a ClassCastException where app is used, not here.
        this.app = (A) ((Activity) context).getApplication();
        this.layoutInflater = LayoutInflater.from((Context) context);
        this.data = data;
    }

    public ArrayList<T> getData() {
        return data;
    }

    /**
     * Only the list reference is swapped; notifyDataSetChanged is still needed for the view to
     * refresh.
     */
    public void setData(ArrayList<T> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        T t = null;
        // A position outside the list returns null instead of throwing.
        if (position >= 0 && position < data.size()) {
            t = data.get(position);
        }
        return t;
    }

    @Override
    public long getItemId(int position) {
        return data.size();
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

}
