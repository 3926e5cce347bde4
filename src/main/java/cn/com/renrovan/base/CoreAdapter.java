/*
 * RecyclerView adapter that shows a JSONArray of rows, with an optional header at position 0 and a
 * footer in the last position. View type ids are layout resource ids. onCreateViewHolder inflates
 * the layout for a type and builds that type's holder class by reflection through a constructor
 * taking a View. onBindViewHolder hands each holder, which must implement IVH, its JSON. setBeans
 * loads page 1 or appends later pages and decides from the page size whether more data remains,
 * which the footer learns from the object it is bound with.
 */
package cn.com.renrovan.base;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.viewholder.FooterViewHolder;
import cn.com.renrovan.base.util.CommUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public JSONArray beans = new JSONArray();
    public JSONObject mHeadData;
    public int viewtype;
    public Class<?> mHeadViewClass;
    public Class<?> mFooterViewClass;
    public Class<?> mItemViewClass;
    public boolean isHasMore = true;
    /**
     * Each flag is 1 or 0 and is counted into getItemCount. Example: 3 beans, a header and the
     * footer give 5 positions: header at 0, beans 0 to 2 at 1 to 3, footer at 4.
     */
    public int isHasFooter = 1;
    public int isHasHader = 0;
    public int mHeadViewType = 1;
    public int mFooterViewType = R.layout.list_footer_view;

    public CoreAdapter() {
        mFooterViewClass = FooterViewHolder.class;
    }

    //添头部数据
    public void setHeadViewType(int headViewType, Class<?> headViewClass, JSONObject data) {
        if (headViewClass == null) {
            // Turning the header off does not notify; the list redraws on the next notify call.
            isHasHader = 0;
        } else {
            isHasHader = 1;
            mHeadViewType = headViewType;
            mHeadViewClass = headViewClass;
            mHeadData = data;
        }
    }

    //添头部数据
    public void setHeadViewData(JSONObject data) {
        mHeadData = data;
        notifyDataSetChanged();
    }

    //清空数据
    public void setViewType(int viewType, Class<?> itemViewClass) {
        isHasMore = true;
        viewtype = viewType;
        beans = new JSONArray();
        mItemViewClass = itemViewClass;
        notifyDataSetChanged();
    }

    //清空数据
    public void setFooterViewType(int footerViewType, Class<?> footerViewClass) {
        // Unlike setViewType, this leaves isHasMore as it was.
        mFooterViewType = footerViewType;
        mFooterViewClass = footerViewClass;
        beans = new JSONArray();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHasHader == 1) {
            // With a header: position 0 gets the header type, the last position the footer type,
            // and the rest viewtype.
            return (position == 0) ? mHeadViewType : (position + 1 == getItemCount()) ? mFooterViewType : viewtype;
        } else {
            return (position + 1 == getItemCount()) ? mFooterViewType : viewtype;
        }
    }

    @Override
    public int getItemCount() {
        return beans.length() + isHasFooter + isHasHader;
    }


    public void setBeans(String bean, int page) {
        JSONArray datas = null;
        try {
            datas = new JSONArray(bean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A page with fewer than 10 rows, or text that is not a JSON array, means no more pages.
        isHasMore = datas != null && datas.length() >= 10;
        if (datas == null) datas = new JSONArray();
        if (page > 1) {
            for (int i = 0; i < datas.length(); i++) {
                // Duplicates are found by text: a row is skipped if its JSON string occurs
                // anywhere in the current array's JSON string. Example: page 2 with 10 rows, 2 of
                // them already shown, appends 8 and keeps isHasMore true.
                if (!beans.toString().contains(datas.optJSONObject(i).toString()))
                    beans.put(datas.optJSONObject(i));
            }
        } else {
            // Page 1 or lower replaces the list outright.
            beans = datas;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            boolean isFoot = (viewType == mFooterViewType);
            // The header type is checked before the footer type, so mHeadViewType must differ from
            // both mFooterViewType and viewtype for each kind of holder to be built.
            return (viewType == mHeadViewType) ? (RecyclerView.ViewHolder) mHeadViewClass.getConstructor(View.class).newInstance(LayoutInflater.from(parent.getContext()).inflate(mHeadViewType, parent, false)) :(RecyclerView.ViewHolder)(isFoot ? mFooterViewClass : mItemViewClass).getConstructor(View.class).newInstance(LayoutInflater.from(parent.getContext()).inflate(isFoot ? mFooterViewType : viewtype, parent, false));
        } catch (Exception e) {
            Log.e("onCreateViewHolderException","onCreateViewHolder"+viewType);
            e.printStackTrace();
        }
        // Reached only when reflection or inflation failed; the failure is logged with the view
        // type.
        return null;
    }

    /**
     * The footer gets an empty JSONObject while more pages may follow and null once they end. The
     * header gets mHeadData, and a row gets beans at its position minus the header offset.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((IVH) holder).onBindViewHolder(holder, (position + 1 == getItemCount()) ? (isHasMore) ? new JSONObject() : null : (isHasHader == 1 && position == 0)? mHeadData:beans.optJSONObject(position - isHasHader));
    }

    public void removeItem(int position) {
        // Adapter positions include the header, so the bean index is one less when a header is
        // shown.
        beans = CommUtil.remove(beans, position - isHasHader);
        notifyItemRemoved(position);
    }

    public void upDateItem(int position, JSONObject item) {
        beans = CommUtil.update(beans, position - isHasHader, item);
        notifyItemChanged(position);
    }
}
