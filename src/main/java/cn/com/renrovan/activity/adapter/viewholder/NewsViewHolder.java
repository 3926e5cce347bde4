/*
 * Binds one news article. litpic is a JSON array of full image URLs, and its length picks the
 * text-only, single-image or three-image layout. A row tap opens WebViewActivity on the article
 * link, with a share title, description and image.
 */
package cn.com.renrovan.activity.adapter.viewholder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.DTApplication;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.base.IVH;
import cn.com.renrovan.base.util.ViewUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsViewHolder extends RecyclerView.ViewHolder implements IVH{

    TextView tv_title;
    ImageView im_1;
    ImageView im_2;
    ImageView im_3;
    ImageView im_oneimg;
    TextView one_tv_title;
    TextView one_tvdes;
    TextView tv_time;
    TextView tv_see;
    TextView tv_up;
    LinearLayout ll_threeimg;
    LinearLayout ll_imgbox;
    LinearLayout ll_oneimg;
    public NewsViewHolder(View v) {
        super(v);
        ViewUtil.autoFind(this,v);
    }

    @Override
    public int getType() {
        return R.layout.list_news_item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final JSONObject item) {
            // Each array entry is used as a complete URL. When litpic is absent the switch is
            // skipped and no layout visibility is changed.
            final JSONArray imgarr=item.optJSONArray("litpic");
            if(imgarr!=null){
                switch(imgarr.length()){
                    // With zero entries only the text part of the three-image layout shows.
                    case 0:
                        ll_threeimg.setVisibility(View.VISIBLE);
                        ll_imgbox.setVisibility(View.GONE);
                        ll_oneimg.setVisibility(View.GONE);
                        break;
                    // One or two entries use the single-image layout with just the first URL.
                    case 1:
                    case 2:
                        ll_threeimg.setVisibility(View.GONE);
                        ll_oneimg.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(imgarr.optString(0), im_oneimg, DTApplication.options);
                        break;
                    // Three or more entries show the first three URLs, and any further entries are
                    // ignored.
                    default:
                        ll_threeimg.setVisibility(View.VISIBLE);
                        ll_imgbox.setVisibility(View.VISIBLE);
                        ll_oneimg.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(imgarr.optString(0), im_1, DTApplication.options);
                        ImageLoader.getInstance().displayImage(imgarr.optString(1), im_2, DTApplication.options);
                        ImageLoader.getInstance().displayImage(imgarr.optString(2), im_3, DTApplication.options);
                        break;
                }
            }
            // The type name goes in brackets before the title, and it is set on both title views
            // because either layout may show.
            tv_title.setText("["+item.optString("type_name")+"]"+item.optString("title"));
            one_tv_title.setText("["+item.optString("type_name")+"]"+item.optString("title"));
            one_tvdes.setText(item.optString("description"));
            // publish_time is in seconds; the appended "000" turns it into milliseconds for the
            // relative time text.
            tv_time.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(item.optString("publish_time")+"000")));
            tv_up.setText(item.optString("praise"));
            tv_see.setText(item.optString("show_num"));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share image is the first array entry, or the logo when litpic is absent. An
                // empty array gives "" from optString(0). The article link is link_url appended to
                // a fixed news host.
                v.getContext().startActivity(new Intent(v.getContext(),WebViewActivity.class)
                        .putExtra("shareTitle",item.optString("title"))
                        .putExtra("shareDes",item.optString("description"))
                        .putExtra("shareImg",(imgarr!=null)?imgarr.optString(0):"http://wx.portal.example/Public/Home/images/applogo.png")
                        .putExtra("title",item.optString("title"))
                        .putExtra("type","http://ts.news.example"+item.optString("link_url")));
            }
        });
    }
}
