/*
 * Shows an oil price screen with two OilPriceView rows built from fixed grade and price strings,
 * plus back, set-price and history controls. ViewUtil.autoFind fills the view fields that initView
 * then reads, so it must run first.
 */
package cn.com.renrovan.activity.oil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.util.DpUtils;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.view.OilPriceView;

import java.util.Arrays;

/**
 * @Description 油价设置页面
 */
public class SetOilPriceActivity extends CoreActivity implements OnClickListener {
	private TextView tv_back, tv_setprice, tv_history;
	private LinearLayout ll_content;
	private OilPriceView mOilPriceView_0, mOilPriceView_10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setoilprice);
		ViewUtil.autoFind(this);
		initView();
	}

	private void initView() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both rows share one LayoutParams, so each gets the same full width and 10dp bottom gap.
		lp.bottomMargin = DpUtils.dipToPx(10);
		mOilPriceView_0 = new OilPriceView(this, "0#", "5.23");
		mOilPriceView_10 = new OilPriceView(this, "-10#", "5.43");
		ll_content.addView(mOilPriceView_0, lp);
		ll_content.addView(mOilPriceView_10, lp);
		// The activity is the single listener; onClick dispatches on the view id.
		setClickViews(Arrays.<View> asList(tv_back, tv_setprice, tv_history), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_history:
			startActivity(new Intent(this, HistoryPriceActivity.class));
			break;
		// Shows the success toast and closes; nothing is sent or stored here.
		case R.id.tv_setprice:
			ToastUtils.show("油价更新成功！");
			finish();
			break;
		default:
			break;
		}
	}
}
