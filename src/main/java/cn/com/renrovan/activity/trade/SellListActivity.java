/*
 * Lists equipment sale listings in an XRecyclerView loaded from "getDbDeviceSellList", filtered by
 * device category and city, with order_by_type set to desc. The city filter comes back from a
 * picker screen through onActivityResult. The category filter comes from a wheel dialog. Each
 * change updates its field and resends both filters. A "get_count" event updates the total label.
 * A one-time tips dialog and login-gated buy and sell entries complete the screen.
 */
package cn.com.renrovan.activity.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.activity.adapter.viewholder.SellViewHolder;
import cn.com.renrovan.activity.oil.SelectCityActivity;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.layout.TipsDialog;
import cn.com.renrovan.layout.WheelDialog;
import cn.com.renrovan.view.XRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;

public class SellListActivity extends CoreActivity implements View.OnClickListener {
	/**
	 * Request code for the city picker, matched in onActivityResult.
	 */
	public static int GET_CITY = 100;

	private Activity activity;
	TextView tv_want;

	TextView tv_sell;

	TextView tv_back;

	TextView tv_add;

	TextView tv_count;

	private LinearLayout ll_add;

	TextView tv_type;

	TextView tv_tip;

	private LinearLayout ll_type;

	private XRecyclerView xrecyclerview;

	/**
	 * Both filters start empty and are sent that way in the first request; each filter change
	 * updates one field and resends both.
	 */
	protected String dev_type = "";
	protected String city_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selllist);
		ViewUtil.autoFind(this);
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick is handled, so a cancelled picker leaves the current filters and
		// list unchanged.
		if (requestCode == GET_CITY && resultCode == Activity.RESULT_OK) {
			city_id = data.getStringExtra("city_id");
			tv_add.setText(data.getStringExtra("city_name"));
			// Sends the same three parameters as the first load, with the new city_id, and fetches
			// again.
			xrecyclerview
					.send(new ParamBuild().add("dev_category", dev_type)
									.add("city_id", city_id)
									.add("order_by_type", "desc")).fetch();
		}
	}

	private void initView() {
		activity = this;
		setClickViews(Arrays.asList(tv_back, tv_tip, tv_sell, tv_want, ll_add, ll_type), this);
		// The listing total arrives as a "get_count" event, e.g. 12 shows "当前有12条出售信息".
		on("get_count", new Action1<Object>() {
            @Override
            public void call(Object o) {
                tv_count.setText("当前有" + o + "条出售信息");
            }
        });
		// setView chooses the row holder, to names the endpoint, and fetch triggers the first load
		// with empty filters.
		xrecyclerview.setView(SellViewHolder.class).send(new ParamBuild().add("dev_category", dev_type).add("city_id", city_id)
				.add("order_by_type", "desc")).to("getDbDeviceSellList").fetch();

		initTips();
	}

	private void initTips() {
		// The flag is written only in the yes listener, so the tip keeps appearing on each visit
		// until it is confirmed that way.
		if (CommUtil.isEmpty(SpUtil.get("isHasTip"))) {

			// Declared final so the click listener below can dismiss it.
			final TipsDialog mTipsDialog = new TipsDialog(activity, "温馨提示", getResources().getString(R.string.rent_tips));
			mTipsDialog.show();
			mTipsDialog
					.setYesListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mTipsDialog.dismiss();
							SpUtil.push("isHasTip", "true");
						}
					});
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.ll_add:
				// 筛选
				startActivityForResult(new Intent(activity,
						SelectCityActivity.class).putExtra("type", "pick_city"), GET_CITY);
				break;
			case R.id.tv_tip:
				// 服务说明
				startActivity(new Intent(v.getContext(), WebViewActivity.class)
						.putExtra("shareTitle", "机械管家二手机服务说明")
						.putExtra("shareDes", "机械管家二手机服务说明")
						.putExtra("shareImg", "http://www.trade-site.example/Public/Home/images/applogo.png")
						.putExtra("title", "服务说明")
						.putExtra("type", "http://www.trade-site.example/"
								+ "Static/rentintro.html?ads=1&appid=1"));
				break;
			case R.id.ll_type:
				// 筛选
				List<List<String>> mdata = new ArrayList<>();
				// One wheel column holding the device type names.
				mdata.add(DataServer.getValueListByName("dev_type", "devtypename"));
				new WheelDialog(activity).builder("选择品种", mdata).setonDataPicListener(new WheelDialog.onDataPicListener() {
					@Override
					public void onDataPic(String[] arr) {
						tv_type.setText(arr[0]);
						// The chosen name is mapped back to its key, which is what the list
						// request filters on.
						dev_type = DataServer.getKeyByname(arr[0], DataServer.getDev_Type());
						xrecyclerview
								.send(new ParamBuild().add("dev_category", dev_type).add("city_id", city_id)
										.add("order_by_type", "desc")).fetch();
					}
				}).show();
				 break;
			case R.id.tv_want:
				// An empty stored memberid means not logged in; the user is asked to log in
				// instead of opening the buy form.
				if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
					CommUtil.askToLogin(activity);
				} else
					startActivity(new Intent(activity, BuyDevActivity.class));
				break;
			case R.id.tv_sell:
			if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
				CommUtil.askToLogin(activity);
			} else
					startActivity(new Intent(activity, SellDevActivity.class));
                break;
			default:
				break;
		}
	}
}
