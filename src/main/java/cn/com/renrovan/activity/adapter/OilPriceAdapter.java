/*
 * Feeds a list view a fixed count of rows, each inflated from the oil price item layout. A
 * recycled row reuses the holder stored in its tag. setBeans and addBeans keep a JSON array that
 * getItem reads by position, and each refreshes the list after the change.
 */
package cn.com.renrovan.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.renrovan.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class OilPriceAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray beans = new JSONArray();

    public OilPriceAdapter(Context pContext) {
        this.mContext = pContext;
    }

    /**
     * 获得数据条数
     */
    public int getCount() {
        // The count is the constant 10 and does not follow the size of beans.
        return 10;
    }

    /**
     * 获得某一位置的数据
     */

    public JSONObject getItem(int position) {
        // Returns null for positions past the end of beans.
        return beans.optJSONObject(position);
    }

    /**
     * 获得唯一标识
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获得View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder mHolder;
        if (convertView != null) {
            view = convertView;
            mHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_oilprice_item, null);
            mHolder = new ViewHolder();
            view.setTag(mHolder);
        }
        return view;
    }

    public class ViewHolder {
        TextView tv_info;
        TextView tv_integral;
        TextView tv_time;

    }

    /**
     * A null array becomes an empty one, so getItem always has an array to read.
     */
    public void setBeans(JSONArray beans) {
        this.beans = beans == null ? new JSONArray() : beans;
        notifyDataSetChanged();
    }

    /**
     * Copies each entry onto the current array and leaves the caller's array untouched. Null adds
     * nothing but still notifies.
     */
    public void addBeans(JSONArray beans) {
        beans = beans == null ? new JSONArray() : beans;
        for (int i = 0; i < beans.length(); i++) {
            this.beans.put(beans.optJSONObject(i));
        }
        notifyDataSetChanged();
    }
}
