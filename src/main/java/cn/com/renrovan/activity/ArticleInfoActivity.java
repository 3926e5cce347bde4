/*
 * Displays one circle article with its comment list and lets a logged-in user post a comment. The
 * "jyq_id" extra identifies the article and keys three server calls: the comment list loaded by
 * XRecyclerView, the article info that fills the list header, and comment creation. An optional
 * "data" extra holding article JSON decides whether sharing is offered and supplies the share text
 * and image. When that extra is present, the header is not filled from the info response. After a
 * comment posts, the list is refetched so it appears.
 */
package cn.com.renrovan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.renrovan.Constant;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.viewholder.ArticleCommentVH;
import cn.com.renrovan.activity.adapter.viewholder.ArticleViewHolder;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.view.XRecyclerView;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 机友圈文章详情
 *
 */
public class ArticleInfoActivity extends CoreActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articleinfo);
        // Must run before initView, which uses the view fields without assigning them.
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
        tv_title.setText("机友圈");
        setClickViews(Arrays.asList(
                tv_back,
                tv_share,
                tv_send
        ), this);
        CommUtil.CheckBtnByEditText(et_content, tv_send);
        // The header uses ArticleViewHolder and each row uses ArticleCommentVH; the list posts
        // jyq_id to getFxJiyouquanCommentList and starts loading at fetch().
        xrecyclerview.setHeadView(ArticleViewHolder.class)
                .setView(ArticleCommentVH.class)
                .send(new ParamBuild().add("jyq_id", getIntent().getStringExtra("jyq_id")))
                .to("getFxJiyouquanCommentList")
                .fetch();

        Api.fetch("getFxJiyouquanInfo", new ParamBuild()
                .add("id", getIntent().getStringExtra("jyq_id")).build(),
                new Action1<JSONObject>() {
            @Override
            public void call(JSONObject obj) {
                // The header is filled from the response's "info" object only when no "data" extra
                // was passed.
                if (CommUtil.isEmpty(getIntent().getStringExtra("data")))
                xrecyclerview.getAdapter().setHeadViewData(obj.optJSONObject("info"));
            }
        });
        // Share appears only when a "data" extra exists, since the share handler parses that extra
        // as JSON.
        tv_share.setVisibility(CommUtil.isEmpty(getIntent().getStringExtra("data"))? View.GONE:View.VISIBLE);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_share:
                try {
                    JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("data"));
                    String imgarr = jsonObject.optString("litpic");
                    String url = "http://wx.app.example/FxJiyouquan/circleDetail.html?appid=1&circle="+ getIntent().getStringExtra("jyq_id");
                    // The image is the default logo when litpic is empty; otherwise it is
                    // Constant.DOMAIN plus the first '#'-separated entry with "0.png" appended.
                    // For example, litpic "p/a_#p/b_" gives DOMAIN + "p/a_0.png".
                    String picUrl = CommUtil.isEmpty(imgarr)?"http://wx.app.example/Public/Home/images/applogo.png":Constant.DOMAIN + imgarr.split("#")[0]+"0.png";
                    CommUtil.share(this, CommUtil.getTagById(jsonObject.optString("tag_id")) + jsonObject.optString("title"),
                            jsonObject.optString("content"), url, picUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_send:
                // Posting needs a stored memberid; without one the user is asked to log in and
                // nothing is sent.
                if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
                    CommUtil.askToLogin(this);
                    return;
                }
                String content = et_content.getText().toString().trim();
                if (CommUtil.isEmpty(content)) {
                    ToastUtils.show("请输入评论内容！");
                    return;
                }
                CommUtil.hideKeyboard(this);
                // The button stays disabled while the request runs, so repeated taps can't post
                // the same comment twice; both callbacks turn it back on.
                tv_send.setClickable(false);
                Api.fetch("createFxJiyouquanComment", new ParamBuild()
                                .add("role", SpUtil.get("role"))
                                .add("jyq_id", getIntent().getStringExtra("jyq_id"))
                                .add("content", content)
                                .build()
                ).subscribe(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject obj) {
                        tv_send.setClickable(true);
                        et_content.setText("");
                        ToastUtils.show("评论成功!");
                        // Reloads the list so the new comment shows.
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
