/*
 * A footer row of the rent list that only navigates. Tapping it opens RentListActivity, and the
 * bound JSON is not read.
 */
package cn.com.renrovan.activity.adapter.viewholder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.activity.trade.RentListActivity;
import cn.com.renrovan.base.IVH;
import cn.com.renrovan.base.util.ViewUtil;

import org.json.JSONObject;

public class RentFooterViewHolder extends RecyclerView.ViewHolder implements IVH {

    /**
     * Holds the same value getType returns, available without an instance.
     */
    public static final int LAYOUT_TYPE=R.layout.list_rent_footer_view;
    public TextView tv_state;

    public RentFooterViewHolder(View view) {
        super(view);
        ViewUtil.autoFind(this,view);

    }

    @Override
    public int getType() {
        return R.layout.list_rent_footer_view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder ,final JSONObject jsonObject) {
        // The cast expects the holder passed in to be this same type; any other holder throws
        // ClassCastException.
        final RentFooterViewHolder mholder=(RentFooterViewHolder)holder;
        mholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mholder.itemView.getContext().startActivity(new Intent(mholder.itemView.getContext(), RentListActivity.class));
            }
        });
    }
}
