/*
 * Base ListView adapter that shows a JSONArray, one element per row. getView first obtains a
 * ViewCommonHolder for the row. It then fills that holder through the AdapterInterface given to
 * the constructor or, if there is none, through the subclass's abstract convert. A
 * ConvertViewInterface, if supplied, only changes how the holder is obtained. Each constructor
 * sets at most one of the two callbacks.
 */
package com.quadevio.aijiaxiaomei.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadevio.aijiaxiaomei.util.L;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CommonAdapter<T> extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes the caller makes to the same array show up in
     * getCount and getItem; it must not be null, since getCount calls length on it.
     */
    protected JSONArray mDatas;
    protected Context mContext;
    protected final int mItemLayoutId;
    protected LayoutInflater mInflater;
    private AdapterInterface adapterInterface = null;
    private ConvertViewInterface convertViewInterface = null;

    public CommonAdapter(Context context, JSONArray mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    public CommonAdapter(Context context, JSONArray mDatas, int itemLayoutId, AdapterInterface adapterInterface) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
        this.adapterInterface = adapterInterface;
    }

    public CommonAdapter(Context context, JSONArray mDatas, int itemLayoutId, ConvertViewInterface convertViewInterface) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
        this.convertViewInterface = convertViewInterface;
    }

    @Override
    public int getCount() {
        return mDatas.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            // JSONArray.get throws for an index outside the array; that exception is logged here
            // and null is returned.
            return mDatas.get(position);
        } catch (Exception e) {
            L.e("error", e.toString());
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not stay with an element when the array changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewCommonHolder viewHolder = getViewHolder(position, convertView,
                parent);
        // An injected AdapterInterface takes precedence over convert, and every element must be a
        // JSONObject for these casts.
        if (adapterInterface != null) {
            adapterInterface.convert(viewHolder, (JSONObject) getItem(position), position);
        } else {
            convert(viewHolder, (JSONObject) getItem(position));
        }
        return viewHolder.getConvertView();
    }

    private ViewCommonHolder getViewHolder(int position, View convertView,
                                           ViewGroup parent) {
        if (convertViewInterface != null) {
            return ViewCommonHolder.get(mContext, convertView, parent,
                    mItemLayoutId, position, convertViewInterface);
        } else {
            return ViewCommonHolder.get(mContext, convertView, parent,
                    mItemLayoutId, position);
        }

    }

    public abstract void convert(ViewCommonHolder helper, JSONObject item);

}
