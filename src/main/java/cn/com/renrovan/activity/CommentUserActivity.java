/*
 * Lets the user rate and write a review of another member, whose kind is given by the "t_type"
 * extra. That extra picks the avatar display options and the quick-tag phrase set from DataServer.
 * Tapping a tag toggles its text into or out of the review field. The member's average score and
 * review count fill a read-only summary. Submitting posts the text and a score from rb_comment to
 * createComment, then closes the screen on success.
 */
package cn.com.renrovan.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.DpUtils;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.view.RoundImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import org.json.JSONObject;

import rx.functions.Action1;

public class CommentUserActivity extends CoreActivity implements View.OnClickListener {
    private TextView tv_close, tv_submit, tv_name, tv_num;
    private RoundImageView im_img;
    private EditText et_content;
    private LinearLayout ll_type;
    private Context mContext;
    private String img_url = "";
    private String name = "";
    private RatingBar rb_score, rb_comment;
    private String mTags[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercomment);
        ViewUtil.autoFind(this);
        // initView must run first because it sets mContext and mTags, which initTags reads.
        initView();
        initTags();




    }

    private void initTags() {
        if (mTags != null) {
            // 标签部分代码
            ll_type.removeAllViews();
            LinearLayout line = null;
            int k = 0;
            LinearLayout.LayoutParams LL_content = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams LL_type = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int space = DpUtils.dipToPx(5);
            int pt = DpUtils.dipToPx(10);
            int px = DpUtils.dipToPx(8);
            LL_type.setMargins(px, space, px, space);
            for (final String s : mTags) {
                // 每行最多约 15 个字，超出则换行
                if (k == 0 || s.length() + k > 15) {
                    k = 0;
                    k += s.length();
                    line = new LinearLayout(mContext);
                    line.setLayoutParams(LL_content);
                    line.setOrientation(LinearLayout.HORIZONTAL);
                    line.setPadding(pt, 0, space, 0);
                    ll_type.addView(line);
                } else {
                    k += s.length();
                }
                final TextView Tag = new TextView(mContext);
                Tag.setText(s);
                // The plain tag holds the selected flag and the R.id.add-keyed tag holds the
                // phrase, so the click handler can read both from the view.
                Tag.setTag(false);
                Tag.setTag(R.id.add, s);
                Tag.setLayoutParams(LL_type);

                Tag.setPadding(space, space, space, space);
                Tag.setBackgroundResource(R.drawable.btn_black_off);// off
                Tag.setTextColor(Color.parseColor("#ffffff"));
                Tag.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if ((boolean) Tag.getTag()) {
                            Tag.setTag(false);
                            // Deselecting deletes every occurrence of the phrase from the field;
                            // the space inserted before it on selection stays.
                            et_content.setText(et_content.getText().toString().replace((String)v.getTag(R.id.add), ""));
                            Tag.setBackgroundResource(R.drawable.btn_black_off);
                        } else {
                            Tag.setTag(true);
                            Tag.setBackgroundResource(R.drawable.comment_btn_off);// on
                            // Selecting appends a space and the phrase to the end of whatever is
                            // already typed.
                            et_content.setText(et_content.getText().toString() + " " + v.getTag(R.id.add));
                        }
                        // Moves the cursor to the end after the text is replaced.
                        et_content.setSelection(et_content.getText().toString().length());
                    }
                });

                line.addView(Tag);
            }
        }

    }

    private void initView() {
        mContext = this;
        setClickViews(Arrays.asList(
                tv_close,
                tv_submit
        ), this);
        img_url = getIntent().getStringExtra("image_url");
        name = getIntent().getStringExtra("name");
        String t_type  =getIntent().getStringExtra("t_type");
        // "2" selects mMasterComments, "3" selects mDriverComments and any other value selects
        // mStationComments; the extra must be present, since equals is called on it.
        mTags = t_type.equals("2")? DataServer.mMasterComments:(t_type.equals("3")?
                DataServer.mDriverComments:DataServer.mStationComments);
        initUserInfo();
    }

    private void initUserInfo() {
        String role = getIntent().getStringExtra("t_type");
        // Uses the same mapping as the tags: "3" and "2" pick their own options, and any other
        // value picks the station options.
        DisplayImageOptions options = role.equals("3") ?
                DTApplication.mDriveroptions : (role.equals("2")? DTApplication.mMasteroptions:
                        DTApplication.mStationoptions);
        ImageLoader.getInstance().displayImage(img_url, im_img, options);
        tv_name.setText(name);
        String score = getIntent().getStringExtra("averScore");
        String count = getIntent().getStringExtra("count");
        tv_num.setText("(" + count + ")");
        // With max 100 the bar shows the 0–5 average as a percentage; for example, "4.5" gives
        // 4.5*100/5 = 90. A non-numeric score leaves the bar unset.
        rb_score.setMax(100);

        if (CommUtil.isDouble(score)){
            rb_score.setProgress((int)(Double.parseDouble(score) * 100 / 5));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                finish();
                break;
            case R.id.tv_submit:
                // Only the review text is required; whitespace-only text is rejected.
                if (CommUtil.isEmpty(et_content.getText().toString().trim())) {
                    ToastUtils.show("请输入评价内容！");
                    return;
                }
                commentUser();
                break;
        }

    }

    private void commentUser() {
        // Logs a "commentUser" analytics event carrying the current memberid before the request.
        MobclickAgent.onEvent(this, "commentUser", new EventBuild()
                .add("memberid", SpUtil.get("memberid"))
                .build());
        // The button is blocked until the request ends; on failure it is re-enabled, and on
        // success the screen closes.
        tv_submit.setClickable(false);
        Api.fetch("createComment", new ParamBuild()
                        .add("memberid", SpUtil.get("memberid"))
                        .add("content", et_content.getText().toString().trim())
                        .add("target_memberid", getIntent().getStringExtra("memberid"))
                        .add("score", rb_comment.getProgress() / 2 + "")
                        .add("m_type", SpUtil.get("role"))
                        .add("t_type", getIntent().getStringExtra("t_type"))
                        .build()
        ).subscribe(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject obj) {
            ToastUtils.show("提交成功!");
            finish();
        }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                ToastUtils.show(e.getMessage());
                tv_submit.setClickable(true);
                e.printStackTrace();
            }
        }

        );
    }
}
