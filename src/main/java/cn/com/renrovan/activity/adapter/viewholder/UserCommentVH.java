/*
 * Binds one user comment, given as a JSONObject, into a list row. The avatar and name come from
 * Actions.setDbUserInfo; the row also shows the formatted time, the text and a rating bar scaled
 * to 0–100. Any exception while binding is caught and logged, so one malformed comment leaves its
 * row partly filled instead of failing the bind.
 */
package cn.com.renrovan.activity.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.base.IVH;
import cn.com.renrovan.base.service.Actions;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.CommentInfo;
import cn.com.renrovan.view.RoundImageView;

import org.json.JSONObject;

/**
 * 评论
 */
public class UserCommentVH extends RecyclerView.ViewHolder implements
		IVH {
	RoundImageView im;
	TextView name;
	TextView time;
	TextView des;
	RatingBar rb;

	public UserCommentVH(View itemView) {
		super(itemView);
		ViewUtil.autoFind(this, itemView);
	}

	@Override
	public int getType() {
		return R.layout.list_comment_item;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder h, final JSONObject item) {
		try {
			CommentInfo mCommentInfo = CommUtil.getObjByJson(item.toString(),
					CommentInfo.class);

			if (mCommentInfo != null) {
				Actions.getAction().setDbUserInfo(item.optString("m_type"),
						item.optString("memberid"), item.optString("user_info"),
						im, name);
				time.setText(CommUtil.getMyTime(mCommentInfo
						.getComment_create_time()));
				des.setText(mCommentInfo.getComment_content());
				// With max 100, score is read as a value out of 5 and multiplied by 20, e.g. 4.5
				// gives 90.
				rb.setMax(100);
				if (CommUtil.isDouble(mCommentInfo.getScore())) {
					rb.setProgress((int) (Double.parseDouble(mCommentInfo
							.getScore()) * 20d));
				} else {
					// Without a usable score, service and oil scores are summed and multiplied by
					// 10, e.g. 4 plus 5 gives 90; if either fails to parse, progress is left
					// unchanged.
					if (CommUtil.isDouble(mCommentInfo.getService_score())
							&& CommUtil.isDouble(mCommentInfo.getOil_score())) {
						double score_sum = Double.parseDouble(mCommentInfo
								.getService_score())
								+ Double.parseDouble(mCommentInfo
										.getOil_score());
						rb.setProgress((int) (score_sum * 10d));
					}
				}
			}
		} catch (Exception e) {
			Log.e("mCommentInfo", "mCommentInfoException");
			e.printStackTrace();
		}

	}
}
