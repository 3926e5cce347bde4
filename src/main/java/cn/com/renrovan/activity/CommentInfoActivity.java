/*
 * Shows one comment and its replies, reusing the article detail layout with sharing hidden, and
 * lets a logged-in user reply. The "comment_id" extra keys both the reply list and the reply
 * request. An "onReply" event opens the keyboard on the input. A successful reply clears the field
 * and refetches the list.
 */
package cn.com.renrovan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.viewholder.ArticleCommentVH;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.view.XRecyclerView;

import java.util.Arrays;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 评论详情
 *
 */
public class CommentInfoActivity extends CoreActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articleinfo);
        ViewUtil.autoFind(this);
        initView();
    }
    TextView tv_back;
    TextView tv_title;
    TextView tv_share;
    XRecyclerView xrecyclerview;
    EditText et_content;
    TextView tv_send;

    private void initView() {
        tv_title.setText("评论详情");
        et_content.setHint("写回复");
        tv_share.setVisibility(View.GONE);
        setClickViews(Arrays.asList(
                tv_back,
                tv_send
        ), this);
        CommUtil.CheckBtnByEditText(et_content, tv_send);
        // ArticleCommentVH renders both the header and every row; the list posts comment_id to
        // getFxJiyouquanReplyList.
        xrecyclerview.setHeadView(ArticleCommentVH.class)
                .setView(ArticleCommentVH.class)
                .send(new ParamBuild().add("comment_id", getIntent().getStringExtra("comment_id")))
                .to("getFxJiyouquanReplyList")
                .fetch();

        // The handler ignores its argument and only brings up the keyboard on et_content.
        on("onReply", new Action1<Object>() {
            @Override
            public void call(Object arg0) {
                CommUtil.showKeyboard(et_content);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_send:
                // Replying needs a stored memberid; without one the user gets the login prompt and
                // nothing is posted.
                if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
                    CommUtil.askToLogin(this);
                    return;
                }
                String content = et_content.getText().toString().trim();
                // Content is trimmed first, so whitespace-only input counts as empty and is
                // rejected with a toast.
                if (CommUtil.isEmpty(content)) {
                    ToastUtils.show("请输入回复内容！");
                    return;
                }
                CommUtil.hideKeyboard(this);
                // The button stays unclickable until one of the two callbacks below re-enables it,
                // so a reply can't be sent twice while the request is in flight.
                tv_send.setClickable(false);
                Api.fetch("createFxJiyouquanReply",new ParamBuild()
                        .add("role", SpUtil.get("role"))
                        .add("comment_id", getIntent().getStringExtra("comment_id"))
                        .add("content", content)
                        .build()
                ).subscribe(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject obj) {
                        tv_send.setClickable(true);
                        et_content.setText("");
                        ToastUtils.show("回复成功!");
                        // Reloads the reply list so the new reply appears.
                        xrecyclerview.reFetch();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        e.printStackTrace();
                        tv_send.setClickable(true);
                    }
                });
                break;
        }
    }
}
