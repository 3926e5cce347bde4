/*
 * Holds the app's static lookup tables (label arrays, drawable id arrays, price strings) and
 * builds picker data from them and from JSON arrays that SpUtil returns for fixed keys. The map
 * getters parse a stored array once and keep the map in a static field, so later calls return that
 * same map even if the stored string changes; the list getters reparse on every call. The date
 * helpers step a Calendar day by day and format each day with SimpleDateFormat to build the
 * columns of multi-column pickers. getcityList reads mJYCitys directly, so getJYCitys must have
 * run first.
 */
package cn.com.renrovan;

import android.annotation.SuppressLint;

import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.StringUtil;
import cn.com.renrovan.beans.CityBean;
import cn.com.renrovan.beans.JYCity;
import cn.com.renrovan.beans.Jyq_Tag;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale") 
public class DataServer {
	public static String[] mRoles = new String[]{"机主", "机手", "加油车"};
	public static String[] mRentPayTypes = new String[]{"现款", "工期结束付款", "协商付款"};
	public static String[] nums = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
	public static int[] oil_price_position = new int[]{11,14,16,23,26,28};
	public static int[] oil_setprice_position = new int[]{4,7,9};
	/**
	 * The three empty strings at each end pad the list; the priced entries sit at indexes 3 to 23
	 * of the 27.
	 */
	public static String[] mOilPrice = new String[]{
		"","","",
		"4.50","4.60","4.70","4.80","4.90",
		"5.00","5.10","5.20","5.30","5.40",
		"5.50","5.60","5.70","5.80","5.90",
		"6.00","6.10","6.20","6.30",
		"6.40","6.50","","","",
	};	
	
	public static String[] pricesLines = new String[]{"5.00","5.10","5.20","5.30","5.40","5.50"};	
	public static String[] prices0 = new String[]{"5.25","5.22","5.28","5.22","5.21","5.25","5.26","5.21"};	
	public static String[] prices10 = new String[]{"5.33","5.35","5.38","5.36","5.30","5.35","5.31","5.33"};	

	public static int[] mNumResId = new int[]{R.drawable.n0, R.drawable.n1, R.drawable.n2, R.drawable.n3, R.drawable.n4,
		R.drawable.n5, R.drawable.n6, R.drawable.n7, R.drawable.n8, R.drawable.n9};
	
	public static int[] mFlashBgResId = new int[] {R.drawable.huanyingye1, R.drawable.huanyingye2,R.drawable.huanyingye3};
	/**
	 * Index-aligned with mMasterTabs: the tab at index i filters by the state code at index i, and
	 * the empty code pairs with "全部".
	 */
	public static String[] mMasterOrder_states = new String[]{"", "0", "1","3", "4"};
	public static String[] mMasterTabs = new String[]{"全部", "受理中", "进行中","待支付", "待评价", };
	/**
	 * Index-aligned with mDriverTabs in the same way as the master arrays above.
	 */
	public static String[] mDriverOrder_states = new String[]{"", "1", "2","3", "4"};
	public static String[] mDriverTabs = new String[]{"全部", "新订单", "进行中","待支付", "待评价", };
	/**
	 * Index-aligned with mStationTabs; all three arrays have three entries.
	 */
	public static String[] mStation_states = new String[]{"all", "ing",""};
	public static String[] mStationTabs = new String[]{"全部", "进行中", "待评价"};
	public static String[] mStates = new String[]{"已取消","受理中","成功派单", "进行服务", "待支付", "待评价", "已评价"};
	//订单状态
	public static String[] mOilStates = new String[]{"已取消","待支付","等待加油车接单", "加油车已接单", "加油车正在赶往目的地", "订单已完成", "订单已评价"};
	public static String[] mStateTitles = new String[]{"订单已取消","已推送给#位机手", "等待机手到达工地", "机手已在岗工作", "等待机主支付","等待机主评价","订单已评价"};
	
	public static String[] mRentPriceTypes = new String[]{"", "元/小时","元/台班", "元/天", "元/月","元/公里"};
	

	public static String[] mMasterComplaint = new String[]{"多收费","故意破坏机器","态度恶劣"};	
	public static String[] mDriverComplaint = new String[]{"不支付工资","发布虚假订单","态度恶劣"};	
	public static String[] mOilComplaint = new String[]{"少加油","油不纯","下单不配送"};	
	public static String[] mFeedBackTypes = new String[]{"油品质量", "服务态度", "配送速度","付款流程", "产品易用性", "其他"};
	public static String[] mPayType = new String[]{"待支付", "现金支付", "支付宝支付", "微信支付",};
	public static String[] mArticleTypes = new String[]{"工地现场", "晒订单", "秀技能", "晒装备"};
	/**
	 * Thirteen entries; the first four differ, and indexes 4 through 12 all point to the same
	 * drawable.
	 */
	public static int[] mRank_ResId = new int[]{R.drawable.rank_basis_normal, R.drawable.rank_silver_normal,
			R.drawable.rank_gold_normal, R.drawable.rank_diamond_normal,
			R.drawable.rank_agreement_normal, R.drawable.rank_agreement_normal,
			R.drawable.rank_agreement_normal, R.drawable.rank_agreement_normal,
			R.drawable.rank_agreement_normal, R.drawable.rank_agreement_normal,
			R.drawable.rank_agreement_normal, R.drawable.rank_agreement_normal,
			R.drawable.rank_agreement_normal};	
	
	public static String[] mMasterRank = new String[]{"包工头","地主","土豪","大亨","财神"};
	/**
	 * Index-aligned with mMasterRank; both have five entries.
	 */
	public static final int[] mMasterRank_icons = new int[] {R.drawable.my_center_bgt, R.drawable.my_center_dz
		,R.drawable.my_center_th, R.drawable.my_center_dh, R.drawable.my_center_cs
		};

	
	public static String[] mDriverRank = new String[]{"认证","铜牌","银牌","金牌","签约"};	
	public static String[] mDriverComments = new String[]{"服务态度棒","价格公道","准时","车况很好"};
	public static String[] mMasterComments = new String[]{"车主人很好","出手大方","付款及时","车况很好"};
	public static String[] mStationComments = new String[]{"服务态度棒","价格公道","准时","油品很好"};

	
	public static int[] mNoticeIcon = new int[] {R.drawable.user_notice_prompt, R.drawable.user_notice_order
		,R.drawable.user_notice_news, R.drawable.user_notice_up, R.drawable.user_notice_coupon
		,R.drawable.user_notice_news, R.drawable.user_notice_order, R.drawable.user_notice_prompt
		,R.drawable.user_notice_order, R.drawable.user_notice_order
		};

	private static Map<String, String> bank_list;
	/**
	 * Built lazily: the stored JSON array of objects is read once, mapping bank_id to bank_name.
	 * The map is assigned before parsing, so a JSONException leaves an empty or partial map cached
	 * for all later calls. A later object with the same bank_id overwrites the earlier one, and a
	 * missing field becomes the key or value "" through optString.
	 */
	public static Map<String, String> getBank_List(){
		if (bank_list == null) {
			bank_list = new HashMap<String, String>();
			try {
				JSONArray arr = new JSONArray(SpUtil.get("bank_list")); 
				for (int i = 0; i < arr.length(); i++) {
					JSONObject dev = arr.optJSONObject(i);
					bank_list.put(dev.optString("bank_id"), dev.optString("bank_name"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
		return bank_list;
	}
	
	private static Map<String, String> dev_type;
	/**
	 * Same lazy pattern as getBank_List, mapping id to devtypename from the stored "dev_type"
	 * array.
	 */
	public static Map<String, String> getDev_Type(){
		if (dev_type == null) {
			dev_type = new HashMap<String, String>();
			try {
				JSONArray arr = new JSONArray(SpUtil.get("dev_type")); 
				for (int i = 0; i < arr.length(); i++) {
					JSONObject dev = arr.optJSONObject(i);
					dev_type.put(dev.optString("id"), dev.optString("devtypename"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
		return dev_type;
	}
	private static Map<String, String> dev_size;
	/**
	 * Same lazy pattern, keyed by the "type" field with "name" as the value.
	 */
	public static Map<String, String> getDev_Size(){
		if (dev_size == null) {
			dev_size = new HashMap<String, String>();
			try {
				JSONArray arr = new JSONArray(SpUtil.get("dev_size")); 
				for (int i = 0; i < arr.length(); i++) {
					JSONObject dev = arr.optJSONObject(i);
					dev_size.put(dev.optString("type"), dev.optString("name"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
		return dev_size;
	}
	/**
	 * Not cached: each call reparses the array stored under mapName and collects field name from
	 * every object. Any "其他" entries are dropped and one "其他" is appended, so on success it
	 * appears exactly once and last; for example A, 其他, B gives A, B, 其他. If parsing throws, the
	 * append is skipped and the list has no "其他".
	 */
	public static List<String> getValueListByName(String mapName, String name){
		List<String> mlist = new ArrayList<String>();
		try {
			JSONArray arr = new JSONArray(SpUtil.get(mapName)); 
			for (int i = 0; i < arr.length(); i++) {
				JSONObject dev = arr.optJSONObject(i);
				String n = dev.optString(name);
				if (!n.equals("其他")) {
					mlist.add(n);
				}
			}
			mlist.add("其他");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return mlist;
	}
	/**
	 * Like getValueListByName, but it keeps only objects whose typekey field equals typename.
	 * Non-matching objects are skipped before the "其他" check.
	 */
	public static List<String> getValueListByNameAndType(String mapName, String name,String typekey,String typename){
		List<String> mlist = new ArrayList<String>();
		try {
			JSONArray arr = new JSONArray(SpUtil.get(mapName)); 
			for (int i = 0; i < arr.length(); i++) {
				JSONObject dev = arr.optJSONObject(i);
				
				if (dev.optString(typekey).equals(typename)) {
					String n = dev.optString(name);
					if (!n.equals("其他")) {
						mlist.add(n);
					}
				}
			}
			mlist.add("其他");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return mlist;
	}
	

	/**
	 * Returns brands whose belongedtypeid equals key, in stored order. Unlike the methods above,
	 * it appends no "其他".
	 */
	public static List<String> getBrandListByKey(String  key){
		List<String> mlist = new ArrayList<String>();
		try {
			JSONArray arr = new JSONArray(SpUtil.get("dev_brand")); 
			for (int i = 0; i < arr.length(); i++) {
				JSONObject dev = arr.optJSONObject(i);
				if (dev.optString("belongedtypeid").equals(key))
					mlist.add(dev.optString("brand"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return mlist;
	}
	
	/**
	 * Walks the values() and keySet() iterators side by side, so it relies on both yielding
	 * entries in the same order. The scan is linear and returns "" when no key matches.
	 */
	public static String getNameByKey(String key,Map<String,String> map){
		String name = "";
		Collection<String> collectionValues = map.values();
		Collection<String> collectionKey = map.keySet();
		Iterator<String> iteratorV = collectionValues.iterator();
		Iterator<String> iteratorK= collectionKey.iterator();
		while (iteratorK.hasNext()) {
		String value = iteratorV.next();
		String mkey = iteratorK.next();
		if (mkey.equals(key)) {
			name = value;
			break;
		}
		
		}
		return name;
	}
	/**
	 * Reverse lookup with the same paired iterators: returns the first key in iteration order
	 * whose value equals name. When several keys share that value, the map's iteration order
	 * decides which one is returned. The result is "" when nothing matches.
	 */
	public static String getKeyByname(String name,Map<String,String> map){
		String key = "";
		Collection<String> collectionValues = map.values();
		Collection<String> collectionKey = map.keySet();
		Iterator<String> iteratorV = collectionValues.iterator();
		Iterator<String> iteratorK= collectionKey.iterator();
		while (iteratorK.hasNext()) {
			String value = iteratorV.next();
			String mkey = iteratorK.next();
			if (value.equals(name)) {
				key = mkey;
				break;
			}
		}
		return key;
	}
	
	private static Map<String, String> tip_amount;
	/**
	 * Same lazy pattern, mapping id to tip_amount from the stored "tip_amount" array.
	 */
	public static Map<String, String> getTip_Amonut(){
		if (tip_amount == null) {
			tip_amount = new HashMap<String, String>();
			try {
				JSONArray arr = new JSONArray(SpUtil.get("tip_amount")); 
				for (int i = 0; i < arr.length(); i++) {
					JSONObject dev = arr.optJSONObject(i);
					tip_amount.put(dev.optString("id"), dev.optString("tip_amount"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
		return tip_amount;
	}
	/**
	 * Thirty labels, "1年" through "30年".
	 */
	public static List<String> getDriverAge(){
		List<String> mlist = new ArrayList<String>();
		for (int i = 1; i <= 30; i++) {
			mlist.add(i+"年");
		}
		return mlist;
	}
	/**
	 * Runs from the current year down to 1950 inclusive, newest first.
	 */
	public static List<String> getYesrs(){
		List<String> mlist = new ArrayList<String>();
		int now = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = now; i >= 1950; i--) {
			mlist.add(i+"年");
		}
		return mlist;
	}
	public static List<String> getMonths(){
		List<String> mlist = new ArrayList<String>();
		for (int i = 1;i <= 12; i++) {
			mlist.add(i+"月");
		}
		return mlist;
	}
	public static List<String> getDays(){
		List<String> mlist = new ArrayList<String>();
		for (int i = 1; i <= 31; i++) {
			mlist.add(i+"日");
		}
		return mlist;
	}	
	
	@SuppressLint("SimpleDateFormat") 
	public static List<List<String>> getLongDates(){
		List<List<String>> mdata = new ArrayList<List<String>>();
		Calendar c = Calendar.getInstance();
		String months[] = new String[60];
		// Walks 60 consecutive days starting today. Because 60 days exceeds any month, the
		// distinct months collected below always number two or three.
		for (int i = 0; i < months.length; i++) {
			// java.sql.Date is a java.util.Date subclass, so SimpleDateFormat formats it as a
			// plain timestamp.
			months[i] = new SimpleDateFormat("yyyy年MM月").format(new Date(c.getTimeInMillis()));
			c.add(Calendar.DATE,1);
		} 
		List<String> mMlist = new ArrayList<String>();
		for (String s : months) {
			// Keeps the first occurrence of each month label, so months stay in calendar order.
			if (!mMlist.contains(s)) {
				mMlist.add(s);
			}
		}
		mdata.add(mMlist);
		
		List<String> mDlist = new ArrayList<String>();
		for (int i = 1; i <= 31; i++) {
			// Zero-pads single digits: 5 gives "05日" and 12 gives "12日".
			mDlist.add((i>=10?i:"0"+i)+"日");
		}
		mdata.add(mDlist);
		
		List<String> mTlist = new ArrayList<String>();
		// Steps by 15 days: 30, 45 and so on up to 360, which makes 23 entries.
		for (int i = 30; i <= 360; i+=15) {
			mTlist.add(i+"天");
		}
		mdata.add(mTlist);
		return mdata;
	}
	@SuppressLint("SimpleDateFormat") 
	public static List<List<String>> getLongEndDates(String startTime){
		Calendar cal = Calendar.getInstance();
		List<List<String>> mdata = new ArrayList<List<String>>();
		// num is the value CommUtil.daysBetween returns for startTime and the current time, parsed
		// to an int. A zero or negative result leaves the month column empty.
		int num = Integer.parseInt(CommUtil.daysBetween(startTime,new SimpleDateFormat("yyyy-MM-dd hh:mm").format(new Date(cal.getTimeInMillis()))));
		//设置起时时间
		SimpleDateFormat   sdf   =   new SimpleDateFormat("yyyy-MM-dd");  
		try {
			// DateFormat.parse reads only the leading date, so text after yyyy-MM-dd is ignored.
			// On a ParseException the calendar stays at the current time and months are counted
			// from today.
			cal.setTime(  sdf.parse(startTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		List<String> mMlist = new ArrayList<String>();
		// Collects each distinct month touched over num days starting from the start date.
		for (int i = 0; i < num; i++) {
			String date = new SimpleDateFormat("yyyy年MM月").format(new Date(cal.getTimeInMillis()));
			if (!mMlist.contains(date)) 
				mMlist.add(date);
			cal.add(Calendar.DATE,1);
		}
		mdata.add(mMlist);
		List<String> mDlist = new ArrayList<String>();
		for (int i = 1; i <= 31; i++) {
			mDlist.add((i>=10?i:"0"+i)+"日");
		}
		mdata.add(mDlist);
		
		return mdata;
	}
	/** 返回结束日期实体数据 */
	@SuppressLint("SimpleDateFormat") 
	public static String getLastEndTime(String lasttime){
		Calendar cal = Calendar.getInstance();
		//设置起时时间
		SimpleDateFormat   sdf   =   new SimpleDateFormat("yyyy-MM-dd");  
		try {
			// If parsing fails, the add below is skipped too and today's date is returned. On
			// success Calendar.add rolls over the month and year, giving the day after lasttime.
			cal.setTime(  sdf.parse(lasttime));
			cal.add(Calendar.DATE,1);
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(cal.getTimeInMillis()));
	}
	
	@SuppressLint("SimpleDateFormat") 
	public static List<List<String>> getTempDates(){
		List<List<String>> mdata = new ArrayList<List<String>>();
		Calendar c = Calendar.getInstance();
		String days[] = new String[8];
				for (int i = 0; i < days.length; i++) {
					// DAY_OF_WEEK runs 1 for Sunday through 7 for Saturday, which is why weeks[0]
					// is empty and weeks[1] is "日".
					days[i] = new SimpleDateFormat("MM月dd日").format(new Date(c.getTimeInMillis()))+" 周"+weeks[c.get(Calendar.DAY_OF_WEEK)];
					switch (i) {
					case 0:
						// The text after '#' marks the first three days; later days carry no
						// marker.
						days[i] = days[i]+"#今天";
						break;
					case 1:
						days[i] = days[i]+"#明天";
						break;
					case 2:
						days[i] = days[i]+"#后天";
						break;

					default:
						break;
					}
					c.add(Calendar.DATE,1);
				}
		// Arrays.asList returns fixed-size lists backed by the arrays, and the times and hours
		// lists wrap the shared static arrays.
		mdata.add(Arrays.asList(days));
		mdata.add(Arrays.asList(times));
		mdata.add(Arrays.asList(hours));
		return mdata;
	}
	
	@SuppressLint("SimpleDateFormat") 
	public static List<List<String>> getOilDates(){
		List<List<String>> mdata = new ArrayList<List<String>>();
		Calendar c = Calendar.getInstance();
		String days[] = new String[2];
				for (int i = 0; i < days.length; i++) {
					days[i] = new SimpleDateFormat("MM月dd日").format(new Date(c.getTimeInMillis()));
					switch (i) {
					case 0:
						days[i] = days[i]+"#今天";
						break;
					case 1:
						days[i] = days[i]+"#明天";
						break;
	
					default:
						break;
					}
					c.add(Calendar.DATE,1);
				}
		mdata.add(Arrays.asList(days));
		mdata.add(Arrays.asList(rangetimes));
		return mdata;
	}

	@SuppressLint("SimpleDateFormat") 
	public static List<String> getNextWeekDays(){
		Calendar c = Calendar.getInstance();
		String days[] = new String[7];
				for (int i = 0; i < days.length; i++) {
					switch (i) {
					case 0:
						days[i] = "今天";
						break;
					case 1:
						days[i] = "明天";
						break;
					case 2:
						days[i] = "后天";
						break;
	
					default:
						days[i] = new SimpleDateFormat("MM月dd日").format(new Date(c.getTimeInMillis()));
						break;
					}
					// The calendar advances on every pass, including the worded ones, so index 3
					// is today plus three days.
					c.add(Calendar.DATE,1);
				}
		return Arrays.asList(days);
	}

	@SuppressLint("SimpleDateFormat") 
	public static List<String> getOldWeekDays(){
		Calendar c = Calendar.getInstance();
		String days[] = new String[8];
				for (int i = 0; i < days.length; i++) {
					days[i] = new SimpleDateFormat("MM.dd").format(new Date(c.getTimeInMillis()));
					c.add(Calendar.DATE,-1);
				}
		return Arrays.asList(days);
	}

	/**
	 * Returns the brand of the first stored object matching both category and id, or "" when none
	 * matches.
	 */
	public static String getBrandNameByKey(String categorykey,String brandkey){
		String brand = "";
		try {
			JSONArray arr = new JSONArray(SpUtil.get("dev_brand")); 
			for (int i = 0; i < arr.length(); i++) {
				JSONObject dev = arr.optJSONObject(i);
				if (dev.optString("belongedtypeid").equals(categorykey)) {
					if (dev.optString("id").equals(brandkey)) {
						brand =  dev.optString("brand");
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}			
		return brand;
	}

	/**
	 * Reverse of getBrandNameByKey: returns the id of the first object in the category whose brand
	 * equals brandName, or "" when none matches.
	 */
	public static String getBrandKeyByName(String categorykey,String brandName){
		String id = "";
		try {
			JSONArray arr = new JSONArray(SpUtil.get("dev_brand")); 
			for (int i = 0; i < arr.length(); i++) {
				JSONObject dev = arr.optJSONObject(i);
				if (dev.optString("belongedtypeid").equals(categorykey)) {
					if (dev.optString("brand").equals(brandName)) {
						id = dev.optString("id");
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}			
		return id;
	}

	/**
	 * Indexed by Calendar.DAY_OF_WEEK, so index 0 is never used.
	 */
	public static String[] weeks = {
		""
		,"日"
		,"一"
		,"二"
		,"三"
		,"四"
		,"五"
		,"六"
	};
	/**
	 * Twenty-four hour labels, from 0:00 to 23:00.
	 */
	public static String[] times = {
		"0:00"
		,"1:00"
		,"2:00"
		,"3:00"
		,"4:00"
		,"5:00"
		,"6:00"
		,"7:00"
		,"8:00"
		,"9:00"
		,"10:00"
		,"11:00"
		,"12:00"
		,"13:00"
		,"14:00"
		,"15:00"
		,"16:00"
		,"17:00"
		,"18:00"
		,"19:00"
		,"20:00"
		,"21:00"
		,"22:00"
		,"23:00"
	};
	/**
	 * The same 24 hours as times, each with a "前" suffix.
	 */
	public static String[] rangetimes = {
		"0:00前"
		,"1:00前"
		,"2:00前"
		,"3:00前"
		,"4:00前"
		,"5:00前"
		,"6:00前"
		,"7:00前"
		,"8:00前"
		,"9:00前"
		,"10:00前"
		,"11:00前"
		,"12:00前"
		,"13:00前"
		,"14:00前"
		,"15:00前"
		,"16:00前"
		,"17:00前"
		,"18:00前"
		,"19:00前"
		,"20:00前"
		,"21:00前"
		,"22:00前"
		,"23:00前"
	};
	/**
	 * Nine durations, from 4 to 12 hours.
	 */
	public static String[] hours = {
		"4小时"
		,"5小时"
		,"6小时"
		,"7小时"
		,"8小时"
		,"9小时"
		,"10小时"
		,"11小时"
		,"12小时"
	};
	private static List<JYCity> mJYCitys;
	private static List<CityBean> cityList;
	/**
	 * Parsed once from the stored "citylist" JSON. A null result is not kept as cached, so the
	 * next call parses again.
	 */
	public static List<JYCity> getJYCitys() {
		if (mJYCitys == null) {
			mJYCitys = CommUtil.getListByJson(SpUtil.get("citylist"),JYCity.class);
		}
		return mJYCitys;
	}
	/**
	 * Built once from mJYCitys and cached afterwards.
	 */
	public static List<CityBean> getcityList() {
		if (cityList == null) {
			String[] citys = new String[mJYCitys.size()];
			for (int i = 0; i < mJYCitys.size(); i++) {
				citys[i] = mJYCitys.get(i).name;
			}
			cityList = new ArrayList<CityBean>();
			for (String city : citys){
				CityBean cityBean = new CityBean();
				cityBean.setName(city);
				// The index letter is the upper-cased first letter StringUtil returns for the
				// name's first character.
				cityBean.setHead(StringUtil.getFirstLetter((city.substring(0, 1))).toUpperCase());
				// Any name containing "重庆" is forced under "C", whatever the letter lookup
				// returned.
				if (city.contains("重庆")) {
					cityBean.setHead("C");
				}
				cityList.add(cityBean);
			}
			// Sorts by index letter only. Collections.sort is stable, so cities with the same
			// letter keep their mJYCitys order.
			Collections.sort(cityList, new Comparator<CityBean>(){
				@Override
				public int compare(CityBean lhs, CityBean rhs) {
					return lhs.getHead().compareTo(rhs.getHead());
				}
			});
		}
		return cityList;
	}

	private static List<Jyq_Tag> mJyq_Tags;
	/**
	 * Parsed once from the stored "JyqTag" JSON and cached, in the same way as getJYCitys.
	 */
	public static List<Jyq_Tag> getJyqTags() {
		if (mJyq_Tags == null) {
			mJyq_Tags = CommUtil.getTagListByJson(SpUtil.get("JyqTag"),Jyq_Tag.class);
		}
		return mJyq_Tags;
	}
	
	/**
	 * Returns one "tagId#tagText" string per child tag, in the tag's own order.
	 */
	public static List<String> getSongTag(Jyq_Tag mtag) {
		List<String> msontags = new ArrayList<String>();
		for (Jyq_Tag.SonTag mSonTag : mtag.getSonTag()) {
			msontags.add(mSonTag.getTag_id()+"#"+mSonTag.getTag_text());
		}
		return msontags;
	}
	
}
