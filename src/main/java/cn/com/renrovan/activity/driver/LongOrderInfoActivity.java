/*
 * Shows one payment stage of a long order from the JSON in the "info" extra, with the stage number
 * from "num" written as a Chinese numeral; the amount line depends on the stored role.
 */
package cn.com.renrovan.activity.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;

import java.text.DecimalFormat;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长单阶段支付详情
 */
public class LongOrderInfoActivity extends CoreActivity implements View.OnClickListener {
	private TextView tv_back, tv_title, tv_state, tv_money, tv_starttime, tv_endtime, tv_hour;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_longorderinfo);
		ViewUtil.autoFind(this);
		setClickViews(Arrays.asList(tv_back), this);
		initView();
	}

	private void initView() {
		JSONObject item;
		try {
			// Unparseable JSON returns early and leaves the layout's defaults in place.
			item = new JSONObject(getIntent().getStringExtra("info"));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		tv_title.setText("阶段" + CommUtil.getChineseNum(getIntent().getStringExtra("num")));
		// Only "0" reads as unpaid; any other value, an absent one included, shows paid.
		tv_state.setText(item.optString("is_pay").equals("0") ? "未支付" : "已支付");
		// 机主只看阶段工资，机手收入另加 天数×10 元
		if (SpUtil.get("role").equals("2")) {
			tv_money.setText("阶段工资：" + item.optString("pay_amount") + "元");
		} else {
			// Missing numbers count as 0. pay_amount 1500 with db_real_hours 3 gives 1500 + 30 =
			// "1530", and "#.##" keeps at most two decimals without trailing zeros.
			tv_money.setText("共计收入：" + new DecimalFormat("#.##").format(item.optDouble("pay_amount", 0) + item.optDouble("db_real_hours", 0) * 10) + "元");
		}
		tv_starttime.setText("开始日期：" + CommUtil.getMyTime(item.optString("db_start_time")));
		tv_endtime.setText("结束日期：" + CommUtil.getMyTime(item.optString("db_end_time")));
		tv_hour.setText("工作天数：" + item.optString("db_real_hours") + "天");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		}
	}
}
