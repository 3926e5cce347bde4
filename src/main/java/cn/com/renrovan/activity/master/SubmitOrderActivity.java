/*
 * Builds and submits a driver-hiring order, either a short-term shift when the intent's "type"
 * extra is "temp" (order type 5) or a long-term hire otherwise (order type 6). onCreate binds the
 * views, initView creates the OrderInfo and picks which sections show, and initTipBox draws the
 * tip circles. Each onResume pulls in values that other screens left in AppCache (picked address,
 * target driver, picked device) and writes them into the order and the views. Time pickers fill
 * slot-keyed maps (short term) or two strings (long term); the submit click validates these,
 * copies them into the order and calls createDbOrder, which posts it and opens the order detail
 * screen on success.
 */
package cn.com.renrovan.activity.master;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.activity.driver.DriverInfoActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.DpUtils;
import cn.com.renrovan.base.util.JsonUtil;
import cn.com.renrovan.base.util.MyImageUtil;
import cn.com.renrovan.base.util.ParamsUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.DevInfo;
import cn.com.renrovan.beans.DriverInfo;
import cn.com.renrovan.beans.OrderInfo;
import cn.com.renrovan.layout.AgreementDialog;
import cn.com.renrovan.layout.ConfigDialog;
import cn.com.renrovan.layout.MyProgressDialog;
import cn.com.renrovan.layout.WheelDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单
 */
@SuppressLint("UseSparseArrays")
public class SubmitOrderActivity extends CoreActivity implements OnClickListener {

	/**
	 * Set to this in initView; used as the Context for dialogs, intents and views created inside
	 * listeners.
	 */
	private Activity activity;
	private LinearLayout ll_time, ll_add, ll_dev;
	private LinearLayout ll_timelist;// 续单列表
	private LinearLayout ll_agreement;
	private TextView tv_title, tv_add, tv_time, tv_publish, tv_longdes, tv_close, tv_continue, tv_agreement, tv_recruit;
	private LinearLayout ll_long, ll_temp;
	private LinearLayout ll_et_payment;
	/**
	 * Parallel with mTVtimelist: entry i belongs to continuation row i, whose time is stored under
	 * map key i + 1.
	 */
	private List<LinearLayout> mLLtimelist;// 续单时间条目
	private EditText et_payment;
	private ImageView im_price, im_user;
	private OrderInfo mOrderInfo;
	private LinearLayout ll_tagbox, ll_tags, ll_et_content;
	private List<TextView> mTVTags;
	private EditText et_content;
	private RelativeLayout rl_tipbox;
	private ProgressBar seekbar;// 小费进度条
	/**
	 * Index into Tips of the selected tip circle, or -1 when no tip is chosen.
	 */
	private int oldtip = -1;
	private List<TextView> Tips;
	private TextView tv_commentNum, tv_devinfo;
	private LinearLayout ll_tipsbox, ll_driver_info;// 私单机手信息
	private RatingBar rm_ratingBar;
	private TextView name, age, time, driveage, tv_drivertips, tv_targetstate;// 机手信息
	/**
	 * Number of continuation rows added so far, which is also the index the next row gets.
	 */
	private int timeListNum = 0;// 续单条数
	private List<TextView> mTVtimelist;// 续单列表
	/**
	 * The three maps share keys: 0 is the first day picked through ll_time, and index + 1 is
	 * continuation row index; on submit CommUtil.TimeSort turns each map into the order's field.
	 */
	private Map<Integer, String> mDb_start_times = new HashMap<Integer, String>();// 开始时间
	private Map<Integer, String> mDb_week_times = new HashMap<Integer, String>();// 星期时间
	private Map<Integer, String> mDb_hours = new HashMap<Integer, String>();// 时长时间
	/**
	 * Fixed once in initView from the intent extra; it selects the picker, the visible sections
	 * and the validation rules.
	 */
	private boolean isTemp = true;// 是否短期租
	/**
	 * Long-term start built from the picked month and day labels with their last character
	 * dropped, "年" turned into a dash, and " 08:00" appended.
	 */
	private String long_db_start_time = "";
	private String long_db_days = "";
	private LinearLayout ll_neardrivers;
	private DriverInfo mDriverInfo;
	private MyProgressDialog mCustomProgressDialog;
	/**
	 * Set in onResume when the intent carries a driver; on submit the order then gets that
	 * driver's memberid as zy_driver_memberid.
	 */
	public boolean isZhiyue = false;
	/**
	 * autoFind must bind the view fields before initView uses them, and initTipBox needs the
	 * activity field that initView sets.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		ViewUtil.autoFind(this);
		initView();
		initTipBox();
	}

	@Override
	public void onResume() {
		// The intent extra is read on every resume, so a driver passed at launch is put back into
		// the cache each time.
		mDriverInfo = (DriverInfo) getIntent().getSerializableExtra("mDriverInfo");
		if (mDriverInfo != null) {
			AppCache.addCache("target_driverInfo", mDriverInfo);
			isZhiyue = true;
		}
			
		// An address picked in ServerAdressActivity is left in AppStore.local; it is cleared after
		// use so a later resume does not add it to the history again. History entries have the
		// form "position#lon,lat".
		if (!CommUtil.isEmpty(AppCache.getAppStore().local)) {
			tv_add.setText(AppCache.getAppStore().local);
			tv_add.setTextColor(Color.parseColor("#333333"));
			mOrderInfo.setDb_position(AppCache.getAppStore().local);
			mOrderInfo.setLat(AppCache.getAppStore().lat); // 纬度
			mOrderInfo.setLon(AppCache.getAppStore().lon); // 经度
			String mNewHistory = mOrderInfo.getDb_position() + "#" + mOrderInfo.getLon() + "," + mOrderInfo.getLat();
			SpUtil.addHistoryAdress(mNewHistory);// 添加到地址列表
			AppCache.getAppStore().local = "";
		}
		
		// initDriverInfo removes this cache entry, so the driver panel is refilled only when a
		// screen has just stored a driver.
		if (AppCache.getCache("target_driverInfo") != null) {
			ll_driver_info.setVisibility(View.VISIBLE);
			tv_targetstate.setText("已选");
			initDriverInfo();
		}
		
		// initView cleared this entry, so only a device picked from DevListActivity during this
		// form reaches here; tags are rebuilt only when the picked device id differs from the
		// order's.
		if (AppCache.getCache("mDevInfo") != null) {
			DevInfo mDevInfo = (DevInfo) AppCache.getCache("mDevInfo");
			mOrderInfo.setDev_type(mDevInfo.getDev_category());
			Log.e("mDevInfo", JsonUtil.object2Json(mDevInfo));
			if (!mOrderInfo.getDev_id().equals(mDevInfo.getDev_id()))
				initTags();// 加载标签
			mOrderInfo.setDev_id(mDevInfo.getDev_id());
			// The time and continuation buttons test this stored dev_id, so a device has to be
			// picked before dates; onDestroy resets it.
			SpUtil.push("dev_id", mDevInfo.getDev_id());
			// Label joins brand, model, size name and category name looked up through DataServer.
			String dev_info = DataServer.getBrandNameByKey(mDevInfo.getDev_category(), mDevInfo.getDev_brand()) + " "
					+ mDevInfo.getDev_model() + " "
					+ DataServer.getNameByKey(mDevInfo.getDev_size(), DataServer.getDev_Size())
					+ DataServer.getNameByKey(mDevInfo.getDev_category(), DataServer.getDev_Type());
			tv_devinfo.setText(dev_info);
		}
		super.onResume();
	}

	private void initView() {
		activity = this;
		AppCache.removeCache("mDevInfo");
		mDriverInfo = new DriverInfo();
		mOrderInfo = new OrderInfo();
		mCustomProgressDialog = new MyProgressDialog(activity);
		// Every listed view sends its clicks to this activity's onClick switch.
		setClickViews(Arrays.asList(new View[] { im_price, tv_close, ll_time, ll_add, ll_neardrivers, tv_publish, ll_dev,
				tv_continue, tv_recruit, tv_agreement }), this);
		showViews(ll_et_content).hideViews(ll_tagbox, ll_neardrivers);
		CommUtil.CheckEditLength(et_content, 50);
		// Any type extra other than "temp", including a missing one, makes the form long-term.
		if("temp".equals(getIntent().getStringExtra("type"))) {
			isTemp = true;
			mOrderInfo.setOrder_type("5");
			showViews(ll_temp, ll_tipsbox).hideViews(ll_long, ll_et_payment,tv_longdes, ll_agreement);
		} else {
			isTemp = false;
			mOrderInfo.setOrder_type("6");
			showViews(ll_long, ll_et_payment, tv_longdes, ll_agreement).hideViews(ll_temp, ll_tipsbox);
		}	
		im_price.setImageBitmap(MyImageUtil.readBitMap(R.drawable.service_banner_excavator));
		tv_title.setText(isTemp ? "找代班司机" : "找长期司机");
		mOrderInfo.setUsersession(SpUtil.getUserSession());
		mOrderInfo.setMemberid(SpUtil.get("memberid"));
		// New orders start in state "0" with the user's session and memberid attached.
		mOrderInfo.setOrder_state("0");
		mLLtimelist = new ArrayList<LinearLayout>();
		mTVtimelist = new ArrayList<TextView>();
		timeListNum = 0;
	}

	// 初始化小费栏
	@SuppressWarnings("deprecation")
	private void initTipBox() {
		// One circle is drawn per tip value; the progress bar under them shows the chosen
		// position, and selecting stores the tip amount on the order.
		seekbar.setProgress(0);
		seekbar.setMax(100);
		final List<String> tips = DataServer.getValueListByName("tip_amount", "tip_amount");
		Tips = new ArrayList<TextView>();
		for (int i = 0; i < tips.size(); i++) {
			final int index = i;
			final TextView tip = new TextView(activity);
			final int widthtip = DpUtils.dipToPx(40);
			final int marginLRTip = DpUtils.dipToPx(10);
			// Gap between circles, laid out as four circles across five gaps. Example with 1080 px
			// screen width, 40dp as 120 px and 10dp as 30 px: (1080 - 480 - 60) / 5 = 108, so
			// circle 0 sits at 108 and circle 1 at 2*108 + 120 = 336.
			final int width = (CommUtil.getSrceenParams(activity).widthPixels - widthtip * 4 - marginLRTip * 2) / 5;
			final int left = (i + 1) * width + widthtip * i;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(widthtip, widthtip);
			lp.leftMargin = left;
			tip.setLayoutParams(lp);
			tip.setBackgroundResource(R.drawable.ball_on);
			tip.setText(tips.get(i) + "元");
			tip.setGravity(Gravity.CENTER);
			tip.setTextColor(Color.WHITE);
			Tips.add(tip);
			rl_tipbox.addView(tip);
			tip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index != oldtip) {
						if (oldtip != -1)
							Tips.get(oldtip).setBackgroundResource(R.drawable.ball_on);
						Tips.get(index).setBackgroundResource(R.drawable.ball_off);
						// Both bar values are percentages of the screen width minus the two
						// margins. For circle 1 in the example above: (336 - 108 - 60)*100/1020 =
						// 16 and (336 + 108 + 180)*100/1020 = 61.
						int progress = (left - width - widthtip / 2) * 100
								/ (CommUtil.getSrceenParams(activity).widthPixels - marginLRTip * 2);
						int progress1 = (left + width + widthtip * 3 / 2) * 100
								/ (CommUtil.getSrceenParams(activity).widthPixels - marginLRTip * 2);
						seekbar.setProgress(progress1);
						seekbar.setSecondaryProgress(progress);
						mOrderInfo.setTip_amount(tips.get(index));
						oldtip = index;
					} else {
						final ConfigDialog mConfigDialog = new ConfigDialog(activity, "是否取消小费?");
						mConfigDialog.show();
						mConfigDialog.setYesListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Tips.get(index).setBackgroundResource(R.drawable.ball_on);
								mOrderInfo.setTip_amount("");
								seekbar.setProgress(0);
								seekbar.setSecondaryProgress(0);
								oldtip = -1;
								mConfigDialog.dismiss();
							}
						});
						mConfigDialog.setNoListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mConfigDialog.dismiss();
							}
						});
					}
				}
			});
		}
	}

	/**
	 * index is captured before timeListNum is incremented, so each row's listener always edits its
	 * own slot; the picker opens right away for the new row.
	 */
	protected void comtinueOrder() {
		final int index = timeListNum;
		View timeItem = LayoutInflater.from(this).inflate(R.layout.order_time_item, null);
		ll_timelist.addView(timeItem);
		mLLtimelist.add((LinearLayout) timeItem.findViewById(R.id.ll_time));
		mTVtimelist.add((TextView) timeItem.findViewById(R.id.tv_time));
		mLLtimelist.get(index).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showComtinueOrderTimeDialog(index);
			}
		});
		showComtinueOrderTimeDialog(index);
		timeListNum++;
	}

	/**
	 * Same picker and parsing as the first day in onClick, but the result is stored under key
	 * index + 1.
	 */
	protected void showComtinueOrderTimeDialog(final int index) {
		new WheelDialog(SubmitOrderActivity.this).builder("选择时间#短期", DataServer.getTempDates())
				.setTips("日期", "开始时间", "服务时长")
				.setonDataPicListener(new WheelDialog.onDataPicListener() {
					@Override
					public void onDataPic(String[] arr) {
						String date = Calendar.getInstance().get(Calendar.YEAR) + "年" + arr[0] + " " + arr[1] + " ("
								+ arr[2] + ")";
						String time = "";
						// Start times of four characters or fewer get a leading zero, e.g. "8:00"
						// becomes "08:00".
						if (arr[1].length() > 4) {
							time = arr[1];
						} else {
							time = "0" + arr[1];
						}
						// Characters 0-2 and 3-5 of the date label are taken as month and day, so
						// the label needs at least five characters.
						String start_time = Calendar.getInstance().get(Calendar.YEAR) + "-" + arr[0].substring(0, 2)
								+ "-" + arr[0].substring(3, 5) + " " + time;
						// 查看当日是否已有订单
						if (mDb_start_times.toString().contains(start_time.substring(5, 10))) {
							ToastUtils.show("当日已有订单！");
						} else {
							mTVtimelist.get(index).setText(date);
							mTVtimelist.get(index).setTextColor(Color.parseColor("#333333"));
							mDb_start_times.remove(index + 1);
							mDb_week_times.remove(index + 1);
							mDb_hours.remove(index + 1);

							mDb_start_times.put(index + 1, start_time);
							// Weekday is the last two characters of the date label; hours is the
							// duration label minus its last two characters.
							mDb_week_times.put(index + 1, arr[0].substring(arr[0].length() - 2));
							mDb_hours.put(index + 1, arr[2].substring(0, arr[2].length() - 2));
						}
						Log.e("mDb_start_times" + (index + 1), mDb_start_times.toString());
					}
				}).show();
	}

	private void createDbOrder() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("memberid", SpUtil.get("memberid"));
		// Logs an analytics event tagged with the member id before the request.
		MobclickAgent.onEvent(activity, "createDbOrder",map);
		// Order type is set again from isTemp right before the post, so it always matches the form
		// mode.
		mOrderInfo.setOrder_type(isTemp ? "5" : "6");
		// Both submit buttons are disabled before the request to block a second submission, and
		// enabled again when it fails.
		tv_recruit.setClickable(false);
		tv_publish.setClickable(false);
		Api.fetchOnce("createDbOrder", ParamsUtil.getParamsFromObj(mOrderInfo), new FetchListener() {
			@Override
			public void onSuccess(Message msg) {
				ToastUtils.show("订单提交成功");
				mCustomProgressDialog.dismiss();
				// The new order number comes from the response JSON and is kept on the order
				// passed to the detail screen.
				String order_num = ((JSONObject) msg.obj).optString("order_num");
				mOrderInfo.setOrder_num(order_num);
				// For long-term orders the bracketed array strings set on submit are swapped for
				// the plain start, salary and days values before the order is handed on.
				if(!isTemp) {
					mOrderInfo.setDb_start_time(long_db_start_time);
					mOrderInfo.setWait_payment_amount(et_payment.getText().toString().trim());
					mOrderInfo.setDb_days(long_db_days);
				}
				Intent it = new Intent(activity, MasterOrderInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("mOrderInfo", mOrderInfo);
				it.putExtras(bundle);
				startActivity(it);
				// Finishing here means Back from the detail screen does not return to the filled
				// form.
				finish();
			}

			@Override
			public void onFail(int resultCode, String message) {
				ToastUtils.show(message);
				mCustomProgressDialog.dismiss();
				tv_recruit.setClickable(true);
				tv_publish.setClickable(true);
			}
		});
	}
	
	/**
	 * Fills the driver panel from the cached target driver and then removes that cache entry; the
	 * avatar opens the driver's detail screen.
	 */
	private void initDriverInfo() {
		tv_drivertips.setText(isZhiyue ? "直约机手" : "优先推荐机手");
		mDriverInfo = (DriverInfo) AppCache.getCache("target_driverInfo");
		ImageLoader.getInstance().displayImage(Constant.DOMAIN + mDriverInfo.getFront_photo(), im_user,
				DTApplication.mDriveroptions);
		im_user.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppCache.getAppStore().isGetFristDriver = true;
				Intent it = new Intent(activity, DriverInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("mDriverInfo", mDriverInfo);
				it.putExtras(bundle);
				startActivity(it);
			}
		});
		name.setText(mDriverInfo.getName());
		// A rank id of n shows the drawable at index n - 1 of mRank_ResId.
		if (CommUtil.isInteger(mDriverInfo.getRank_id()) && Integer.parseInt(mDriverInfo.getRank_id()) > 0
				&& Integer.parseInt(mDriverInfo.getRank_id()) < DataServer.mRank_ResId.length)
			ViewUtil.setDrawableRight(name, DataServer.mRank_ResId[Integer.parseInt(mDriverInfo.getRank_id()) - 1]);
		age.setText(mDriverInfo.getAge() + "岁");
		driveage.setText("驾龄:" + mDriverInfo.getDrive_age() + "年");
		rm_ratingBar.setMax(100); // 最大100分
		if (CommUtil.isDouble(mDriverInfo.getAver()))
			rm_ratingBar.setProgress((int) (Double.parseDouble(mDriverInfo.getAver()) * 100 / 5));
		time.setText("服务:" + mDriverInfo.getOrder_count() + "单");// 条数
		tv_commentNum.setText("(" + mDriverInfo.getComment_count() + "人评价)");
		rm_ratingBar.setMax(100);
		rm_ratingBar.setIsIndicator(true);
		AppCache.removeCache("target_driverInfo");
	}

	/**
	 * Rebuilds the selectable work tags for the order's device type and shows them in place of the
	 * free-text box.
	 */
	@SuppressLint("InflateParams")
	private void initTags() {
		ll_tags.removeAllViews();
		showViews(ll_tagbox).hideViews(ll_et_content);
		int length = 0;
		LinearLayout current_line = null;
		mTVTags = new ArrayList<TextView>();
		List<String> data = new ArrayList<String>();
		try {
			// Tags are read from the stored "work_content" JSON under the device type; a parse
			// failure or an empty list falls back to the free-text box.
			data = CommUtil.JSONArray2List(new JSONObject(SpUtil.get("work_content")).optJSONArray(mOrderInfo.getDev_type()));
		} catch (JSONException e) {
			showViews(ll_et_content).hideViews(ll_tagbox);
			e.printStackTrace();
		}
		if (data == null || data.size() == 0)
			showViews(ll_et_content).hideViews(ll_tagbox);
		LinearLayout.LayoutParams line_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams tag_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		int lr = DpUtils.dipToPx(5);
		int padding = DpUtils.dipToPx(15);
		int margin = DpUtils.dipToPx(8);
		tag_lp.setMargins(margin, lr, margin, lr);
		for (final String s : data) {
			// A new row starts when the running character count is zero or would pass 13. Example
			// with tags of 4, 5 and 6 characters: 4 opens a row, 4+5=9 stays on it, 9+6=15 starts
			// a new row holding 6.
			if (length <= 0 || !(s.length() + length <= 13)) {
				length = s.length();
				LinearLayout line = new LinearLayout(activity);
				line.setLayoutParams(line_lp);
				line.setOrientation(LinearLayout.HORIZONTAL);
				line.setPadding(padding, 0, lr, 0);
				ll_tags.addView(line);
				current_line = line;
			} else {
				length = length + s.length();
			}
			final TextView Tag = new TextView(activity);
			// Each tag's view tag holds its selected flag, which getWork_content reads.
			Tag.setTag(false);
			Tag.setText(s);
			Tag.setLayoutParams(tag_lp);
			Tag.setPadding(lr, lr, lr, lr);
			Tag.setBackgroundResource(R.drawable.black_squre);
			Tag.setTextColor(Color.parseColor("#d0d0d0"));
			Tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "其它" tag does not toggle; it shows the free-text box and opens the
					// keyboard.
					if (Tag.getText().toString().equals("其它")) {
						ll_et_content.setVisibility(View.VISIBLE);
						CommUtil.showKeyboard(et_content);
					} else {
						if ((boolean) Tag.getTag()) {
							Tag.setTag(false);
							Tag.setTextColor(Color.parseColor("#d0d0d0"));
							Tag.setBackgroundResource(R.drawable.black_squre);
						} else {
							Tag.setTag(true);
							Tag.setTextColor(Color.parseColor("#ff7200"));
							Tag.setBackgroundResource(R.drawable.yellow_squre);
						}
					}
				}
			});
			current_line.addView(Tag);
			mTVTags.add(Tag);
		}
	}

	/**
	 * Result is the free text followed by a space and the text of each selected tag, in display
	 * order.
	 */
	private String getWork_content() {
		String work_content = et_content.getText().toString();
		if (mTVTags != null && mTVTags.size() > 0) {
			for (TextView Tag : mTVTags) {
				if ((boolean) Tag.getTag())
					work_content += " " + Tag.getText().toString();
			}
			return work_content;
		} else {
			return work_content;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the device-pick flag and the stored dev_id so the next form starts with no device
		// chosen.
		AppCache.removeCache("isGetDev");
		SpUtil.push("dev_id", "");
		super.onDestroy();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(final View v) {
		// All clickable views registered in initView are handled in this one switch by view id.
		switch (v.getId()) {
		case R.id.ll_add:
			Intent it = new Intent(SubmitOrderActivity.this, ServerAdressActivity.class);
			startActivity(it);
			break;
		case R.id.ll_dev:
			// Flag left in AppCache for the device list screen; onDestroy removes it.
			AppCache.addCache("isGetDev", "true");
			Intent it1 = new Intent(SubmitOrderActivity.this, DevListActivity.class);
			it1.putExtra("type", "pick");
			startActivity(it1);
			break;
		case R.id.ll_time:// 服务时间
			// Short-term first day is stored in slot 0 of the maps, and a device must be picked
			// before it.
			if (isTemp) {
				if (CommUtil.isEmpty(SpUtil.get("dev_id"))) {
					ToastUtils.show("请先选择服务设备");
				} else {
					new WheelDialog(SubmitOrderActivity.this).builder("选择时间#短期", DataServer.getTempDates())
							.setTips("日期", "开始时间", "服务时长")
							.setonDataPicListener(new WheelDialog.onDataPicListener() {
								@Override
								public void onDataPic(String[] arr) {
									String date = Calendar.getInstance().get(Calendar.YEAR) + "年" + arr[0] + " " + arr[1]
											+ " (" + arr[2] + ")";
									String time = "";
									if (arr[1].length() > 4) {
										time = arr[1];
									} else {
										time = "0" + arr[1];
									}
									String start_time = Calendar.getInstance().get(Calendar.YEAR) + "-"
											+ arr[0].substring(0, 2) + "-" + arr[0].substring(3, 5) + " " + time;
									// 查看当日是否已有订单
									if (mDb_start_times.toString().contains(start_time.substring(5, 10))) {
										ToastUtils.show("当日已有订单！");
									} else {
										mDb_start_times.put(0, start_time);
										mDb_week_times.put(0, arr[0].substring(arr[0].length() - 2));
										mDb_hours.put(0, arr[2].substring(0, arr[2].length() - 2));
										tv_time.setText(date);
										tv_time.setTextColor(Color.parseColor("#333333"));
									}
									Log.e("mDb_start_times" + 0, mDb_start_times.toString());
								}
							}).show();
				}
			} else {
				// Long-term picker gives month, day and number of days; the start always gets the
				// time 08:00.
				new WheelDialog(SubmitOrderActivity.this).builder("选择时间#长期", DataServer.getLongDates())
						.setTips("月", "日", "天数")
						.setonDataPicListener(new WheelDialog.onDataPicListener() {
							@Override
							public void onDataPic(String[] arr) {
								String date = arr[0] + arr[1] + " 起 (" + arr[2] + ")";
								tv_time.setText(date);
								tv_time.setTextColor(Color.parseColor("#333333"));
								long_db_start_time = arr[0].substring(0, arr[0].length() - 1).replace("年", "-") + "-"
										+ arr[1].substring(0, arr[1].length() - 1) + " 08:00";
								// Day count is the third label minus its last character.
								long_db_days = arr[2].substring(0, arr[2].length() - 1);
							}
						}).show();
			}
			break;
		case R.id.tv_close:
			finish();
			break;
		case R.id.tv_agreement:
			startActivity(new Intent(activity, WebViewActivity.class)
				.putExtra("shareTitle","机械管家长期协议")
				.putExtra("shareDes","机械管家长期协议")
				.putExtra("shareImg", "http://static.example/Public/Home/images/applogo.png")
				.putExtra("title", "长期协议")
				.putExtra("type", "http://web.example/db1210/agreement.html")
				);
			break;
		case R.id.im_price:
			startActivity(new Intent(activity, WebViewActivity.class)
			.putExtra("shareTitle","机械管家代班价格说明")
			.putExtra("shareDes","机械管家代班价格说明")
			.putExtra("shareImg", "http://static.example/Public/Home/images/applogo.png")
			.putExtra("title", "价格说明")
			.putExtra("type", "http://web.example/db1210/serviceOwner.html")
			);
			break;
		case R.id.ll_neardrivers:
			// Sets the same first-driver flag as the avatar click before opening the nearby
			// drivers list.
			AppCache.getAppStore().isGetFristDriver = true;
			Intent it2 = new Intent(SubmitOrderActivity.this, NearDriversActivity.class);
			startActivity(it2);
			break;
		case R.id.tv_recruit:
		case R.id.tv_publish:
			// Values are copied into the order first; the checks below then run in order: device,
			// time, address, salary as an integer, and a salary of at least 4000.
			mOrderInfo.setWork_content(getWork_content());
			if (isTemp) {
				// mDb_start_times is passed as the first map every time, so hours, start times and
				// weekdays come out in the same slot order.
				mOrderInfo.setDb_hours(CommUtil.TimeSort(mDb_start_times, mDb_hours));
				mOrderInfo.setDb_start_time(CommUtil.TimeSort(mDb_start_times, mDb_start_times));
				mOrderInfo.setDb_week_time(CommUtil.TimeSort(mDb_start_times, mDb_week_times));
			} else {
				// Long-term start and days are sent as one-element JSON array strings.
				mOrderInfo.setDb_start_time("[\"" + long_db_start_time + "\"]");
				mOrderInfo.setWait_payment_amount(et_payment.getText().toString().trim());
				mOrderInfo.setDb_days("[\"" + long_db_days + "\"]");
			}
			
			if (CommUtil.isEmpty(mOrderInfo.getDev_id())) {
				ToastUtils.show("请选择服务设备！");
			} else if(CommUtil.isEmpty(isTemp ? mOrderInfo.getDb_start_time() : long_db_start_time)) {
				ToastUtils.show("请选择服务时间！");
			} else if(CommUtil.isEmpty(mOrderInfo.getDb_position())) {
				ToastUtils.show("请选择服务地点！");
			} else if(!isTemp && !CommUtil.isInteger(mOrderInfo.getWait_payment_amount())) {
				ToastUtils.show("请输入正确的薪酬！");
			} else if(!isTemp && CommUtil.isInteger(mOrderInfo.getWait_payment_amount())
					&& Integer.parseInt(mOrderInfo.getWait_payment_amount()) < 4000) {
				ToastUtils.show("月薪最低4000！");
			} else {
				if(isZhiyue) {
					mOrderInfo.setZy_driver_memberid(mDriverInfo.getMemberid());
				}
				if(isTemp) {
					createDbOrder();
				} else {
					// Long-term orders are posted only after the contract dialog is accepted;
					// declining just closes it.
					final AgreementDialog mAgreementDialog = new AgreementDialog(activity, "《长期驾驶员招聘合同书》",
							"http://web.example/db1210/contract.html");
					mAgreementDialog.show();
					mAgreementDialog.setYesListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mAgreementDialog.dismiss();
							createDbOrder();
						}
					});
					mAgreementDialog.setNoListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mAgreementDialog.dismiss();
						}
					});
				}
			}
			break;
		case R.id.tv_continue:
			if(CommUtil.isEmpty(SpUtil.get("dev_id"))) {
				ToastUtils.show("请先选择服务设备");
			} else if(timeListNum > 5) {
				ToastUtils.show("续单不能超过七天！");
			} else {
				final ConfigDialog mConfigDialog = new ConfigDialog(activity, "是否确认续单",
						"该机手将继续为您完成后续工作日的工作");
				mConfigDialog.show();
				mConfigDialog.setYesListener(new OnClickListener() {
					public void onClick(View view) {
						mConfigDialog.dismiss();
						comtinueOrder();
					}
				});
				mConfigDialog.setNoListener(new OnClickListener() {
					public void onClick(View view) {
						mConfigDialog.dismiss();
					}
				});
			}
			break;
		}
	}
}
