/*
 * Static helpers shared across the Android app, with no state of their own beyond one constant.
 * They cover string and number checks, clock and date formatting, keyboard and dialog handling,
 * sharing through ShareSDK, contact and file access, and turning server JSON into bean objects.
 * The JSON readers all run text through fixJson before Gson sees it, so that bare [] and false
 * become an empty object or list and bare null becomes an empty string. Order helpers read the
 * stored device location from SpUtil and feed it, with an order's coordinates, into getDistance.
 * Tag lookups and rank names come from DataServer, and CheckNewVersion reads the download link
 * from AppCache.
 */
package cn.com.renrovan.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.LoginActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.Task;
import cn.com.renrovan.base.rxandroid.RxBus;
import cn.com.renrovan.base.service.DownService;
import cn.com.renrovan.beans.ContactBean;
import cn.com.renrovan.beans.DriverInfo;
import cn.com.renrovan.beans.GrabOrder;
import cn.com.renrovan.beans.Jyq_Tag;
import cn.com.renrovan.beans.OrderInfo;
import cn.com.renrovan.layout.ConfigDialog;
import cn.com.renrovan.layout.MyProgressDialog;
import cn.com.renrovan.layout.NewAppDialog;
import cn.com.renrovan.layout.RedPacketDialog;
import cn.com.renrovan.thrid.onekeyshare.OnekeyShare;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class CommUtil {

	/**
	 * 获得程序剩余内存
	 * 
	 * @return
	 */
	public static String getAvailMemory() {// 获取android当前可用内存大小
		// Asks the ActivityManager for the memory available to the whole device, not to this
		// process, and formats the byte count through Formatter as a short human-readable size.
		ActivityManager am = (ActivityManager) DTApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// mi.availMem 为当前系统的可用内存
		return Formatter.formatFileSize(DTApplication.getAppContext(), mi.availMem);// 将获取的内存大小规格化
	}

	/**
	 * 释放内存
	 * 
	 * @param vs
	 */
	public static void releaseMemory(View... vs) {
		// Each view is handled on its own, so an exception from one view is printed and the loop
		// goes on to the next.
		for (View v : vs) {
			try {
				// Only a BitmapDrawable background is released. Any other drawable type throws
				// ClassCastException here, so that view is skipped without being touched.
				BitmapDrawable drawableRel = (BitmapDrawable) (v).getBackground();
				if (drawableRel != null) {
					System.gc();
					drawableRel.setCallback(null);
					// The bitmap is recycled, not just detached, so nothing else may draw it
					// afterwards. A drawable shared with another view would break that view.
					drawableRel.getBitmap().recycle();

					// The background is cleared twice, by resource id and then by object, so the
					// view no longer refers to the recycled drawable. ImageViews also lose their
					// foreground image.
					v.setBackgroundResource(0);
					v.setBackground(null);

					if (v instanceof ImageView) {
						((ImageView) v).setImageResource(0);
					}
					System.gc();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs once after the loop, whatever happened to the views, so the image loader's cached
		// bitmaps are dropped on every call.
		ImageLoader.getInstance().clearMemoryCache();
		Log.e("releaseMemory", "System.gc()");
	}

	/**
	 * 获得手机宽高
	 * 
	 * @param mContext
	 * @return
	 */
	public static DisplayMetrics getSrceenParams(Activity mContext) {
		DisplayMetrics dm = new DisplayMetrics();
		// Fills the metrics from the activity's default display, so the activity's window must
		// exist when this is called.
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 检查版本更新
	 * 
	 * @param mContext
	 */
	public static void CheckNewVersion(final Context mContext, final String newVersion) {
		// An upgrade dialog is shown only when the installed package info can be read, AppCache
		// holds a non-empty "newAppUrl", newVersion parses as an int, and that int is greater than
		// the installed versionCode. Every other case only logs.
		PackageInfo info = null;
		try {
			info = DTApplication.getAppContext().getPackageManager()
					.getPackageInfo(DTApplication.getAppContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info == null) {
			Log.e("PackageInfo", "null");
		} else {
			if (isEmpty(newVersion)) {
				Log.e("versionCode", "null");
			}
			int oldVersion = info.versionCode;
			Log.e("versionCode", oldVersion + "    ->" + newVersion + (String) AppCache.getCache("newAppUrl"));
			if (isEmpty((String) AppCache.getCache("newAppUrl"))) {
				Log.e("newAppUrl", "null");
			} else {
				if (isInteger(newVersion)) {
					// Example: installed versionCode 12 and newVersion "13" opens the dialog. "12"
					// or "abc" does nothing further.
					if (oldVersion < Integer.valueOf(newVersion)) {
						final ConfigDialog mConfigDialog = new ConfigDialog(mContext, "发现新版本,现在升级？",
								"不升级将会影响您的正常使用");
						// The "onNewVersion" event is posted before the dialog shows, so RxBus
						// subscribers learn of the version whether or not the user agrees to
						// upgrade.
						RxBus.$().post("onNewVersion", newVersion);
						mConfigDialog.show();
						mConfigDialog.setYesListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Choosing yes starts DownService and opens a cancelable progress
								// dialog. The confirm dialog itself stays open behind it.
								mContext.startService(new Intent(mContext, DownService.class));
								new MyProgressDialog(mContext).showCancelDialog();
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
			}
		}
	}

	/**
	 * 是否连网
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as available. A null active network, as in
		// airplane mode, counts as offline.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 拨打电话
	 * 
	 * @param activity
	 */
	public static void askToCall(final Activity activity, final String phone) {
		// No dialog is shown for an activity that is finishing, since a dialog cannot be attached
		// to a window that is going away.
		if (!activity.isFinishing()) {
			final ConfigDialog mConfigDialog = new ConfigDialog(activity, "是否确认拨打\n" + phone);
			mConfigDialog.show();
			mConfigDialog.setYesListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mConfigDialog.dismiss();
					Intent intent = new Intent();
					// ACTION_CALL dials at once, with no dialer screen to confirm, so the app
					// needs the CALL_PHONE permission. The dialog above is the only confirmation
					// step.
					intent.setAction("android.intent.action.CALL");
					intent.setData(Uri.parse("tel:" + phone));
					activity.startActivity(intent);
				}
			});
			mConfigDialog.setNoListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mConfigDialog.dismiss();
				}
			});
		}
	}

	/**
	 * @param activity
	 *            actiity
	 */
	public static void askToLogin(Context activity) {
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/**
	 * 字符串判空
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isEmpty(String text) {
		// Beyond null and "", the literal texts "null" and "[]" also count as empty. optString
		// returns these for JSON null and empty arrays, and many checks in this class rely on
		// that.
		return text == null || text.equals("") || text.equals("null") || text.equals("[]");
	}

	/**
	 * 字符串是否是整数
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isInteger(String value) {
		boolean z = false;
		if (!isEmpty(value)) {
			try {
				// Only the parse result matters; any value outside the int range, such as
				// "3000000000", fails and gives false.
				Integer.parseInt(value);
				z = true;
			} catch (NumberFormatException e) {
				z = false;
			}
		}
		return z;
	}

	/**
	 * 是否是数字
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isDouble(String value) {
		boolean z = false;
		if (!isEmpty(value)) {
			try {
				// Double.parseDouble also accepts forms such as "1e3" or " 2.5 ", so these count
				// as numbers here.
				Double.parseDouble(value);
				z = true;
			} catch (NumberFormatException e) {
				z = false;
			}
		}
		return z;
	}

	/**
	 * 是否是数字
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isNumber(String value) {
		boolean z = false;
		if (!isEmpty(value)) {
			if (isInteger(value) || isDouble(value)) {
				z = true;
			}
		}
		return z;
	}

	/**
	 * 手机号验证
	 * 
	 * @param mobiles
	 * @return : boolean
	 */
	public static boolean isMobileNO(String mobiles) {
		// The number must be exactly eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then nine
		// more digits. Spaces, dashes or a country prefix make it fail.
		String telRegex = "[1][34578]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	public static String getString(String temp) {
		StringBuffer sb = new StringBuffer();
		for (char c : temp.toCharArray()) {
			// Keeps ASCII letters only, in their order, so "a1B-c" becomes "aBc". Digits,
			// punctuation and non-ASCII letters are dropped.
			if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * 验证身份证号
	 * 
	 * @param text
	 * @return
	 */
	public static boolean ispersonIdValidation(String text) {
		// Accepts 15 digits, 18 digits, or 17 digits followed by a lowercase x. An uppercase X
		// does not match.
		String regx = "[0-9]{17}x";
		String reg1 = "[0-9]{15}";
		String regex = "[0-9]{18}";
		return text.matches(regx) || text.matches(reg1) || text.matches(regex);
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param c
	 */
	public static void hideKeyboard(Activity c) {
		try {
			InputMethodManager imm = (InputMethodManager) c.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus. The NullPointerException that
			// follows is swallowed, so the call then does nothing.
			imm.hideSoftInputFromWindow(c.getCurrentFocus().getWindowToken(), 0);
		} catch (NullPointerException e) {
		}
	}

	public static void showKeyboard(EditText et_content) {
		try {
			// The field must hold focus before showSoftInput, or the input method has no target to
			// show the keyboard for.
			et_content.requestFocus();
			((InputMethodManager) et_content.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE))
					.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
		} catch (NullPointerException e) {
		}
	}

	/**
	 * 判断sdcard是否存在
	 * 
	 * @return boolean
	 */
	public static boolean isExitsSdcard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	/**
	 * 圆角处理
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// Draws an opaque black rounded rectangle on a transparent canvas of the same size, then
		// paints the bitmap with SRC_IN so only the pixels inside that shape keep their colour.
		// The corner radius is a fixed 14 pixels whatever the bitmap size, and the source bitmap
		// is left untouched.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
		final float roundPx = 14;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the destination is already opaque, and that is
		// what clips the image to the rounded rectangle drawn just before.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		canvas.drawBitmap(bitmap, src, rect, paint);
		return output;
	}

	/**
	 * 将要保存的BitMap转换成JPG格式文件并保存到SDCard
	 */
	public static String saveFile(Bitmap bm, String fileName) throws IOException {
		String s = Environment.getExternalStorageDirectory().toString();
		File dirFile = new File(s + "/DCIM/Camera/");
		if (!dirFile.exists()) {
			// mkdir creates only the last folder. If the DCIM folder itself is missing, the
			// FileOutputStream below throws FileNotFoundException out of this method.
			dirFile.mkdir();
		}

		File myCaptureFile = new File(s + "/DCIM/Camera/" + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		// JPEG at quality 100. Any existing file with the same name is overwritten.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
		return myCaptureFile.getAbsolutePath();
	}

	/**
	 * 从一个包含路径的文件名中解析出文件名称
	 * 
	 * @param pathandname
	 * @return
	 */
	public static String getFileName(String pathandname) {
		// Returns the text between the last slash and the last dot: "/a/b/photo.jpg" gives
		// "photo". A path with no slash or no dot gives null.
		int start = pathandname.lastIndexOf("/");
		int end = pathandname.lastIndexOf(".");
		if (start != -1 && end != -1) {
			return pathandname.substring(start + 1, end);
		} else {
			return null;
		}
	}

	/**
	 * 获取当前系统时间
	 * 
	 * @return
	 */
	public static String getDate() {
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		// Calendar months start at 0, so 1 is added. Month and day are padded to two digits.
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		if (month.length() == 1) {
			month = "0" + month;
		}
		String day = String.valueOf(c.get(Calendar.DATE));
		if (day.length() == 1) {
			day = "0" + day;
		}
		// Hour and minute are not padded, so five past nine in the morning is written as "9:5".
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);

		return sbBuffer.toString();
	}

	/**
	 * 获取当前的创建时间
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCreteTime() {
		// Gives a readable 24-hour timestamp to the second. A new formatter is built on each call,
		// since SimpleDateFormat is not thread-safe.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		return df.format(new Date());// new Date()为获取当前系统时间
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTime() {
		// The same clock as a compact 17-digit string with milliseconds and no separators.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");// 设置日期格式
		return df.format(new Date());// new Date()为获取当前系统时间
	}

	/**
	 * 获取头像上传key
	 * 
	 * @param file1
	 * @param time
	 * @return
	 */
	public static String getUpLoadHeadKey(File file1, String time) {
		// avatar-userId-createTime.png
		String name = "avatar-" + SpUtil.get("memberid") + "-" + time + ".png";
		// The key has the form avatar-<memberid>-<time>.png, with the member id taken from SpUtil.
		// The file argument plays no part in it.
		String result = null;
		try {
			// Encodes the name as UTF-8 and decodes it back with the platform default charset. The
			// catch never runs, because UTF-8 support is required on Java.
			result = new String(name.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * EditText注册监听数据，长度，改变button
	 * 
	 * @param et
	 * @param tv
	 * @param i
	 */
	public static void CheckEdit(final EditText et, final TextView tv, final int i) {
		// The TextView starts out not clickable, and its background is left as it is until the
		// threshold is first reached.
		tv.setClickable(false);
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Once the text reaches i characters the button turns clickable and gets its
				// active background. Deleting text later does not undo this.
				if (s.toString().length() >= i) {
					tv.setClickable(true);
					tv.setBackgroundResource(R.drawable.comment_btn_selctor);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * EditText注册监听长度
	 * 
	 * @param et
	 * @param i
	 */
	public static void CheckEditLength(final EditText et, final int i) {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// If the text grows past i characters it is cut back to the first i and the cursor
				// is moved to the end. The setText call fires this callback again with exactly i
				// characters, which fails the check, so it does not loop.
				if (s.toString().length() > i) {
					ToastUtils.show("超出字数限制！");
					et.setText(s.toString().substring(0, i));
					et.setSelection(i);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Replaces each bare [] and false of a JSON text with the given empty value and each bare null
	 * with "", leaving the text inside strings as it is.
	 */
	private static String fixJson(String json, String empty) {
		// Each match is either a whole JSON string literal, including escaped quotes, or a bare
		// [], false or null. Because strings are matched whole, any [], false or null inside them
		// is consumed as part of the string and written back unchanged.
		Matcher m = Pattern.compile("\"[^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+\"|\\[\\]|false|null").matcher(json);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// Example with empty "{}": {"a":[],"b":"[]","c":null,"d":false} becomes
			// {"a":{},"b":"[]","c":"","d":{}}. quoteReplacement is needed because
			// appendReplacement would otherwise read backslashes and $ in a string literal as
			// replacement syntax.
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group().startsWith("\"") ? m.group() : m.group().equals("null") ? "\"\"" : empty));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * json字符串转化为对象数组
	 * 
	 * @param json
	 * @return
	 */
	public static <T> List<T> getListByJson(String json, Class<T> c) {
		Gson gson = new Gson();
		List<T> list = new ArrayList<T>();
		try {
			// optString on an object element returns that object's JSON text, which is then fixed
			// and parsed on its own. Text that is not a JSON array gives an empty list.
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				// The replacements run on the element's bare values, not inside strings: "[]" and
				// "false" become "{}" so Gson sees an object, and "null" becomes an empty string.
				String data = fixJson(arr.optString(i), "{}");
				// An element that Gson cannot map is dropped without a trace, so the list may be
				// shorter than the array and its indices no longer match.
				try {
					list.add(gson.fromJson(data, c));
				} catch (JsonSyntaxException e) {

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same flow as getListByJson, with one failure mode for each element: elements that fail to
	 * map are skipped, and bad input gives an empty list.
	 */
	public static <T> List<T> getTagListByJson(String json, Class<T> c) {
		Gson gson = new Gson();
		List<T> list = new ArrayList<T>();
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				// Here bare "false" becomes "[]" instead of "{}", because tag fields are read as
				// lists; bare "null" becomes an empty string.
				String data = fixJson(arr.optString(i), "[]");

				try {
					list.add(gson.fromJson(data, c));
				} catch (JsonSyntaxException e) {
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * json字符串转化为对象
	 * 
	 * @param json
	 * @return
	 */
	public static <T> T getObjByJson(String json, Class<T> c) {
		Gson gson = new Gson();
		T obj = null;
		try {
			// Returns null on any failure, including null input, because the matcher throws
			// NullPointerException and the catch-all handles it. Callers must check for null.
			String data = fixJson(json, "{}");

			obj = gson.fromJson(data, c);

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * json集合转换为String集合
	 * 
	 * @param arr
	 * @return
	 */
	public static List<String> JSONArray2List(JSONArray arr) {
		List<String> mList = new ArrayList<String>();
		for (int i = 0; i < arr.length(); i++) {
			// optString turns each element into text: strings as they are, numbers and nested
			// values as their JSON text.
			mList.add(arr.optString(i));
		}
		return mList;
	}

	/**
	 * List转化JSONArray
	 * 
	 * @param list
	 * @return
	 */
	public static JSONArray List2JSONArray(List<String> list) {
		JSONArray arr = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			arr.put(list.get(i));
		}
		return arr;
	}

	/**
	 * Json对象转化为订单对象
	 * 
	 * @param ob
	 * @return
	 */
	public static GrabOrder fillOrderInfoByJson(JSONObject ob) {
		GrabOrder mOrderInfo = new GrabOrder();
		mOrderInfo.setDb_position(ob.optString("db_position"));
		// optString returns the array's JSON text, and isEmpty rejects a missing key, JSON null
		// and an empty array, so only a non-empty array is converted to a list.
		if (!isEmpty(ob.optString("db_hours"))) {
			mOrderInfo.setDb_hours(JSONArray2List(ob.optJSONArray("db_hours")));
		}
		if (!isEmpty(ob.optString("db_start_time"))) {
			mOrderInfo.setDb_start_time(JSONArray2List(ob.optJSONArray("db_start_time")));
		}
		if (!isEmpty(ob.optString("db_week_time"))) {
			mOrderInfo.setDb_week_time(JSONArray2List(ob.optJSONArray("db_week_time")));
		}
		if (!isEmpty(ob.optString("db_days"))) {
			// db_days can arrive either as an array or as a plain value. Example: ["3"] gives "3",
			// taken from the first element, and 3 gives "3".
			mOrderInfo.setDb_days(ob.optString("db_days").contains("[")
					? JSONArray2List(ob.optJSONArray("db_days")).get(0) : ob.optString("db_days"));
		}
		mOrderInfo.setDev_id(ob.optString("dev_id"));
		mOrderInfo.setDev_type(ob.optString("dev_type"));
		mOrderInfo.setLat(ob.optString("lat"));
		mOrderInfo.setLon(ob.optString("lon"));
		mOrderInfo.setTarget_grab_status(ob.optString("target_grab_status"));
		mOrderInfo.setWork_content(ob.optString("work_content"));
		mOrderInfo.setTip_amount(ob.optString("tip_amount"));
		mOrderInfo.setOrder_type(ob.optString("order_type"));
		mOrderInfo.setOrder_state(ob.optString("order_state"));
		mOrderInfo.setOrder_num(ob.optString("order_num"));
		mOrderInfo.setTarget_memberid(ob.optString("target_memberid"));
		mOrderInfo.setOrder_create_time(ob.optString("order_create_time"));
		mOrderInfo.setMemberid(ob.optString("memberid"));
		mOrderInfo.setSubsidy_amount(ob.optString("subsidy_amount"));
		mOrderInfo.setWait_payment_amount_all(ob.optString("wait_payment_amount_all"));
		mOrderInfo.setWait_payment_amount(ob.optString("wait_payment_amount"));
		mOrderInfo.setSubsidy_amount_all(ob.optString("subsidy_amount_all"));
		mOrderInfo.setTip_amount_all(ob.optString("tip_amount_all"));
		String distance = ob.optString("distance");
		// A distance is computed only when the server sent none, a stored location exists and the
		// order has coordinates. The order's own lat and lon must then parse as doubles, or
		// parseDouble throws out of this method.
		if (isEmpty(distance) && !isEmpty(SpUtil.get("lat"))
				&& !isEmpty(SpUtil.get("lon")) && !isEmpty(mOrderInfo.getLat()) && !isEmpty(mOrderInfo.getLon())) {
			distance = getDistance(Double.parseDouble(SpUtil.get("lon")),
					Double.parseDouble(SpUtil.get("lat")), Double.parseDouble(mOrderInfo.getLon()),
					Double.parseDouble(mOrderInfo.getLat())) + "";
		}
		mOrderInfo.setDistance(distance);
		mOrderInfo.setOrder_source(ob.optString("order_source"));
		mOrderInfo.setTarget_order_status(ob.optString("target_order_status"));
		return mOrderInfo;
	}

	public static List<GrabOrder> getGrabListByJson(String json) {
		List<GrabOrder> list = new ArrayList<GrabOrder>();
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				// Any failure, such as an element that is not an object, ends the loop. The catch
				// then returns the orders built so far, not an empty list.
				list.add(fillOrderInfoByJson(arr.optJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 判断银行卡号是否合法
	 * 
	 * @param cardId
	 * @return
	 */
	public static boolean isBankCard(String cardId) {
		// Only exactly 16 or exactly 19 digits pass. No checksum is computed.
		return cardId.matches("^\\d{19}$") || cardId.matches("^\\d{16}$");
	}

	/**
	 * 分享红包
	 * 
	 * @param activity
	 */
	public static void shareRedPacket(Activity activity, JSONObject coupon_share) {
		if (!activity.isFinishing()) {
			// The SDK is initialised on every share before OnekeyShare is built. link_url serves
			// as title link, share link and site link, and description as both text and comment.
			ShareSDK.initSDK(activity);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			// title标题
			oks.setTitle(coupon_share.optString("title"));
			// titleUrl 标题跳转链接
			oks.setTitleUrl(coupon_share.optString("link_url"));
			// text是分享文本
			oks.setText(coupon_share.optString("description"));
			// imageUrl是网络图片地址
			oks.setImageUrl(coupon_share.optString("img_url"));
			// url分享链接
			oks.setUrl(coupon_share.optString("link_url"));
			// comment对这条分享的评论
			oks.setComment(coupon_share.optString("description"));
			// site是分享此内容的网站名称
			oks.setSite(activity.getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl(coupon_share.optString("link_url"));

			// 启动分享GUI
			oks.show(activity);
		}
	}

	/**
	 * 判断必须是旧时间小于新时间
	 * 
	 * @param oldDate
	 * @param newDate
	 * @return
	 */
	public static boolean isAfter(String oldDate, String newDate) {
		boolean isAfter = false;
		try {
			// Strips dashes, colons and spaces so both times become digit strings. These compare
			// as numbers only when both use the same layout; a layout like yyyy-MM-dd HH:mm turns
			// into yyyyMMddHHmm.
			String old = oldDate.replaceAll("[-: ]", "").trim();
			String now = newDate.replaceAll("[-: ]", "").trim();
			// Strictly later gives true. Equal times, or either value failing to parse, give
			// false.
			if (Long.parseLong(now) > Long.parseLong(old)) {
				isAfter = true;
			}
		} catch (Exception e) {
		}
		return isAfter;
	}

	/**
	 * 集合转换为数组
	 * 
	 * @param map
	 * @return
	 */
	public static String Map2Arr(Map<Integer, String> map) {
		JSONArray arr = new JSONArray();
		// Reads keys 0 to size-1 in order, so a map whose keys do not run from 0 without gaps will
		// not be carried over in full.
		for (int i = 0; i < map.size(); i++) {
			arr.put(map.get(i));
		}
		return arr.toString();
	}

	/**
	 * 按开始时间排序，返回排序后对应的myMap数据，两个map长度是一致的
	 * 
	 * @param mDb_start_times
	 * @param myMap
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public static String TimeSort(Map<Integer, String> mDb_start_times, Map<Integer, String> myMap) {
		try {
			// The start times are serialised as a JSON array, the brackets are cut off, and the
			// rest is split on commas. A time that contains a comma would break this split.
			String[] mTimes = Map2Arr(mDb_start_times).substring(1, Map2Arr(mDb_start_times).length() - 1)
					.split(",");
			// 将String[]转换为Long[]
			Long[] mDatas = new Long[mTimes.length];
			for (int i = 0; i < mTimes.length; i++) {
				// Quotes left over from the JSON text are removed along with the separators, so
				// each time becomes a number that can be sorted.
				mDatas[i] = Long.parseLong(mTimes[i].replaceAll("[-: \"]", "").trim());
			}
			// 将Long[]排序
			Arrays.sort(mDatas);
			Map<Integer, String> newMap = new HashMap<Integer, String>();
			Map<Integer, String> myNewMap = new HashMap<Integer, String>();
			// 将新的排序在newMap表示
			for (int i = 0; i < mDatas.length; i++) {
				// For each sorted time, the original entry with that value is found, and its myMap
				// value is placed at the sorted position. Example: start times
				// {0:"10:30",1:"09:00"} with myMap {0:"A",1:"B"} give ["B","A"].
				for (int j = 0; j < mDb_start_times.size(); j++) {
					long l = Long.parseLong(mDb_start_times.get(j).replaceAll("[-: ]", "").trim());
					if (l == mDatas[i]) {
						newMap.put(i, mDb_start_times.get(j));
						myNewMap.put(i, myMap.get(j));
					}
				}
			}
			return Map2Arr(myNewMap);
		} catch (Exception e) {
			// Any parse failure falls back to myMap in its original key order.
			return Map2Arr(myMap);
		}
	}

	/**
	 * 红包对话框显示
	 */
	public static void showRedPacketDialog(final Activity activity, String red_packet_money,
			final JSONObject coupon_share) {
		if (!activity.isFinishing()) {
			// 收到红包之后，先弹出红包对话框
			final RedPacketDialog mRedPacketDialog = new RedPacketDialog(activity, red_packet_money);
			mRedPacketDialog.show();
			mRedPacketDialog.setOnCloseListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ToastUtils.show("分享取消!");
					mRedPacketDialog.dismiss();
				}
			});
			mRedPacketDialog.setOnSendListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareRedPacket(activity, coupon_share);
					mRedPacketDialog.dismiss();
				}
			});
		}
	}

	/**
	 * 地图算距离
	 * 
	 * @param longitude1
	 * @param latitude1
	 * @param longitude2
	 * @param latitude2
	 * @return
	 */
	public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
		// Haversine formula: a and b are the latitude and longitude differences in radians, s is
		// the central angle, and multiplying by EARTH_RADIUS gives metres. Arguments are longitude
		// first, then latitude, for each point.
		double Lat1 = rad(latitude1); // 纬度
		double Lat2 = rad(latitude2);
		double a = Lat1 - Lat2; // 两点纬度之差
		double b = rad(longitude1) - rad(longitude2); // 经度之差
		double s = 2 * Math
				.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));// 计算两点距离的公式
		s = s * EARTH_RADIUS; // 弧长乘地球半径（半径为米）

		// Math.round returns a long, so dividing by the int 10000 is integer division and the
		// result is whole metres. Example: two points 0.001 degrees of latitude apart come to
		// about 111.32 m, and this returns 111.0.
		s = Math.round(s * 10000) / 10000; // 精确距离的数值
		return s;
	}

	// 地球半径
	private static final double EARTH_RADIUS = 6378137.0;

	private static double rad(double d) {
		// Degrees to radians: 180 degrees gives pi.
		return d * Math.PI / 180.0;
	}

	/**
	 * 获取当前小时
	 * 
	 * @return
	 */
	public static int getHour() {
		Calendar c = Calendar.getInstance();

		int hour = c.get(Calendar.HOUR_OF_DAY);

		return hour;
	}

	/**
	 * 将订单拆分为父订单和各子订单
	 * 
	 * @param mOrderInfo
	 */
	public static List<OrderInfo> getChildOrder(OrderInfo mOrderInfo) {
		List<OrderInfo> mChildOrders = new ArrayList<OrderInfo>();
		// The parent is flagged and added first, so index 0 of the result is always the parent and
		// the children follow in db_hours order.
		mOrderInfo.setHasChild(true);
		mChildOrders.add(mOrderInfo);// 加一个父亲过去
		for (int i = 0; i < mOrderInfo.getDb_hours().split(",").length; i++) {
			// Each child is a deep copy made by a JSON round trip through getObjByJson. The copy
			// is serialised after setHasChild(true), so children carry that flag as well.
			OrderInfo mChildOrder = getObjByJson(JsonUtil.object2Json(mOrderInfo), OrderInfo.class);
			// db_hours decides how many children there are. order_num_all, db_start_time and
			// order_state must have at least as many comma-separated entries, or an
			// ArrayIndexOutOfBoundsException escapes. Example: db_hours "2,3" with order_num_all
			// "A,B" gives two children numbered A and B, both with father A.
			mChildOrder.setFatherOrderNum(mOrderInfo.getOrder_num_all().split(",")[0]);
			mChildOrder.setDb_hours(mOrderInfo.getDb_hours().split(",")[i]);
			mChildOrder.setDb_start_time(mOrderInfo.getDb_start_time().split(",")[i]);
			mChildOrder.setOrder_num(mOrderInfo.getOrder_num_all().split(",")[i]);
			mChildOrder.setOrder_num_all(mOrderInfo.getOrder_num_all().split(",")[i]);
			mChildOrder.setOrder_state(mOrderInfo.getOrder_state().split(",")[i]);
			// Real hours and subsidy may have fewer entries. When the list is short, the child
			// keeps the parent's whole value copied above.
			if (mOrderInfo.getDb_real_hours().split(",").length > i) {
				mChildOrder.setDb_real_hours(mOrderInfo.getDb_real_hours().split(",")[i]);
			}
			if (mOrderInfo.getSubsidy_amount().split(",").length > i) {
				mChildOrder.setSubsidy_amount(mOrderInfo.getSubsidy_amount().split(",")[i]);
			}
			mChildOrder.setChild(true);
			mChildOrders.add(mChildOrder);
		}
		return mChildOrders;
	}

	/**
	 * 获取本机通讯录和SIM卡中的联系人
	 */
	public static List<ContactBean> getAllContacts() {
		Context context = DTApplication.getAppContext();

		ArrayList<ContactBean> arrayList = new ArrayList<ContactBean>();
		try {
			// Device contacts are read first, sorted by display name, and SIM contacts are
			// appended afterwards, so the list can hold the same person twice.
			Cursor cur = context.getContentResolver().query(Contacts.CONTENT_URI, null, null, null,
					Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");// 获取本机号码簿
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						ContactBean contact = new ContactBean();
						int idColumn = cur.getColumnIndex(Contacts._ID);
						int displayNameColumn = cur.getColumnIndex(Contacts.DISPLAY_NAME);
						String contactId = cur.getString(idColumn);

						String disPlayName = cur.getString(displayNameColumn);

						contact.setName(disPlayName);

						// Contacts with no phone number are skipped without a second query. For
						// the rest, their phone rows are read by contact id.
						int phoneCount = cur.getInt(cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
						if (phoneCount >= 1) {
							Cursor phones = context.getContentResolver().query(Phone.CONTENT_URI, null,
									Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);

							if (phones != null) {

								if (phones.moveToFirst()) {

									do {

										String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
										int phoneType = phones.getInt(phones.getColumnIndex(Phone.TYPE));
										// Only the first mobile number is kept, and a contact without one is not added.
										if (phoneType == Phone.TYPE_MOBILE) {// 只取手机号码
											contact.setPhone(phoneNumber);
											arrayList.add(contact);
											break;
										}

									} while (phones.moveToNext());

								}
								// Each phone cursor is closed inside the loop, so one cursor is
								// not left open for each contact.
								phones.close();
							}
						}

					} while (cur.moveToNext());

				}
				if (cur != null) {
					cur.close();
				}
			}

			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int sate = manager.getSimState();

			Uri uri;
			// The SIM provider URI depends on whether a SIM is reported absent. Either provider
			// may be missing on a device, and query then gives null and this part is skipped.
			if (sate == TelephonyManager.SIM_STATE_ABSENT) {
				uri = Uri.parse("content://sim/adn");
			} else {
				uri = Uri.parse("content://icc/adn");
			}

			Cursor cur2 = context.getContentResolver().query(uri, null, null, null,
					Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			if (cur2 != null) {

				if (cur2.moveToFirst()) {
					do {
						try {
							ContactBean samContact = new ContactBean();
							int displayNameColumn = cur2.getColumnIndex("name");
							int phoneColumn = cur2.getColumnIndex("number");

							samContact.setName(cur2.getString(displayNameColumn));

							// A SIM entry is added only when both its name and number are
							// non-null, which matches the rule above that every returned contact
							// has a phone.
							if (samContact.getName() != null) {
								samContact.setPhone(cur2.getString(phoneColumn));
								if (samContact.getPhone() != null) {
									arrayList.add(samContact);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} while (cur2.moveToNext());
				}
				if (cur2 != null) {
					cur2.close();
				}
			}
		} catch (Exception e) {
		}
		// Any exception after the first query is swallowed, so the caller may get a partial list
		// without knowing it.
		return arrayList;
	}

	/*
	 * 根据已有的电话号码过滤出正确的电话号码
	 */
	public static List<ContactBean> getAllPhoneNumber() {
		List<ContactBean> contactList = getAllContacts();
		List<ContactBean> screeningContactBeans = new ArrayList<>();
		// The first run of eleven characters that looks like a mobile number is used, so a stored
		// number with a country prefix keeps only its eleven-digit part.
		Pattern screening = Pattern.compile("1[3|4|5|7|8|][0-9]{9}");// 电话号码格式
		Matcher getPhoneM;
		for (int i = 0; i < contactList.size(); i++) {
			// Spaces and dashes are removed first so that formatted numbers such as 138 1234-5678
			// still match. getPhone is never null here, because getAllContacts adds only contacts
			// with a phone.
			getPhoneM = screening.matcher(contactList.get(i).getPhone().replace(" ", "").replace("-", ""));
			if (getPhoneM.find()) {
				// The contact object is changed in place, so the number is replaced by the matched
				// part.
				contactList.get(i).setPhone(getPhoneM.group());
				screeningContactBeans.add(contactList.get(i));
			}
		}
		return screeningContactBeans;
	}

	/**
	 * 删除文件和文件夹
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean deleteDirectory(String filePath) {
		if (filePath != null) {
			File file = new File(filePath);
			if (file != null && file.exists()) {
				if (file.isDirectory()) {
					File[] list = file.listFiles();
					for (int i = 0; i < list.length; i++) {
						if (list[i].isDirectory()) {
							// Subfolders are handled recursively, but only files are deleted. The
							// folders themselves, including filePath when it is a folder, remain,
							// now empty.
							deleteDirectory(list[i].getAbsolutePath());
						} else {
							list[i].delete(); // 删除文件
						}
					}
				} else {
					file.delete();
				}
				// Gives true whenever the path existed, whatever the results of the single delete
				// calls.
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是不是在工作地点范围内
	 * 
	 * @param mOrderInfo
	 * @return
	 */
	public static boolean isInWorkPlace(OrderInfo mOrderInfo) {
		if (!isEmpty(SpUtil.get("lat")) && !isEmpty(SpUtil.get("lon"))
				&& isNumber(Constant.ADDRESS_RANGE)) {
			// Both distance and ADDRESS_RANGE are compared in the units getDistance returns,
			// metres. The order's lon and lat must parse as doubles, or NumberFormatException
			// escapes.
			return getDistance(Double.parseDouble(SpUtil.get("lon")),
					Double.parseDouble(SpUtil.get("lat")), Double.parseDouble(mOrderInfo.getLon()),
					Double.parseDouble(mOrderInfo.getLat())) <= Double.parseDouble(Constant.ADDRESS_RANGE);
		}
		// 无法定位到的时候返回false
		return false;
	}

	/**
	 * 算时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String daysBetween(String smdate, String bdate) {
		String s = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(sdf.parse(smdate));
			long time1 = cal.getTimeInMillis();
			cal.setTime(sdf.parse(bdate));
			long time2 = cal.getTimeInMillis();
			// The day count includes both ends: the same date gives "1" and the next day gives
			// "2". A text that does not parse as yyyy-MM-dd gives "".
			long between_days = (time2 - time1) / (1000 * 3600 * 24);

			s = "" + (Integer.parseInt(String.valueOf(between_days)) + 1);
		} catch (ParseException e) {

		}
		return s;
	}

	/**
	 * 返回年月日俩字的时间
	 * 
	 * @param date
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getMyTime(String date) {
		SimpleDateFormat fdf;
		String time = date;
		try {
			fdf = new SimpleDateFormat("yyyy年MM月dd日");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// Turns yyyy-MM-dd into the same date written with the Chinese year, month and day
			// characters. Input that does not parse is returned unchanged.
			time = fdf.format(df.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 数字转换为中文读法
	 * 
	 * @param num
	 * @return
	 */
	public static String getChineseNum(String num) {
		String[] name = { "", "十", "百", "千", "万" };
		String date = "";
		try {
			for (int i = 0; i < num.length(); i++) {
				// Each digit is looked up in DataServer.nums and, unless it is 0, gets a place
				// unit from name based on how many digits remain. name has five entries, so a
				// number of six or more digits throws, and the catch returns whatever was built up
				// to that point.
				date += DataServer.nums[Integer.parseInt(num.substring(i, i + 1))]
						+ (num.substring(i, i + 1).equals("0") ? "" : name[num.substring(i).length() - 1]);
			}
			// Trailing 零 characters left by final zeros are cut off, but at least one character is
			// always kept.
			while (date.length() > 1 && date.endsWith("零")) {
				date = date.substring(0, date.length() - 1);
			}
			// For numbers from 10 to 19 the leading 一 is dropped, so the result starts with 十.
			if (date.startsWith("一十")) {
				date = date.substring(1, date.length());
			}
		} catch (Exception e) {

		}
		return date;
	}

	/**
	 * 根据一个集合信息获取一个道民信息
	 * 
	 * @param infos
	 * @return
	 */
	public static String getUserInfoFromStation(JSONObject infos) {
		DriverInfo mDriverInfo = new DriverInfo();
		mDriverInfo.setContact_phone(infos.optString("contact_phone"));
		mDriverInfo.setName(infos.optString("nickname"));
		mDriverInfo.setFront_photo(infos.optString("merchant_face"));
		mDriverInfo.setApproval(infos.optString("approval"));
		mDriverInfo.setMemberid(infos.optString("memberid"));
		mDriverInfo.setCard_id(infos.optString("card_id"));
		// Builds the bean from the station fields and returns it as a JSON string. nickname is
		// stored as name, and merchant_face as the front photo.
		return new Gson().toJson(mDriverInfo).toString();
	}

	/**
	 * 分享
	 * 
	 * @param mContext
	 * @param title
	 * @param des
	 * @param url
	 * @param imgurl
	 */
	public static void share(Context mContext, String title, String des, String url, String imgurl) {
		// Same setup as shareRedPacket, but with values given by the caller; url serves as title
		// link, share link and site link.
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(title);
		// titleUrl 标题跳转链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(des);
		// imageUrl是网络图片地址
		oks.setImageUrl(imgurl);
		// url分享链接
		oks.setUrl(url);
		// comment对这条分享的评论
		oks.setComment(des);
		// site是分享此内容的网站名称
		oks.setSite(mContext.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(mContext);
	}

	/**
	 * 删除jsonarry的一个对象
	 * 
	 * @param jsonArray
	 * @param index
	 * @return
	 */
	public static JSONArray remove(JSONArray jsonArray, int index) {
		JSONArray mJsonArray = new JSONArray();
		// An index outside 0 to length gives an empty array. index equal to length is allowed and
		// copies every element.
		if (index < 0 || index > jsonArray.length()) {
			return mJsonArray;
		}
		for (int i = 0; i < index; i++) {
			try {
				// getJSONObject throws for an element that is not an object. That element is
				// printed and left out, so the array shrinks further.
				mJsonArray.put(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		for (int i = index + 1; i < jsonArray.length(); i++) {
			try {
				mJsonArray.put(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mJsonArray;
	}

	/**
	 * 监听EditText改变发送按钮颜色
	 * 
	 * @param et_content
	 * @param tv_send
	 */
	public static void CheckBtnByEditText(final EditText et_content, final TextView tv_send) {
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Unlike CheckEdit, this switches both ways: any text gives the active background
				// with white text, and empty text gives the plain background with dark grey text.
				tv_send.setBackgroundResource(s.length() > 0 ? R.drawable.db_comment_btn_on : R.drawable.db_comment_btn);
				tv_send.setTextColor(
						s.length() > 0 ? Color.parseColor("#ffffff") : Color.parseColor("#333333"));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public static boolean isNeedCashUrl(String url) {
		boolean i = false;
		// Only an exact match counts, so the same URL with a different query string or a trailing
		// slash gives false.
		for (String s : Api.mNeddCachUrls) {
			if (s.equals(url)) {
				i = true;
				break;
			}
		}
		return i;
	}

	public static int getStatusBarHeight(Context context) {
		Rect rect = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top of the window's visible frame is taken as the status bar height. The context
		// must be an Activity, or the cast throws.
		return rect.top;
	}

	public static String getDetaileAddress(String address) {
		// Returns the text after the first 区, or after the first 市 if there is none, or after the
		// first 县. Example: A市B区C路 gives C路. An address with none of these is returned whole.
		int begin = address.indexOf("区") + 1;
		if (begin == 0) {
			begin = address.indexOf("市") + 1;
		}
		if (begin == 0) {
			begin = address.indexOf("县") + 1;
		}
		if (begin < 0) {
			begin = 0;
		}
		return address.substring(begin);

	}

	public static String getCommentList(JSONArray arr) {
		String comment = "";
		if (arr != null && arr.length() > 0) {
			comment = "热门评论:";
			int len;
			// More than three comments shows only two, while one to three shows them all. Empty or
			// null input gives "".
			if (arr.length() > 3) {
				len = 2;
			} else {
				len = arr.length();
			}
			for (int i = 0; i < len; i++) {
				JSONObject oj = arr.optJSONObject(i);
				if (oj != null) {
					JSONObject muser = oj.optJSONObject("user_info");
					if (muser != null) {
						// The nickname is used, or the name when the nickname is empty. Comments
						// without user_info are skipped.
						String name = (muser.optString("nickname")).equals("") ? muser.optString("name")
								: muser.optString("nickname");
						String text = oj.optString("content");
						// Comment text is cut to 15 characters followed by an ellipsis.
						if (text.length() > 15) {
							text = text.substring(0, 15) + "……";
						}
						comment += ("\n" + name + ":" + text);
					}
				}
			}
			return comment;
		} else {
			return comment;
		}
	}

	/**
	 * 确认后执行任务
	 * 
	 * @param activity
	 * @param mTask
	 */
	public static void askToDo(Context activity, String title, final Task mTask) {
		final ConfigDialog mConfigDialog = new ConfigDialog(activity, title);
		mConfigDialog.show();
		mConfigDialog.setYesListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The task runs before the dialog is dismissed. If onDo throws, the dialog stays
				// open.
				mTask.onDo();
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

	public static String getTagById(String id) {
		String tag = "";
		// Each top-level tag is checked first and then its child tags. A match gives [parent] or
		// [parent-child], and no match gives "".
		for (Jyq_Tag mJyq_Tag : DataServer.getJyqTags()) {
			if (mJyq_Tag.getTag_id().equals(id)) {
				tag = "[" + mJyq_Tag.getTag_text() + "]";
				break;
			} else {
				for (Jyq_Tag.SonTag mSonTag : mJyq_Tag.getSonTag()) {
					if (mSonTag.getTag_id().equals(id)) {
						tag = "[" + mJyq_Tag.getTag_text() + "-" + mSonTag.getTag_text() + "]";
						break;
					}
				}
			}
		}
		return tag;
	}

	/**
	 * 更新一个JsonArray对象的一个子数据
	 * 
	 * @param beans
	 * @param position
	 * @param item
	 * @return
	 */
	public static JSONArray update(JSONArray beans, int position, JSONObject item) {
		JSONArray arr = new JSONArray();
		for (int i = 0; i < beans.length(); i++) {
			if (i == position) {
				arr.put(item);
			} else {
				arr.put(beans.optJSONObject(i));
			}
		}
		return arr;
	}

	public static String getTagIdByName(String name) {
		String tagid = "";
		// Only top-level tag texts are searched, and the first exact match wins. Child tags are
		// never found, and no match gives "".
		for (Jyq_Tag mJyq_Tag : DataServer.getJyqTags()) {
			if (mJyq_Tag.getTag_text().equals(name)) {
				tagid = mJyq_Tag.getTag_id();
				break;
			}
		}
		return tagid;
	}

	public static String getPhoneName(String phone) {
		// Only valid mobile numbers are masked, with digits four to eight hidden: 13812345678
		// becomes 138****5678. Anything else is returned unchanged.
		return isMobileNO(phone) ? phone.substring(0, 3) + "****" + phone.substring(8) : phone;
	}

	/**
	 * 设置rank
	 * 
	 * @param tv_rank
	 * @param tv_role
	 * @param item
	 */
	public static void setRank(TextView tv_rank, TextView tv_role, JSONObject item) {
		tv_rank.setVisibility(View.VISIBLE);
		tv_role.setVisibility(View.VISIBLE);
		int rank_id;
		JSONObject user = item.optJSONObject("user_info");
		if (user != null) {
			// Posts by the member id in Constant.ADMIN show the official label and hide the role
			// view, whatever their rank.
			if (Constant.ADMIN.equals(item.optString("memberid"))) {
				tv_rank.setText("官方");
				tv_role.setVisibility(View.GONE);
			} else {
				// rank_id counts from 1 and is used as index rank_id - 1 in the rank arrays. 0 or
				// a missing value hides the rank.
				rank_id = user.optInt("rank_id");
				if (rank_id > 0) {
					// Role "2" takes the master rank names and role "3" the driver rank names. Any
					// other role hides the rank view.
					if (item.optString("role").equals("2")) {
						tv_rank.setText(DataServer.mMasterRank[rank_id - 1]);
					} else if (item.optString("role").equals("2") || item.optString("role").equals("3")) {
						tv_rank.setText(DataServer.mDriverRank[rank_id - 1]);
					} else {
						tv_rank.setVisibility(View.GONE);
					}
				} else {
					tv_rank.setVisibility(View.GONE);
				}
			}

		} else {
			tv_rank.setVisibility(View.GONE);
		}
	}

	/**
	 * 弹出升级提示框
	 * 
	 * @param mContext
	 */
	public static void ShowNewAppDialog(final Context mContext) {
		// Unlike CheckNewVersion, this checks no version and shows the dialog on every call.
		final NewAppDialog mNewAppDialog = new NewAppDialog(mContext);
		mNewAppDialog.show();
		mNewAppDialog.setYesListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Choosing yes starts the download, shows a toast and a progress dialog, and
				// closes the prompt.
				mContext.startService(new Intent(mContext, DownService.class));
				ToastUtils.show("正在下载，请稍后");
				new MyProgressDialog(mContext).show();
				mNewAppDialog.dismiss();
			}
		});
		mNewAppDialog.setNoListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mNewAppDialog.dismiss();
			}
		});
	}
}
