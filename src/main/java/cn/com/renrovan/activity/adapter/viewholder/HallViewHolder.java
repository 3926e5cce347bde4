/*
 * Shows one hall entry. The JSON item is mapped to HallInfo, the tag cell gets a colour cycled by
 * list position, and a row tap opens WebViewActivity on the entry's URL with share text built from
 * its fields.
 */
package cn.com.renrovan.activity.adapter.viewholder;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.base.IVH;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.HallInfo;

import org.json.JSONObject;

public class HallViewHolder extends RecyclerView.ViewHolder implements IVH{
    TextView tv_tag;
    TextView tv_title;
    TextView tv_from;
    /**
     * A colour is picked by adapter position modulo 5, so position 7 gets index 2.
     */
    String[] colors={"#22ac38","#f39800","#00a0e9","#ff7200","#996c33"};
    String[] tags={"公园","办公楼","住宅","仓库","展览馆"};
    public HallViewHolder(View v) {
        super(v);
        ViewUtil.autoFind(this,v);
    }

    @Override
    public int getType() {
        return R.layout.list_hall_item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final JSONObject item) {
            final HallInfo mHallInfo= CommUtil.getObjByJson(item.toString(),HallInfo.class);
            tv_tag.setBackgroundColor(Color.parseColor(colors[holder.getPosition()%colors.length]));
            // Appending "" makes setText receive a String, so a numeric type is never read as a
            // resource id.
            tv_tag.setText(mHallInfo.getType()+"");
            tv_title.setText(mHallInfo.getTitle());
            // Joins province, the formatted create date and the source on one line, separated by
            // wide spaces.
            tv_from.setText(mHallInfo.getProvince_name()+"    "+ CommUtil.getMyTime(mHallInfo.getCreate_date()) +"    来源："+mHallInfo.getSource());


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry's URL travels in the "type" extra, and the share image is always the
                // app logo.
                v.getContext().startActivity(new Intent(v.getContext(),WebViewActivity.class)
                        .putExtra("shareTitle",mHallInfo.getTitle())
                        .putExtra("shareDes", mHallInfo.getProvince_name()+" "+ mHallInfo.getSource())
                        .putExtra("shareImg","http://wx.portal.example/Public/Home/images/applogo.png")
                        .putExtra("title","详情")
                        .putExtra("type",mHallInfo.getUrl()));
            }
        });
    }
}
