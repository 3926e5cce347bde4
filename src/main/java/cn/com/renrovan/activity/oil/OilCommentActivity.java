/*
 * Rates and comments on a fuel order passed in as the "mAddOilBean" extra. Two rating bars and a
 * text box are posted to commentJyOrder with the order number and target member. On success it
 * sets the "showOrder" cache entry and closes; on failure it shows the error and re-enables
 * submit.
 */
package cn.com.renrovan.activity.oil;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.R;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.AddOilBean;

import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import org.json.JSONObject;

import rx.functions.Action1;

public class OilCommentActivity extends CoreActivity implements OnClickListener {

	private TextView tv_close, tv_submit;
	private RatingBar rb_oil, rb_server;

	private EditText et_content;
	private AddOilBean mAddOilBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oilcomment);
		ViewUtil.autoFind(this);
		initView();
	}

	private void initView() {
		setClickViews(Arrays.asList(new View[] { tv_close, tv_submit }), this);
		// commentJyOrder reads order_num and target_memberid from this bean, so the caller has to
		// supply the extra.
		mAddOilBean = ((AddOilBean) (getIntent().getSerializableExtra("mAddOilBean")));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_close:
			finish();
			break;
		case R.id.tv_submit:
			// Only empty trimmed text blocks submission. Ratings are sent as they stand, including
			// zero.
			if (CommUtil.isEmpty(et_content.getText().toString().trim())) {
				ToastUtils.show("请输入评价内容！");
				return;
			}
			commentJyOrder();
			break;

		default:
			break;
		}
	}

	private void commentJyOrder() {
		// The analytics event fires before the request, so it counts attempts whether or not they
		// succeed.
		MobclickAgent.onEvent(this, "commentJyOrder",
				new EventBuild().add("memberid", SpUtil.get("memberid")).build());
		// Block double submits until the request fails
		tv_submit.setClickable(false);
		Api.fetch(
				"commentJyOrder",
				new ParamBuild().add("comment_content", et_content.getText().toString().trim())
						.add("order_num", mAddOilBean.order_num)
						.add("target_memberid", mAddOilBean.target_memberid)
						.add("oil_score", rb_oil.getProgress() / 2 + "")
						.add("service_score", rb_server.getProgress() / 2 + "").add("c_type", "4")
						.add("role", SpUtil.get("role")).build()).subscribe(new Action1<JSONObject>() {
			@Override
			public void call(JSONObject obj) {
				ToastUtils.show("提交成功!");
				// The "showOrder" entry is set before the screen closes. Submit stays unclickable
				// because the activity is finishing.
				AppCache.addCache("showOrder", "true");
				finish();
			}
		}, new Action1<Throwable>() {

			@Override
			public void call(Throwable e) {
				ToastUtils.show(e.getMessage());
				tv_submit.setClickable(true);
				e.printStackTrace();
			}

		});

	}
}
