/*
 * Shows comments with the author's avatar, name, time, text and a star rating, and opens the
 * author's profile when the avatar is tapped. Pages of comments arrive through setBeans, keyed by
 * page number.
 */
package cn.com.renrovan.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.master.UserInfoActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.CommentInfo;
import cn.com.renrovan.view.RoundImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<CommentInfo> mCommentInfos = new ArrayList<CommentInfo>();

	public CommentAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mCommentInfos.size();
	}

	@Override
	public CommentInfo getItem(int position) {
		return mCommentInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		TextView time;
		TextView des;
		RatingBar rb;
		RoundImageView im;
		TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommentInfo mCommentInfo = getItem(position);
		ViewHolder holder;
		View view;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_comment_item, null);
			holder = new ViewHolder();
			ViewUtil.autoFind(holder, view);
			view.setTag(holder);
		}
		ImageLoader.getInstance().displayImage(Constant.DOMAIN + mCommentInfo.getUser_info().getSelfphoto(),
				holder.im, DTApplication.mMasteroptions);
		// Keeps the first 16 characters, which for a "yyyy-MM-dd HH:mm:ss" value drops the
		// seconds.
		holder.time.setText(mCommentInfo.getComment_create_time().substring(0, 16));
		holder.des.setText(mCommentInfo.getComment_content());
		holder.rb.setMax(100);
		// A numeric overall score is shown times 20 on the 100-step bar, so 4 becomes 80.
		// Otherwise the service and oil scores are averaged on the same scale as their sum times
		// 10, so 4 and 5 give 90.
		if (CommUtil.isDouble(mCommentInfo.getScore()))
			holder.rb.setProgress((int) (Double.parseDouble(mCommentInfo.getScore()) * 20));
		else
			holder.rb.setProgress((int) ((Double.parseDouble(mCommentInfo.getService_score()) + Double
					.parseDouble(mCommentInfo.getOil_score())) * 10));

		holder.name.setText(mCommentInfo.getUser_info().getNickname());

		holder.im.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, UserInfoActivity.class);
				Bundle bundle = new Bundle();
				// The author record is passed as "mMasterInfo" together with type "driver" for the
				// profile screen.
				bundle.putSerializable("mMasterInfo", mCommentInfo.getUser_info());
				it.putExtras(bundle);
				it.putExtra("type", "driver");
				mContext.startActivity(it);
			}
		});
		return view;
	}

	/**
	 * Null input is treated as an empty page, so page 1 with null clears the list.
	 */
	public void setBeans(List<CommentInfo> mCommentInfos, int begin) {
		if (mCommentInfos == null)
			mCommentInfos = new ArrayList<CommentInfo>();
		// the first page replaces the list, later pages are appended
		if (begin == 1)
			this.mCommentInfos = mCommentInfos;
		else
			this.mCommentInfos.addAll(mCommentInfos);
		notifyDataSetChanged();
	}
}
