/*
 * Shows money records held in a JSONArray, one row each with the bank name followed by the card's
 * last digits, the amount and the creation time. Tapping a row puts that JSON object in AppCache
 * under "DrawMoney" and opens DrawMoneyInfoAvtivity. setBeans replaces the array and addBeans
 * appends the entries of another one.
 */
package cn.com.renrovan.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.driver.account.DrawMoneyInfoAvtivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrawMoneyAdapter extends BaseAdapter {

	private JSONArray beans = new JSONArray();
	private Context mContext;

	public DrawMoneyAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return beans.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Gives null for an entry that is not a JSON object, and getView reads the result without
		// checking, so every entry must be an object.
		return beans.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.list_drawmoney_item, null);
			holder = new ViewHolder();
			ViewUtil.autoFind(holder, view);
			view.setTag(holder);
		}
		JSONObject item = getItem(position);
		// optString gives an empty string for a missing key, so the length checks below never meet
		// null.
		String cardNum = item.optString("card_num");
		// last four digits of the card, or the whole value when shorter
		String info = DataServer.getNameByKey(item.optString("bank_id"),
				DataServer.getBank_List())
				+ (cardNum.length() > 4 ? cardNum.substring(cardNum.length() - 4)
						: cardNum);
		// For example bank text "B" and card "6222001234" give "B1234"; a placeholder is shown
		// only when the joined text is empty.
		holder.tv_bank
				.setText(CommUtil.isEmpty(info) ? "已解绑的银行卡" : info);
		holder.tv_num.setText(item.optString("money") + "元");
		holder.tv_time.setText(item.optString("create_time"));

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The entry is looked up again when clicked, using the position this row was bound
				// to.
				AppCache.addCache("DrawMoney", getItem(position));
				mContext.startActivity(new Intent(mContext,
						DrawMoneyInfoAvtivity.class));
			}
		});
		return view;
	}

	public class ViewHolder {
		TextView tv_bank;
		TextView tv_num;
		TextView tv_time;
	}

	public void setBeans(JSONArray beans) {
		this.beans = beans == null ? new JSONArray() : beans;
		notifyDataSetChanged();
	}

	/**
	 * JSONArray has no bulk add here, so entries are copied one at a time; a null array appends
	 * nothing.
	 */
	public void addBeans(JSONArray beans) {
		beans = beans == null ? new JSONArray() : beans;
		for (int i = 0; i < beans.length(); i++) {
			this.beans.put(beans.optJSONObject(i));
		}
		notifyDataSetChanged();
	}
}
