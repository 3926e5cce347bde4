/*
 * An adapter that lists nearby stations from a JSONArray. Each row shows the masked driver name,
 * the distance, the number of ratings, a photo and a 0–100 rating bar. Tapping a row caches the
 * station JSON in AppCache and opens StationInfoActivity. The call icon asks a guest to log in and
 * lets a logged-in member call the station's contact phone. setBeans either replaces the array or
 * appends to it, chosen by the page number, which supports paged loading.
 */
package cn.com.renrovan.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.oil.StationInfoActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearStationAdapter extends BaseAdapter {
	private JSONArray beans = new JSONArray();

	private Context mContext;

	public NearStationAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return beans.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return beans.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = null;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_station_item, null);
			holder = new ViewHolder();
			ViewUtil.autoFind(holder, view);
			view.setTag(holder);
		}

		final JSONObject item = getItem(position);

		// Masks the driver: the first two plate characters and the first name character. Shorter
		// values show as they are.
		holder.tv_name.setText(item.optString("plate_number").substring(0, Math.min(2, item.optString("plate_number").length())) + "*** " + item.optString("nickname").substring(0, Math.min(1, item.optString("nickname").length())) + "师傅");
		// Distances above 1000 m are shown in km, cut to two decimals. For example, 1234.5 gives
		// 123.45, which truncates to 123 and shows as "1.23km". Smaller values are shown in metres
		// as a double, for example "850.0m".
		holder.tv_add.setText(item.optDouble("distance") > 1000 ? (((int) (item.optDouble("distance") * 100.0 / 1000.0) / 100.0) + "km") : (item.optDouble("distance") + "m"));
		// A station without a "score" object shows 0 ratings.
		holder.tv_cnt.setText(" (" + (item.optJSONObject("score") == null ? "0" : item.optJSONObject("score").optString("cnt")) + "人评价)");
		
		// The photo URL is the relative merchant_face path joined to Constant.DOMAIN. The same URL
		// is passed on when a row is tapped.
		ImageLoader.getInstance().displayImage(Constant.DOMAIN + (item.optString("merchant_face")), holder.im, DTApplication.options);
		
		// Scores are on a 0–5 scale, so ×20 maps them to 0–100, e.g. 4.5 gives 90. A missing or
		// non-numeric score shows 0.
		holder.rm_ratingBar.setMax(100);

		// The score is parsed only after CommUtil.isDouble accepts it. A value that is not numeric
		// therefore never reaches Double.parseDouble.
		if (item.optJSONObject("score") != null && CommUtil.isDouble(item.optJSONObject("score").optString("score"))) {
			holder.rm_ratingBar.setProgress((int) (Double.parseDouble(item.optJSONObject("score").optString("score")) * 20));
		} else {
			holder.rm_ratingBar.setProgress(0);
		}

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// The full station JSON goes into AppCache under "StationInfo". The intent carries
				// only memberid, the photo URL, the nickname and t_type "4".
				AppCache.addCache("StationInfo", item);
				
				Intent it = new Intent(mContext, StationInfoActivity.class).putExtra("t_type", "4").putExtra("memberid", item.optString("memberid"))
						.putExtra("image_url", Constant.DOMAIN + (item.optString("merchant_face")))
						.putExtra("name", item.optString("nickname"));
				mContext.startActivity(it);
			}
		});

		holder.im_call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty memberid in SpUtil means no one is logged in, so the login prompt is
				// shown instead of the call dialog. The Context must be an Activity for both
				// prompts.
				if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
					CommUtil.askToLogin((Activity) mContext);
				} else {
					CommUtil.askToCall((Activity) mContext, item.optString("contact_phone"));
				}
			}
		});
		
		return view;
	}

	public class ViewHolder {
		TextView tv_name, tv_add, tv_cnt;
		RatingBar rm_ratingBar;
		ImageView im, im_call;
	}

	/**
	 * begin 1 replaces the array, as for a first page. Any other value appends the new entries
	 * after the current ones; for example, begin 2 adds the second page below the first.
	 */
	public void setBeans(JSONArray beans, int begin) {
		if (beans == null)
			beans = new JSONArray();
		if (begin == 1) {
			this.beans = beans;
		} else {
			for (int i = 0; i < beans.length(); i++) {
				this.beans.put(beans.optJSONObject(i));
			}
		}
		notifyDataSetChanged();
	}

}
