/*
 * Shows the list footer's loading state. A null item means no more data, hiding the progress bar
 * and showing 已经到底; any non-null item shows the progress bar and 正在加载.
 */
package cn.com.renrovan.activity.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.base.IVH;
import cn.com.renrovan.base.util.ViewUtil;

import org.json.JSONObject;

public class FooterViewHolder extends RecyclerView.ViewHolder implements IVH {
    /**
     * LAYOUT_TYPE holds the same layout id that getType returns, reachable without an instance.
     */
    public final static int LAYOUT_TYPE = R.layout.list_footer_view;
    public  ProgressBar progressbar;
    public  TextView     tv_state;

    public FooterViewHolder(View view) {
        super(view);
        ViewUtil.autoFind(this, view);
    }

    @Override
    public int getType() {
        return R.layout.list_footer_view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder , JSONObject jsonObject) {
        boolean hasMore = jsonObject != null;
        // The cast requires the holder passed in to be a FooterViewHolder.
        FooterViewHolder mholder = (FooterViewHolder) holder;
        mholder.progressbar.setVisibility(hasMore ?View.VISIBLE:View.GONE);
        mholder.tv_state.setText(hasMore ?"正在加载":"已经到底");
    }
}
