/*
 * Binds one activity entry from a JSON object into a list row: a cover image loaded through
 * Universal Image Loader with the application's shared display options, then the title, the
 * description and a relative publish time. Tapping the row opens WebViewActivity. It passes the
 * title, description and image as share extras and the item's link_url under the "type" key.
 */
package cn.com.renrovan.activity.adapter.viewholder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renrovan.DTApplication;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.base.IVH;
import cn.com.renrovan.base.util.ViewUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class ActivitysViewHolder extends RecyclerView.ViewHolder implements IVH{
    public ImageView      im;
    public TextView       tv_title, tv_des, tv_time;

    public ActivitysViewHolder(View v) {
        super(v);
        ViewUtil.autoFind(this, v);
    }

    @Override
    public int getType() {
        return R.layout.list_activity_item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder , final JSONObject item) {
        ImageLoader.getInstance().displayImage(item.optString("litpic"), im,DTApplication.options);
        tv_title.setText(item.optString("title"));
        tv_des.setText(item.optString("description"));
        // publish_time holds seconds, and appending "000" as text turns it into milliseconds. So
        // "1700000000" parses to 1700000000000 before DateUtils renders it as a relative phrase
        // such as "3 days ago".
        tv_time.setText( DateUtils.getRelativeTimeSpanString(Long.parseLong(item.optString("publish_time")+"000")));


        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                view.getContext().startActivity(new Intent(view.getContext(), WebViewActivity.class)
                        .putExtra("shareTitle",item.optString("title"))
                        .putExtra("shareDes", item.optString("description"))
                        .putExtra("shareImg", item.optString("litpic"))
                        .putExtra("title", item.optString("title"))
                        .putExtra("type", item.optString("link_url")));
            }
        });
    }
}
