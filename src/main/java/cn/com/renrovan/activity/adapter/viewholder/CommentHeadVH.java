/*
 * Fills the header above a list of ratings: the average score as text and on a RatingBar, the
 * total count, and good, middle and bad counts from the scoreLevel object. Its comment button
 * sends a logged-out user to the login prompt. Otherwise it opens CommentUserActivity, forwarding
 * the hosting activity's intent extras along with the score and count.
 */
package cn.com.renrovan.activity.adapter.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.activity.CommentUserActivity;
import cn.com.renrovan.base.IVH;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;

import org.json.JSONObject;

public class CommentHeadVH extends RecyclerView.ViewHolder implements IVH {
    TextView tv_scroe, tv_count1, tv_count2, tv_count3, tv_count4, tv_comment;
    RatingBar rb;

    public CommentHeadVH(View v) {
        super(v);
        ViewUtil.autoFind(this, v);
    }

    @Override
    public int getType() {
        return R.layout.list_commenthead_item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final JSONObject info) {
        // A null info leaves the header and its button untouched.
        if (info != null) {
            final JSONObject item = info.optJSONObject("scoreLevel");
            final String score = info.optString("averScore");
            tv_scroe.setText(score);
            // The bar runs 0 to 100 and averScore is on a 0 to 5 scale, so 4.2 becomes progress
            // 84. A non-numeric score leaves the progress unchanged.
            rb.setMax(100);
            if (CommUtil.isDouble(score))
                rb.setProgress((int) (Double.parseDouble(score) * 100.0 / 5));

            final String count=info.optString("count");
            tv_count1.setText("全部评价\n" + count);
            // Without scoreLevel the three breakdown labels keep their earlier text; missing keys
            // inside it show "0".
            if (item != null) {
                tv_count2.setText("好评\n" + item.optString("best", "0"));
                tv_count3.setText("中评\n" + item.optString("mid", "0"));
                tv_count4.setText("差评\n" + item.optString("bad", "0"));
            }
            tv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty stored memberid means nobody is logged in.
                    if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
                        CommUtil.askToLogin(v.getContext());
                        return;
                    } else {
                        // The casts require the context to be an Activity; t_type, memberid,
                        // image_url and name are copied from the intent that opened it.
                        Intent it = new Intent(v.getContext(), CommentUserActivity.class)
                                .putExtra("t_type", ((Activity) v.getContext()).getIntent().getStringExtra("t_type"))
                                .putExtra("averScore", score)
                                .putExtra("count", count)
                                .putExtra("memberid", ((Activity) v.getContext()).getIntent().getStringExtra("memberid"))
                                .putExtra("image_url", ((Activity) v.getContext()).getIntent().getStringExtra("image_url"))
                                .putExtra("name", ((Activity) v.getContext()).getIntent().getStringExtra("name"));
                        v.getContext().startActivity(it);
                    }
                }
            });
        }
    }
}
