/*
 * Complaint form where the user toggles any of three preset reasons and types free text;
 * submitting joins the chosen reasons and the text into one string sent with the createDbDispute
 * request. Each reason's selection is held in the tag ("0" or "1") of its image view, which
 * setState toggles and getContent reads back. The intent extra "type" chooses both the reason list
 * and the order_type parameter.
 */
package cn.com.renrovan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;

import java.util.Arrays;

public class ComplaintActivity extends CoreActivity implements View.OnClickListener {

    private TextView tv_close, tv_submit, tv_1, tv_2, tv_3;
    private ImageView im_1, im_2, im_3;
    private RelativeLayout rl_1, rl_2, rl_3;
    private Activity activity;
    private String complaint_memberid = "";
    private String content = "";
    private EditText et_content;
    /**
     * Preset reason texts shown in tv_1 to tv_3; only indexes 0 to 2 are read, so the chosen array
     * needs at least three entries.
     */
    private String[] mComplaints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        // initView reads the view fields, so it runs after setContentView and ViewUtil.autoFind.
        ViewUtil.autoFind(this);
        initView();
    }

    private void initView() {
        activity = this;
        complaint_memberid = getIntent().getStringExtra("complaint_memberid");
        setClickViews(Arrays.asList(tv_close, tv_submit, rl_1, rl_2, rl_3), this);
        // Tags start at "0" (unselected); getContent and setState call equals on them, so they
        // must never be null.
        for (View v : Arrays.asList(im_1, im_2, im_3)) {
            v.setTag("0");
        }
        // A missing "type" extra selects the master list and any value selects the oil list;
        // createDbDispute repeats the same test to set order_type to "" or "2".
        mComplaints = getIntent().getStringExtra("type") == null ? DataServer.mMasterComplaint : DataServer.mOilComplaint;
        for (int i = 0; i < 3; i++) {
            Arrays.asList(tv_1, tv_2, tv_3).get(i).setText(mComplaints[i]);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //关闭
            case R.id.tv_close:
                CommUtil.hideKeyboard(activity);
                finish();
                break;
            //第一
            case R.id.rl_1:
                setState(0);
                break;
            //第二
            case R.id.rl_2:
                setState(1);
                break;
            //第三
            case R.id.rl_3:
                setState(2);
                break;
            //提交
            case R.id.tv_submit:
                content = getContent();
                // The content is empty only when no reason is ticked and the text is blank; a
                // ticked reason alone passes because it adds a trailing ", ".
                if (CommUtil.isEmpty(content)) {
                    ToastUtils.show("请填写投诉内容!");
                } else {
                    createDbDispute();
                }
                break;
        }
    }

    private String getContent() {
        String data = "";
        for (int i = 0; i < 3; i++) {
            // Example: with reasons 0 and 2 ticked and the text "late", the result is
            // mComplaints[0] + ", " + mComplaints[2] + ", late".
            if (Arrays.asList(im_1, im_2, im_3).get(i).getTag().equals("1")) {
                data += mComplaints[i] + ", ";
            }
        }
        data += et_content.getText().toString().trim();
        return data;
    }

    private void createDbDispute() {
        Api.fetchOnce("createDbDispute", new ParamBuild().add("memberid", SpUtil.get("memberid")).add("role", SpUtil.get("role")).add("order_type", getIntent().getStringExtra("type") == null ? "" : "2")
                .add("complaint_memberid", complaint_memberid)
                .add("content", content).build(), new FetchListener() {
            @Override
            public void onSuccess(Message msg) {
                // On success the form closes; on failure it stays open showing the server's
                // message, so the user can submit again.
                ToastUtils.show("投诉成功！");
                CommUtil.hideKeyboard(activity);
                finish();
            }

            @Override
            public void onFail(int resultCode, String message) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * Only the tapped reason flips and the others keep their state, so several reasons can be
     * selected at once.
     */
    private void setState(int index) {
        for (int i = 0; i < 3; i++) {
            View v = Arrays.asList(im_1, im_2, im_3).get(i);
            if (i == index) {
                if (v.getTag().equals("0")) {
                    v.setTag("1");
                    v.setBackgroundResource(R.drawable.icon_bank_ball);
                } else {
                    v.setTag("0");
                    v.setBackgroundResource(android.R.color.transparent);
                }
            }
        }
    }
}
