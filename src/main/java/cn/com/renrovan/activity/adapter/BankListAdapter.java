/*
 * Lists the member's bank cards and stores the tapped card under the "mBankCard" key of AppCache
 * for other screens to read. In "list" mode the cached card is marked, and a tap selects a card
 * and closes the hosting activity. In "station" mode a tap opens the add-card screen instead. A
 * long press asks for confirmation, sends a delete request, and removes the card from the list on
 * success.
 */
package cn.com.renrovan.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.driver.account.AddBankCardActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.BankCard;
import cn.com.renrovan.layout.ConfigDialog;

import java.util.ArrayList;
import java.util.List;

public class BankListAdapter extends BaseAdapter {

	private Context mContext;
	private List<BankCard> mBankCards = new ArrayList<BankCard>();
	/**
	 * Expected to be "list" or "station". Any other value behaves like "list" on click but never
	 * shows the selection mark.
	 */
	private String type;

	public BankListAdapter(Context context, String type) {
		this.mContext = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return mBankCards.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		TextView tv_bank;
		ImageView im;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View view;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_bank_item, null);
			holder = new ViewHolder();
			ViewUtil.autoFind(holder, view);
			view.setTag(holder);

		}
		final BankCard mBankCard = mBankCards.get(position);
		// Cards are matched to the cached selection by card_id, so a different BankCard object
		// with the same id still gets the mark.
		if (type.equals("list") && AppCache.getCache("mBankCard") != null
				&& ((BankCard) AppCache.getCache("mBankCard")).getCard_id().equals(mBankCard.getCard_id()))
			holder.im.setBackgroundResource(R.drawable.icon_bank_ball);
		else
			holder.im.setBackgroundResource(R.color.transparent);

		// The label is the bank name looked up from bank_id followed by the last four digits of
		// the card number, so a number ending in 6789 shows the name and then "6789".
		holder.tv_bank.setText(DataServer.getNameByKey(mBankCard.getBank_id(), DataServer.getBank_List())
				+ mBankCard.getCard_num().substring(mBankCard.getCard_num().length() - 4));

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card is cached before either branch so that the next screen, or the screen
				// being returned to, can read the selection.
				AppCache.addCache("mBankCard", mBankCard);
				if (type.equals("station")) {
					Intent it = new Intent(mContext, AddBankCardActivity.class);
					it.putExtra("type", "station");
					mContext.startActivity(it);
				} else {
					holder.im.setBackgroundResource(R.drawable.icon_bank_ball);
					// Finishing here requires mContext to be an Activity.
					notifyDataSetChanged();
					((Activity) mContext).finish();
				}
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final ConfigDialog mConfigDialog = new ConfigDialog(mContext, "是否删除该银行卡？");
				mConfigDialog.show();
				mConfigDialog.setYesListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mConfigDialog.dismiss();
						// The request sends the stored member id and the card id. The card is
						// removed locally only on success, while a failure shows the server's
						// message and keeps the row.
						Api.fetch("delDbBankCard",
								new ParamBuild().add("memberid", SpUtil.get("memberid"))
										.add("card_id", mBankCard.getCard_id()).build(), new FetchListener() {
									@Override
									public void onSuccess(Message msg) {
										ToastUtils.show("删除银行卡成功!");
										// Removing from the adapter's list also removes the card
										// from the list passed to setBeans, since that list is
										// kept as is.
										mBankCards.remove(mBankCard);
										notifyDataSetChanged();
									}

									@Override
									public void onFail(int resultCode, String message) {
										ToastUtils.show(message);
									}
								});
					}
				});
				mConfigDialog.setNoListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mConfigDialog.dismiss();
					}
				});
				// Returning true consumes the long press so the normal click does not also fire.
				return true;
			}
		});
		return view;
	}

	public void setBeans(List<BankCard> beans) {
		// Null becomes an empty list.
		this.mBankCards = beans == null ? new ArrayList<BankCard>() : beans;
		notifyDataSetChanged();
	}
}
