/*
 * Builds a bottom sheet dialog of side-by-side wheel columns and hands the selected texts of those
 * columns to a listener. builder fills one column per list in mdata, or, when mdata is null, three
 * linked province, city and county wheels from AddressData. A "#" suffix in the title picks a mode
 * whose change listeners refill later columns when an earlier column moves. OK copies each
 * column's current text into the shared date array; for date picks it may first ask the server
 * before calling the listener. Call builder before setTips or show, because both use views and the
 * dialog that builder creates.
 */
package cn.com.renrovan.layout;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.util.AddressData;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.DpUtils;
import cn.com.renrovan.base.util.MD5Tools;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.beans.Param;
import cn.com.renrovan.view.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class WheelDialog {
	/**
	 * Columns in left-to-right order. The mode listeners refer to them by index 0, 1 and 2, and OK
	 * reads them in this order.
	 */
	private List<WheelView> mWheelViews;
	private Context context;
	private Dialog dialog;
	private Display display;
	private LinearLayout ll_tips,ll_content;
	private TextView tv_ok,tv_cancel,tv_title,tv_tip1,tv_tip2,tv_tip3;
	/**
	 * Rebuilt on each OK press with one entry per column, then passed to the listener.
	 */
	private String[] date;
	private onDataPicListener mOnDataPicListener;
	/**
	 * Receives one string per column, in column order, with any "#" and the text after it removed.
	 */
	public interface onDataPicListener{
		void onDataPic(final String[] date);
	};
	/**
	 * Keeps only the context and the default display; every view is created later in builder.
	 */
	public WheelDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}
	@SuppressLint("SimpleDateFormat")
	public WheelDialog builder(final String title,final List<List<String>> mdata) {
		final LayoutAnimationController anim = AnimationUtils.loadLayoutAnimation(context, R.anim.list_item_bottom_anim);
		
		View view = LayoutInflater.from(context).inflate(R.layout.layout_wheel_dialog, null);
		// Together with the zero x/y offsets set below, this makes the sheet span the full display
		// width.
		view.setMinimumWidth(display.getWidth());
		mWheelViews = new ArrayList<>();
		ll_content=(LinearLayout) view.findViewById(R.id.ll_content);
		ll_tips =(LinearLayout) view.findViewById(R.id.ll_tips);
		tv_ok=(TextView) view.findViewById(R.id.tv_ok);
		tv_cancel=(TextView) view.findViewById(R.id.tv_cancel);
		tv_title=(TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(title.split("#")[0]);
		tv_tip1=(TextView) view.findViewById(R.id.tv_tip1);
		tv_tip2=(TextView) view.findViewById(R.id.tv_tip2);
		tv_tip3=(TextView) view.findViewById(R.id.tv_tip3);
		// Each column gets width 0 and weight 1, so all columns share the row equally, and a
		// height of 200dp.
		if(mdata!=null){
			for(int i=0;i<mdata.size();i++){
				WheelView _WheelView=new WheelView(context);
				_WheelView.setDividerHeight(0);
				LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(0, DpUtils.dipToPx(200), 1);
				_WheelView.setLayoutParams(lp);
				_WheelView.setVerticalScrollBarEnabled(false);
				_WheelView.setLayoutAnimation(anim);
				ll_content.addView(_WheelView);
				mWheelViews.add(_WheelView);
				_WheelView.setData(context, mdata.get(i));
			}
			// The 日期 mode needs at least three columns; columns 1 and 2 are replaced by months and
			// days counting down from today.
			if(title.split("#").length==2 &&title.split("#")[1].equals("日期")){
				final List<String> mMonthDlist=new ArrayList<>();
				final List<String> mDayDlist=new ArrayList<>();
				final Calendar mNowcalendar=Calendar.getInstance();
				
				// Calendar.MONTH is zero-based, hence the +1. For example, in March, index 2
				// becomes 3 and yields 03月, 02月, 01月; numbers under 10 get a leading "0".
				for(int i=mNowcalendar.get(Calendar.MONTH)+1;i>0;i--){
					mMonthDlist.add(new StringBuilder(String.valueOf((i>=10?i:"0"+i))).append("月").toString());
				}
				for(int i=mNowcalendar.get(Calendar.DAY_OF_MONTH);i>0;i--){
					mDayDlist.add(new StringBuilder(String.valueOf((i>=10?i:"0"+i))).append("日").toString());
				}
				
				mWheelViews.get(1).setData(context, mMonthDlist);
				mWheelViews.get(2).setData(context, mDayDlist);
				// When the year moves, the months are rebuilt first: up to the current month for
				// the current year, all 12 for any other year. The days are rebuilt after that.
				mWheelViews.get(0).setOnChangeListener(new WheelView.onChangeListener(){

					@Override
					public void onChange(int pos) {
						String date=mWheelViews.get(0).mAdapter.getData();
						// Drops the last character and turns "年" into "-".
						// DateFormat.parse(String) need not consume the whole text, so the "yyyy"
						// pattern only reads the leading year.
						String strdate= date.substring(0,date.length()-1).replace("年","-");
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy");
						SimpleDateFormat mDaysdf=new SimpleDateFormat("yyyy-MM");
						Calendar calendar = new GregorianCalendar();
						try {
							Date time=sdf.parse(strdate);
							calendar.setTime(time);
							
							final List<String> mMDlist=new ArrayList<>();
							int max_month=calendar.get(Calendar.YEAR)==mNowcalendar.get(Calendar.YEAR)?(mNowcalendar.get(Calendar.MONTH)+1):12;
							for(int i=max_month;i>0;i--){
								mMDlist.add(new StringBuilder(String.valueOf((i>=10?i:"0"+i))).append("月").toString());
							}
							mWheelViews.get(1).setData(context, mMDlist);
							// Joins the year text, with "年" turned into "-", to whatever column 1
							// reports after the reload. The "yyyy-MM" pattern reads the leading
							// year and month and ignores any trailing text.
							String b=new StringBuilder(String.valueOf(mWheelViews.get(0).mAdapter.getData().replace("年","-"))
											).append(mWheelViews.get(1).mAdapter.getData().replace("日","")
											).toString();
							Date mDataTime=mDaysdf.parse(b);
							calendar.setTime(mDataTime);
							final List<String> mDlist=new ArrayList<>();
							// The current year and month end at today; any other month ends at its
							// real length. For example, February 2024 gives 29 down to 1.
							int max_day=calendar.get(Calendar.YEAR)==mNowcalendar.get(Calendar.YEAR)&&mNowcalendar.get(Calendar.MONTH)==calendar.get(Calendar.MONTH)?
										mNowcalendar.get(Calendar.DAY_OF_MONTH):calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
							for(int i=max_day;i>0;i--){
										mDlist.add(new StringBuilder(String.valueOf((i>=10?i:"0"+i))).append("日").toString());
								}
							mWheelViews.get(2).setData(context, mDlist);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
					}});
				// A month change rebuilds only the days, using the same day rule as the year
				// listener.
				mWheelViews.get(1).setOnChangeListener(new WheelView.onChangeListener(){

					@Override
					public void onChange(int pos) {
						
						String date=mWheelViews.get(0).mAdapter.getData();
						String strdate= date.substring(0,date.length()-1).replace("年","-");
						SimpleDateFormat mDaysdf=new SimpleDateFormat("yyyy-MM");
						Calendar calendar = new GregorianCalendar();
						try {
							String b=new StringBuilder(String.valueOf(mWheelViews.get(0).mAdapter.getData().replace("年","-"))
											).append(mWheelViews.get(1).mAdapter.getData().replace("日","")
											).toString();
							Date mDataTime=mDaysdf.parse(b);
							calendar.setTime(mDataTime);
							final List<String> mDlist=new ArrayList<>();
							int max_day=calendar.get(Calendar.YEAR)==mNowcalendar.get(Calendar.YEAR)&&mNowcalendar.get(Calendar.MONTH)==calendar.get(Calendar.MONTH)?
									mNowcalendar.get(Calendar.DAY_OF_MONTH):calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
							for(int i=max_day;i>0;i--){
									mDlist.add(new StringBuilder(String.valueOf((i>=10?i:"0"+i))).append("日").toString());
							}
							mWheelViews.get(2).setData(context, mDlist);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
					}});
				}else if(title.split("#").length==2 &&title.split("#")[1].equals("长期")){
					final List<String> mDlist=new ArrayList<>();
					final Calendar calendar_end=Calendar.getInstance();
					for(int i=calendar_end.get(Calendar.DAY_OF_MONTH)+1;i<=calendar_end.getActualMaximum(Calendar.DAY_OF_MONTH);i++){
						mDlist.add(new StringBuilder(String.valueOf(i>=10?i:"0"+i)).append("日").toString());
					}
					mWheelViews.get(1).setData(context, mDlist);
					mWheelViews.get(0).setOnChangeListener(new WheelView.onChangeListener(){

						@Override
						public void onChange(int pos) {
							
							String date=mWheelViews.get(0).mAdapter.getData();
							String strdate= date.substring(0,date.length()-1).replace("年","-");
							// The "yyyy-MM" pattern needs the text to start with a year, then "-",
							// then a month, so column 0 here must carry both.
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM");
							Calendar calendar = new GregorianCalendar();
							try {
								Date time=sdf.parse(strdate);
								calendar.setTime(time);

								final List<String> mDlist=new ArrayList<>();
								// In the current month days start the day after today, as in the
								// first list; in any other month they start at 1 and run to month end.
								int max_day=calendar.get(Calendar.YEAR)==calendar_end.get(Calendar.YEAR)&&calendar_end.get(Calendar.MONTH)==calendar.get(Calendar.MONTH)?
										calendar_end.get(Calendar.DAY_OF_MONTH)+1:1;
								for(int i=max_day;
										i<=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);i++){
											mDlist.add(new StringBuilder(String.valueOf(i>=10?i:"0"+i)).append("日").toString());
								}
								mWheelViews.get(1).setData(context, mDlist);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
						}});
				}else if(title.split("#").length==2 &&(title.split("#")[1].equals("短期")||title.split("#")[1].equals("送油"))){
					final List<String> mDlist=new ArrayList<>();
					int min_h=CommUtil.getHour()+(title.split("#")[1].equals("短期")?3:1);
					for(int i=min_h;i<24;i++){
						// for 送油 the first hour is marked as immediate delivery
						if(i==min_h){
							mDlist.add(new StringBuilder(String.valueOf(i)).append(":00").append(title.split("#")[1].equals("短期")?"":"前(立即配送)").toString());
						}else{
							mDlist.add(new StringBuilder(String.valueOf(i)).append(":00").append(title.split("#")[1].equals("短期")?"":"前").toString());
						}
					}
					mWheelViews.get(1).setData(context, mDlist);
					// Only a column 0 text containing "今天" gets the computed hours; any other day
					// gets the fixed DataServer.times list for 短期 or DataServer.rangetimes
					// otherwise.
					mWheelViews.get(0).setOnChangeListener(new WheelView.onChangeListener(){

						@Override
						public void onChange(int pos) {
							try {
								if(mWheelViews.get(0).mAdapter.getData().contains("今天")){
									mWheelViews.get(1).setData(context, mDlist);
								}else{
									mWheelViews.get(1).setData(context, title.split("#")[1].equals("短期")? Arrays.asList(DataServer.times):Arrays.asList(DataServer.rangetimes));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}});
			
				}else if(title.split("#").length==3 &&title.split("#")[1].equals("分期")){
					final Calendar oldcal=Calendar.getInstance();
					String last_end_time=title.split("#")[2];
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					try {
						oldcal.setTime(sdf.parse(last_end_time));
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					final List<String> mDlist=new ArrayList<>();
					final Calendar mNowcalendar=Calendar.getInstance();
					boolean isInThisMonth=oldcal.get(Calendar.YEAR)==mNowcalendar.get(Calendar.YEAR)&&mNowcalendar.get(Calendar.MONTH)==oldcal.get(Calendar.MONTH);
					// Days run from the day after the last end date up to today, if that date is
					// in this month, or else to the end of that month. For example, an end date of
					// the 10th with today the 20th of the same month gives 11日…20日.
					for(int i=oldcal.get(Calendar.DAY_OF_MONTH)+1;i<=(isInThisMonth?mNowcalendar.get(Calendar.DAY_OF_MONTH):oldcal.getActualMaximum(Calendar.DAY_OF_MONTH));i++){
						mDlist.add(new StringBuilder(String.valueOf(i>=10?i:"0"+i)).append("日").toString());
					}
					mWheelViews.get(1).setData(context, mDlist);
					mWheelViews.get(0).setOnChangeListener(new WheelView.onChangeListener(){

						@Override
						public void onChange(int pos) {
							// In the end date's month the first day is the one after it, otherwise
							// 1. In the current month the last day is today, otherwise the month's
							// end.
							String date=mWheelViews.get(0).mAdapter.getData();
							String strdate= date.substring(0,date.length()-1).replace("年","-");
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM");
							Calendar calendar_page = new GregorianCalendar();
							try {
								Date time=sdf.parse(strdate);
								calendar_page.setTime(time);
								final List<String> mDlist=new ArrayList<>();
								boolean inLastEndMonth=calendar_page.get(Calendar.YEAR)==oldcal.get(Calendar.YEAR)&&oldcal.get(Calendar.MONTH)==calendar_page.get(Calendar.MONTH);
								boolean inCurrentMonth=calendar_page.get(Calendar.YEAR)==mNowcalendar.get(Calendar.YEAR)&&mNowcalendar.get(Calendar.MONTH)==calendar_page.get(Calendar.MONTH);
								for(int i= 
										(inLastEndMonth?oldcal.get(Calendar.DAY_OF_MONTH)+1:1);i<=
										(inCurrentMonth?mNowcalendar.get(Calendar.DAY_OF_MONTH):calendar_page.getActualMaximum(Calendar.DAY_OF_MONTH));i++){
									mDlist.add(new StringBuilder(String.valueOf(i>=10?i:"0"+i)).append("日").toString());
								}
								// An empty range leaves column 1 showing its previous days rather
								// than clearing it.
								if(mDlist.size()>0){
									mWheelViews.get(1).setData(context, mDlist);
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
						}});
				}
			
		}else{
			//城市
					LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(0, DpUtils.dipToPx(200), 1);
			//省
					final WheelView  mWheelView1=new WheelView(context);
					mWheelView1.setDividerHeight(0);
		            mWheelView1.setLayoutParams(lp);
		            mWheelView1.setVerticalScrollBarEnabled(false);
					mWheelView1.setLayoutAnimation(anim);
					ll_content.addView(mWheelView1);
					mWheelViews.add(mWheelView1);
		            mWheelView1.setData(context, Arrays.asList(AddressData.PROVINCES));
					//市
					final WheelView  mWheelView2=new WheelView(context);
					mWheelView2.setDividerHeight(0);
		            mWheelView2.setLayoutParams(lp);
					mWheelView2.setLayoutAnimation(anim);
		            mWheelView2.setVerticalScrollBarEnabled(false);
					ll_content.addView(mWheelView2);
					mWheelViews.add(mWheelView2);
		            mWheelView2.setData(context, Arrays.asList(AddressData.CITIES[0]));
					//区
					final WheelView  mWheelView3=new WheelView(context);
					mWheelView3.setDividerHeight(0);
		            mWheelView3.setLayoutParams(lp);
					mWheelView3.setLayoutAnimation(anim);
		            mWheelView3.setVerticalScrollBarEnabled(false);
					ll_content.addView(mWheelView3);
					mWheelViews.add(mWheelView3);
					mWheelView3.setData(context, Arrays.asList(AddressData.COUNTIES[0][0]));
					
					// Moving the province reloads its cities and resets the counties to that
					// province's first city. A bad index is printed and leaves the columns
					// unchanged.
					mWheelView1.setOnChangeListener(new WheelView.onChangeListener(){

						@Override
						public void onChange(int pos) {
							try {
								if(AddressData.CITIES.length>=pos && AddressData.COUNTIES.length>=pos){
									mWheelView2.setData(context, Arrays.asList(AddressData.CITIES[pos]));
									mWheelView3.setData(context, Arrays.asList(AddressData.COUNTIES[pos][0]));
								}
							}catch(ArrayIndexOutOfBoundsException  e){
								e.printStackTrace();
							}
						}});
					// Counties are looked up by the province column's current position and the
					// chosen city position.
					mWheelView2.setOnChangeListener(new WheelView.onChangeListener(){
						@Override
							public void onChange(int pos) {
								try{
								if(AddressData.COUNTIES[mWheelView1.getPosition()].length>=pos){
									mWheelView3.setData(context, Arrays.asList(AddressData.COUNTIES[mWheelView1.getPosition()][pos]));
								}
								}catch(ArrayIndexOutOfBoundsException  e){
									e.printStackTrace();
								}
							}});	
		}
			// Closes the dialog without calling the listener.
			tv_cancel.setOnClickListener(new View.OnClickListener(){
				@Override
			public void onClick(View v) {
				dialog.dismiss();
			}});
			tv_ok.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// A "#" in any column's text marks the pick as a date pick; only the part
					// before the "#" is kept.
					boolean isDatePic=false;date=new String[mWheelViews.size()];
					for(int i=0;i<mWheelViews.size();i++){
						String data=mWheelViews.get(i).mAdapter.getData();
						if(data.contains("#")){
							data=data.split("#")[0];
							isDatePic=true;
						}
						date[i]=data;
					}
					// Builds "year-MM-dd hour" from the current year, characters 0–1 and 3–4 of
					// date[0], and date[1]. date[1] gets a "0" prefix when it has four or fewer
					// characters, for example "9:00" becomes "09:00".
					if(isDatePic && title.split("#")[1].equals("送油")==false){
						String s=date[1].length()>4?date[1]:"0"+date[1];
						String start_time=new StringBuilder(
								String.valueOf(
										Calendar.getInstance().get(Calendar.YEAR))).append("-")
										.append(date[0].substring(0, 2)).append("-")
										.append(date[0].substring(3, 5)).append(" ")
										.append(s)
									.toString();
						// MD5Tools.GetMD5 hashes the list before chdata is added, so the hash
						// covers only the five preceding params; keep this order.
						List<Param> params=new ArrayList<Param>();
						params.add(new Param("usersession", SpUtil.get("session")));
						params.add(new Param("memberid", SpUtil.get("memberid")));
						params.add(new Param("role", SpUtil.get("role")));
						params.add(new Param("dev_id", SpUtil.get("dev_id")));
						params.add(new Param("db_start_time", start_time));
						String strMD5 = MD5Tools.GetMD5(params);
						params.add(new Param("chdata", strMD5));
						// onSuccess shows a toast and keeps the dialog open without calling the
						// listener; onFail delivers the picks and closes the dialog.
						Api.fetch("decide_db_order",params , new FetchListener(){

							@Override
							public void onSuccess(Message msg) {
								ToastUtils.show("当日已有订单不能重复预约！");
							}

							@Override
							public void onFail(int msg, String errorMsg) {
								mOnDataPicListener.onDataPic(date);
								dialog.dismiss();
							}});
					}else{
						mOnDataPicListener.onDataPic(date);
						dialog.dismiss();
					}
					
				}});
		
		// Created last; the click listeners above read the dialog field only when clicked, by
		// which time it is set.
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// Anchors the window to the bottom-left corner with zero offsets.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return this;
	}
	/**
	 * Makes the tips row visible and fills its three labels; it uses views created in builder.
	 */
	public WheelDialog setTips(String s1,String s2,String s3){
		ll_tips.setVisibility(View.VISIBLE);
		tv_tip1.setText(s1);
		tv_tip2.setText(s2);
		tv_tip3.setText(s3);
		return this;
	}
	/**
	 * Must be set before OK is pressed, since every delivery path calls this listener directly.
	 */
	public WheelDialog setonDataPicListener(onDataPicListener onDataPicListener){
		this.mOnDataPicListener=onDataPicListener;
		return this;
	}
	/**
	 * Shows the dialog that builder created.
	 */
	public void show() {
		dialog.show();
	}

}
