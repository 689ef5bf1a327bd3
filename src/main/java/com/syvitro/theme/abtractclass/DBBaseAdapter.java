package com.syvitro.theme.abtractclass;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter over mListObjects; subclasses build each row in getNormalView.
 */
public abstract class DBBaseAdapter extends BaseAdapter {

    protected Context mContext;
    protected ArrayList<? extends Object> mListObjects;

    public DBBaseAdapter(Activity context, ArrayList<? extends Object> listObjects) {
        mContext = context;
        // The list is kept by reference, not copied; changes to it show once notifyDataSetChanged
        // is called.
        mListObjects = listObjects;
    }

    /**
     * The row view of the item at position.
     */
    public abstract View getNormalView(int position, View convertView, ViewGroup parent);

    /**
     * A row view with an animation. getView does not use it: rows are always normal views.
     */
    public abstract View getAnimatedView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can exist before its data does.
        return mListObjects == null ? 0 : mListObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mListObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getNormalView(position, convertView, parent);
    }
}
