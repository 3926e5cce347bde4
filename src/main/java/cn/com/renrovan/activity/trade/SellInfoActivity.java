/*
 * Shows the details of one equipment sale listing. The listing comes from the intent extra
 * "mSellInfo" when present; otherwise it is fetched by the intent's "id" through
 * "getDbDeviceSellInfo" and parsed from the response's "info" field. initSellInfo fills the text
 * views and builds the photo list from dev_photo, then initViewPager turns that list into pager
 * pages, and a page listener keeps an "n/total" counter current. Clicks handle back, sharing,
 * calling the seller after a login check, and opening the seller's user page. Every click action
 * that needs the listing waits until mSellInfo is non-null.
 */
package cn.com.renrovan.activity.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.MyPagerAdapter;
import cn.com.renrovan.activity.master.UserCenterActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.BannerInfo;
import cn.com.renrovan.beans.SellInfo;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;

public class SellInfoActivity extends CoreActivity implements
		View.OnClickListener {

	TextView tv_back;

	TextView tv_share;

	TextView tv_index;

	TextView tv_title;

	TextView tv_price;

	TextView tv_see;

	TextView tv_time;

	TextView tv_des;

	ViewPager viewpager;

	TextView tv_buytime;

	TextView tv_weight;

	TextView tv_workhour;

	TextView tv_hege;

	TextView tv_fapiao;

	TextView tv_devnum;

	TextView tv_type;

	TextView tv_brand;

	TextView tv_model;

	RelativeLayout rl_photo;

	TextView tv_name;

	TextView tv_call;

	LinearLayout ll_user;

	TextView tv_add;

	Activity activity;

	/**
	 * Null until the intent extra or the fetch callback supplies it, so click handlers check it
	 * first.
	 */
	SellInfo mSellInfo;
	/**
	 * Rebuilt by every initSellInfo call with one entry per photo; the page listener and the share
	 * action both read it.
	 */
	List<BannerInfo> mImageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellinfo);
		ViewUtil.autoFind(this);
		initView();
	}

	// ViewPage适配器
	private void initViewPager() {
		// An empty list hides the whole photo area. Otherwise the counter starts at the first
		// page, e.g. 3 photos show "1/3".
		if (mImageList.size() != 0) {
			tv_index.setText("1/" + mImageList.size());
			// The views are created blank, one per BannerInfo, and passed to the adapter with
			// mImageList so the two lists line up by index.
			List<ImageView> mImageViewList = new ArrayList<ImageView>();
			for (int i = 0; i < mImageList.size(); i++) {
				ImageView imageView = new ImageView(activity);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				mImageViewList.add(imageView);
			}
			// The cast holds because the list was created as an ArrayList above.
			viewpager.setAdapter(new MyPagerAdapter(
					(ArrayList<ImageView>) mImageViewList, mImageList, activity));
			viewpager.setOnPageChangeListener(new MyPageChangeListener());
			viewpager.setCurrentItem(0);
		} else {
			rl_photo.setVisibility(View.GONE);
		}

	}

	/**
	 * Does nothing while mSellInfo is null; the fetch callback calls it again once the listing
	 * arrives.
	 */
	private void initSellInfo() {
		if (mSellInfo != null) {
			mImageList = new ArrayList<>();
			tv_title.setText("出售"
					+ DataServer.getBrandNameByKey(mSellInfo.getDev_category(),
							mSellInfo.getDev_brand())
					+ DataServer.getNameByKey(mSellInfo.getDev_category(),
							DataServer.getDev_Type()));

			// Takes characters 5 to 10 of create_date, so a value shaped "YYYY-MM-DD hh:mm"
			// becomes "MM-DD", then "MM月DD", then "MM月DD日发布".
			tv_time.setText(mSellInfo.getCreate_date().substring(5, 10)
					.replace("-", "月")+"日发布");

			tv_see.setText(mSellInfo.getShow_num());

			tv_price.setText(mSellInfo.getPrice() + "万");

			tv_devnum.setText(mSellInfo.getId());

			tv_add.setText(mSellInfo.getAddress());
			tv_type.setText(DataServer.getNameByKey(
					mSellInfo.getDev_category(), DataServer.getDev_Type()));

			tv_brand.setText(DataServer.getBrandNameByKey(
					mSellInfo.getDev_category(), mSellInfo.getDev_brand()));

			tv_model.setText(mSellInfo.getDev_model());

			tv_des.setText(mSellInfo.getDescription());

			tv_name.setText(mSellInfo.getContact_name());

			tv_weight.setText(mSellInfo.getTonnage() + "吨");

			tv_buytime.setText(mSellInfo.getProduce_date());

			tv_workhour.setText(mSellInfo.getWork_hour() + "小时");

			// Only the value "1" shows 有; any other value shows 无.
			tv_fapiao.setText(mSellInfo.getInvoice().equals("1") ? "有" : "无");

			tv_hege.setText(mSellInfo.getDev_certificate().equals("1") ? "有"
					: "无");

			// Replaces the plain contact name set a few lines above with the name followed by the
			// 个人主页 label.
			tv_name.setText(mSellInfo.getContact_name()
					+ "个人主页");

			// dev_photo has the form "<path prefix>#<photo count>"
			if (!CommUtil.isEmpty(mSellInfo
					.getDev_photo())
					&& mSellInfo.getDev_photo().split("#").length == 2) {
				// The count after '#' sets how many URLs are built: "dev/12/#2" gives
				// DOMAIN+"dev/12/0.png" and DOMAIN+"dev/12/1.png".
				for (int i = 0; i < Integer.parseInt(mSellInfo
						.getDev_photo().split("#")[1]); i++) {
					BannerInfo mBannerInfo = new BannerInfo();
					mBannerInfo.setImg_url(Constant.DOMAIN
							+ mSellInfo.getDev_photo()
									.split("#")[0] + i
							+ ".png");
					mBannerInfo.setIsDevPhoto("true");
					mImageList.add(mBannerInfo);
				}
			}

			// Runs even with no photos, so the photo area is hidden in that case.
			initViewPager();

		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Positions are zero-based, so position 1 of 3 photos shows "2/3".
			tv_index.setText((position + 1) + "/" + mImageList.size());
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}

	private void initView() {
		activity = this;

		setClickViews(Arrays.asList(tv_back, tv_call, tv_share, ll_user), this);

		// Absent when the screen is opened with only an "id"; mSellInfo then stays null until the
		// fetch returns.
		mSellInfo = (SellInfo) getIntent().getSerializableExtra("mSellInfo");
		initSellInfo();

		// The request always runs. Its result is used only when no listing came with the intent,
		// so the views are not filled twice.
		Api.fetch("getDbDeviceSellInfo",
				new ParamBuild().add("id", getIntent().getStringExtra("id"))
						.build(), new Action1<JSONObject>() {
			@Override
			public void call(JSONObject obj) {
				if (mSellInfo == null) {
					mSellInfo = CommUtil.getObjByJson(
							obj.optString("info"), SellInfo.class);
					initSellInfo();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_user:
			if (mSellInfo != null) {
				startActivity(new Intent(activity, UserCenterActivity.class)
				.putExtra("memberid", mSellInfo.getMemberid()));
			}
			break;
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_share:
			if (mSellInfo == null) {
				break;
			}

			// The share title joins the brand and type names, looked up by the listing's category
			// key, the same way as the screen title.
			String title = "二手"
					+ DataServer.getBrandNameByKey(mSellInfo.getDev_category(),
							mSellInfo.getDev_brand())
					+ DataServer.getNameByKey(mSellInfo.getDev_category(),
							DataServer.getDev_Type()) + "出售，100%真实信息，质量有保障！";
			// The shared link points to the listing's web page by its id.
			String url = "http://www.trade-site.example/DbDeviceSell/detail.html?appid=1&devicesellid="
					+ mSellInfo.getId();
			// mImageList is empty when the listing has no photos; it is then shared without an
			// image.
			String icon_url = mImageList.isEmpty() ? null : mImageList.get(0).getImg_url();
			String content = "上机械管家，查看更多精品二手机！";
			CommUtil.share(activity, title, content, url, icon_url);

			break;
		case R.id.tv_call:
			// An empty stored memberid means the user is not logged in, so a login prompt is shown
			// instead of the call.
			if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
				CommUtil.askToLogin(activity);
			} else {
				if (mSellInfo != null) {
					// An analytics event tagged with the member id is sent before the call prompt.
					MobclickAgent.onEvent(activity, "SellCall",new EventBuild()
					.add("memberid",SpUtil.get("memberid")).build());
					CommUtil.askToCall(activity, mSellInfo.getContact_phone());
				}
			}
			break;
		default:
			break;
		}
	}
}
