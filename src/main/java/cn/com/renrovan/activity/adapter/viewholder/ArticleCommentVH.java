/*
 * Binds one comment or reply of a post: the author through Actions.setDbUserInfo, a relative
 * creation time, the text and the praise count. A non-empty comment_id marks the item as a reply,
 * which is indented, drawn on another background and has no reply-count button. The praise button
 * toggles a like on the server and keeps the liked state in tv_up's tag. The itemView tag records
 * which item the holder last showed.
 */
package cn.com.renrovan.activity.adapter.viewholder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.activity.CommentInfoActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.IVH;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.rxandroid.RxBus;
import cn.com.renrovan.base.service.Actions;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.DpUtils;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.view.RoundImageView;

import org.json.JSONObject;

import rx.functions.Action1;

public class ArticleCommentVH extends RecyclerView.ViewHolder implements IVH {
    TextView tv_name, tv_info, tv_content, tv_up, tv_comment;
    RoundImageView iv_photo;
    LinearLayout ll_main;

    public ArticleCommentVH(View v) {
        super(v);
        ViewUtil.autoFind(this, v);
    }

    @Override
    public int getType() {
        return R.layout.list_criclecomment_item;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final JSONObject item) {
        Actions.getAction().setDbUserInfo(item.optString("role"), item.optString("memberid"), item.optString("user_info"), iv_photo, tv_name);
        // create_time is in seconds; the appended "000" converts it to the milliseconds DateUtils
        // expects.
        tv_info.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(item.optString("create_time") + "000")));
        tv_content.setText(item.optString("content"));
        tv_up.setText((item.optString("praise")));
        // The praised mark belongs to the comment or reply it was set on; a holder bound to
        // another one starts unpraised.
        if (!(item.optString("comment_id") + "#" + item.optString("id")).equals(itemView.getTag()))
            tv_up.setTag("");
        itemView.setTag(item.optString("comment_id") + "#" + item.optString("id"));
        final boolean reply = !CommUtil.isEmpty(item.optString("comment_id"));
        ll_main.setBackgroundResource(reply ? R.drawable.list_item_on : R.drawable.list_item_off);
        ll_main.setPadding(reply ? DpUtils.dipToPx(20) : 0, 0, 0, 0);
        tv_comment.setVisibility(reply ? View.GONE : View.VISIBLE);
        tv_comment.setText(item.optString("reply_count"));

        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row at adapter position 0 posts "onReply" on RxBus instead of opening a
                // screen. Other rows open CommentInfoActivity only for top-level comments, passing
                // the comment id and the whole item as JSON text.
                if (holder.getPosition() == 0) {
                    RxBus.$().post("onReply", "true");
                } else {
                    if (!reply)
                        holder.itemView.getContext().startActivity(
                                new Intent(holder.itemView.getContext(), CommentInfoActivity.class)
                                        .putExtra("comment_id", item.optString("id"))
                                        .putExtra("data", item.toString()));
                }
            }
        });

        tv_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button until the request ends keeps a second tap from sending
                // another toggle while the first is in flight; both callbacks re-enable it.
                tv_up.setClickable(false);
                Api.fetch(reply ? "praiseFxJiyouquanReply" : "praiseFxJiyouquanComment", new ParamBuild()
                        .add("id", item.optString("id"))
                        .add("type", CommUtil.isEmpty((String) tv_up.getTag()) ? "1" : "-1").build())
                        .subscribe(new Action1<JSONObject>() {
                            @Override
                            public void call(JSONObject obj) {
                                ToastUtils.show("操作成功!");
                                // The count comes from the praise value the item was bound with
                                // and is computed before the tag flips. With praise "5", a first
                                // tap shows " 6" and sets "prised"; a second tap sends -1 and
                                // shows " 5" again.
                                tv_up.setText(" " + (Integer.parseInt(item.optString("praise")) + (CommUtil.isEmpty((String) tv_up.getTag()) ? 1 : 0)));
                                tv_up.setTag(CommUtil.isEmpty((String) tv_up.getTag()) ? "prised" : "");
                                tv_up.setClickable(true);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                e.printStackTrace();
                                tv_up.setClickable(true);
                            }
                        });
            }
        });
    }
}
