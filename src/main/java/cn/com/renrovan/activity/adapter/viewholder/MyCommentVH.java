/*
 * Renders one of the user's own comments with its time, tagged article title and text, and wires
 * three actions. Delete asks for confirmation, then calls the delJyqComment API. Tapping the
 * article title opens that article, and tapping elsewhere on the row opens the comment's detail
 * screen. A successful delete posts the row position on RxBus under "delete_item", the same key
 * the post list uses.
 */
package cn.com.renrovan.activity.adapter.viewholder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.activity.ArticleInfoActivity;
import cn.com.renrovan.activity.CommentInfoActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.IVH;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.Task;
import cn.com.renrovan.base.rxandroid.RxBus;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;

import org.json.JSONObject;

import rx.functions.Action1;

public class MyCommentVH extends RecyclerView.ViewHolder implements IVH{
    TextView tv_name;
    TextView tv_info;
    TextView tv_article;
    TextView tv_content;
    TextView tv_del;
    public MyCommentVH(View v) {
        super(v);
        ViewUtil.autoFind(this,v);
    }

    @Override
    public int getType() {
        return R.layout.list_mycomment_item;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final JSONObject item) {

        // create_time is in seconds; appending "000" converts it to milliseconds, and an empty
        // value parses as 0.
        tv_info.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(item.optString("create_time") + "000")));
       String tag= CommUtil.getTagById(item.optString("tag_id"));
        // The article tag is prefixed in orange through an HTML font tag, as in the post list.
        tv_article.setText(Html.fromHtml("<font color='"+"#ff7200"+"'>"+tag+"</font>"+item.optString("title")));
        tv_content.setText(item.optString("content"));
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommUtil.askToDo(v.getContext(),"确认删除？", new Task() {
                    @Override
                    public void onDo() {
                      // Sent only after confirmation. The id here is the comment's own id, paired
                      // with its memberid.
                      Api.fetch("delJyqComment", new ParamBuild().add("memberid",item.optString("memberid"))
                              .add("id",item.optString("id")).build())
                                .subscribe(new Action1<JSONObject>() {
                                    @Override
                                    public void call(JSONObject obj) {
                                        ToastUtils.show("操作成功!");
                                        // The position is taken when the response arrives.
                                        // Failures below are only printed, leaving the row in
                                        // place with no message.
                                        RxBus.$().post("delete_item",holder.getPosition());
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                });
                    }
                });

            }
        });
        tv_article.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent it=new Intent(v.getContext(),ArticleInfoActivity.class);
                // Uses jyq_id, the id of the commented article, not the comment's own id.
                it.putExtra("jyq_id",item.optString("jyq_id"));
                v.getContext().startActivity(it);
            }
        });
        // Taps on tv_del and tv_article are handled by their own listeners, so this one receives
        // taps on the rest of the row. It passes the comment id and the full JSON.
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                holder.itemView.getContext().startActivity(new Intent(holder.itemView.getContext()
                        ,CommentInfoActivity.class)
                        .putExtra("comment_id",item.optString("id"))
                        .putExtra("data",item.toString()));
            }
        });
    }
}
