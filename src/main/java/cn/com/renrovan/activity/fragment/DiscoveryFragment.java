/*
 * Shows a three-tab discovery feed in one XRecyclerView, and each tab swaps the row view holder
 * and the data source. The left tab lists getJiyouquanList items with FriendsViewHolder, the
 * center tab pages news with NewsViewHolder, and the right tab pages activities with
 * ActivitysViewHolder. The field last holds the selected tab id, so clicking that tab again does
 * nothing. The city and tag filters keep city_id and tag_id and refetch the list with both values;
 * the city arrives as a get_city event carrying the picked Intent. A tips dialog appears until the
 * user confirms it, and a FragmentClear event or onDestroy drops the cached instance.
 */
package cn.com.renrovan.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.PublishArticlesActivity;
import cn.com.renrovan.activity.adapter.viewholder.ActivitysViewHolder;
import cn.com.renrovan.activity.adapter.viewholder.FriendsViewHolder;
import cn.com.renrovan.activity.adapter.viewholder.NewsViewHolder;
import cn.com.renrovan.activity.oil.SelectCityActivity;
import cn.com.renrovan.activity.trade.SellListActivity;
import cn.com.renrovan.base.CoreFragment;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.layout.TipsDialog;
import cn.com.renrovan.layout.WheelDialog;
import cn.com.renrovan.view.XRecyclerView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;

public class DiscoveryFragment extends CoreFragment implements View.OnClickListener {
	private static DiscoveryFragment mInstance = null;
	public static Fragment getInstance() {
		if (mInstance == null) {
			mInstance = new DiscoveryFragment();
		}
		return mInstance;
	}
	private TextView
        tv_lefttab,
        tv_righttab,
        tv_centertab,
        tv_tipoff,
        tv_type,
        tv_add;

	private LinearLayout
            ll_add,
        ll_type;

	private XRecyclerView
        xrecyclerview;

	private Activity activity;
    /**
     * Starts as the left tab because init already loads the friends list, so the first left-tab
     * click is ignored.
     */
    private int last = R.id.tv_lefttab;
	/**
	 * Both are empty until a city or tag is picked, and both are sent on every filtered fetch.
	 * Picking a tag therefore keeps the earlier city, and the reverse also holds.
	 */
	private String city_id="",tag_id = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_discovery, container, false);
        ViewUtil.autoFind(this, v);
		init(v);
		initRxBus();
		initTips();
		return v;
	}

    private TipsDialog mTipsDialog;
	private void initTips() {
	    // The flag is written only by the dialog's confirm button, so the tips reappear on each
	    // view creation until the user confirms them.
	    if(CommUtil.isEmpty(SpUtil.get("isFriendHasTip"))){
        	mTipsDialog = new TipsDialog(activity, "温馨提示", getResources().getString(R.string.fridend_tips));
        	mTipsDialog.show();
        	mTipsDialog.setYesListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mTipsDialog.dismiss();
					SpUtil.push("isFriendHasTip", "true");
				}
			});
	    }
	}

	private void initRxBus() {

		on("FragmentClear", new Action1() {
			@Override
			public void call(Object event) {
				// Lets getInstance build a new fragment after a FragmentClear event.
				mInstance = null;
			}
		});
	}

	private void init(View v) {
        activity = getActivity();
		setClickViews(Arrays.asList(tv_lefttab, tv_righttab, tv_centertab,  tv_tipoff, ll_add, ll_type), this);
		// Initial load of friends rows from getJiyouquanList with empty parameters, which matches
		// the starting value of last.
		xrecyclerview.setView(FriendsViewHolder.class).send(new ParamBuild()).to("getJiyouquanList").fetch();

		// The result Intent supplies city_id and city_name; the list is refetched with the current
		// tag_id and the new city_id.
		on("get_city", new Action1() {
			@Override
			public void call(Object arg0) {
				Intent data = (Intent) arg0;
				city_id = data.getStringExtra("city_id");
				tv_add.setText(data.getStringExtra("city_name"));
				xrecyclerview.send(new ParamBuild().add("tag_id", tag_id).add("city_id", city_id)).fetch();
			}
		});

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
        mInstance = null;
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
			case R.id.ll_add:
				it = new Intent(activity, SelectCityActivity.class).putExtra("type", "pick_city");
				// Started through the activity with request code SellListActivity.GET_CITY.
				activity.startActivityForResult(it, SellListActivity.GET_CITY);
				break;
            case R.id.ll_type:
                // Builds one wheel column: the 全部 entry first, then every tag_text of JyqTag in
                // the order DataServer returns them.
                List<List<String>> mdata= new ArrayList<List<String>>();
                List<String> mlist=new ArrayList<String>();
                mlist.add("全部");
                mlist.addAll(DataServer.getValueListByName("JyqTag", "tag_text"));
                mdata.add(mlist);
                new WheelDialog(activity).builder("选择标签", mdata).setonDataPicListener(new WheelDialog.onDataPicListener() {
                    @Override
                    public void onDataPic(String[] arr) {
                        tv_type.setText(arr[0]);
                        // The picked label is mapped back to an id by CommUtil.getTagIdByName, and
                        // the current city filter is kept in the refetch.
                        tag_id = CommUtil.getTagIdByName(arr[0]);
                        xrecyclerview.send(new ParamBuild().add("tag_id", tag_id).add("city_id", city_id)).fetch();
                    }
                }).show();
                break;
            case R.id.tv_lefttab:
                        // The selected tab gets the tab_bg background with orange text, while the
                        // other two get the "on" backgrounds with white text; the center tab uses
                        // plain colours instead.
                        if (last != R.id.tv_lefttab) {
                            last = R.id.tv_lefttab;
                            MobclickAgent.onEvent(activity, "discoveryFriends", new EventBuild().add("memberid", SpUtil.get("memberid")).build());
                            tv_righttab.setBackgroundResource(R.drawable.tab_bg_righton);
                            tv_righttab.setTextColor(Color.parseColor("#ffffff"));
                            tv_lefttab.setBackgroundResource(R.drawable.tab_bg);
                            tv_lefttab.setTextColor(Color.parseColor("#ff7200"));
                            tv_centertab.setBackgroundColor(Color.parseColor("#ff7200"));
                            tv_centertab.setTextColor(Color.parseColor("#ffffff"));
							xrecyclerview.setView(FriendsViewHolder.class).send(new ParamBuild()).to("getJiyouquanList").fetch();
                        }
            break;
            case R.id.tv_righttab:
	            changeToActivity();
            	break;
			case R.id.tv_centertab:
				if (last != R.id.tv_centertab) {
					last = R.id.tv_centertab;
					tv_centertab.setBackgroundColor(Color.parseColor("#ffffff"));
					tv_centertab.setTextColor(Color.parseColor("#ff7200"));
					tv_righttab.setBackgroundResource(R.drawable.tab_bg_righton);
					tv_righttab.setTextColor(Color.parseColor("#ffffff"));
					tv_lefttab.setBackgroundResource(R.drawable.tab_bg_lefton);
					tv_lefttab.setTextColor(Color.parseColor("#ffffff"));
					// No parameters are sent, so XRecyclerView appends the page number to the
					// address, which ends in "page=".
					xrecyclerview.setView(NewsViewHolder.class).send(null).to("http://cms.example/db_cms/trunk/Article/faxian.html?app_id=2&page=").fetch();
				}
				break;
            case R.id.tv_tipoff:
                // Publishing needs a logged-in member: without a memberid the user is asked to log
                // in and no screen opens.
                if(CommUtil.isEmpty(SpUtil.get("memberid"))){
					CommUtil.askToLogin(activity);
					break;
				}
                it = new Intent(activity, PublishArticlesActivity.class);
				startActivity(it);
                break;
		}
	}

	/**
	 * Switches to the activity tab unless it is already selected and records an analytics event
	 * with the memberid. The address embeds the stored role as read at the moment of the switch,
	 * and it ends with page= so the page number can follow.
	 */
	public void changeToActivity(){
		if (last != R.id.tv_righttab) {
			last = R.id.tv_righttab;
			MobclickAgent.onEvent(activity, "discoveryActivity", new EventBuild().add("memberid", SpUtil.get("memberid")).build());
			tv_lefttab.setBackgroundResource(R.drawable.tab_bg_lefton);
			tv_lefttab.setTextColor(Color.parseColor("#ffffff"));
			tv_righttab.setBackgroundResource(R.drawable.tab_bg);
			tv_righttab.setTextColor(Color.parseColor("#ff7200"));
			tv_centertab.setBackgroundColor(Color.parseColor("#ff7200"));
			tv_centertab.setTextColor(Color.parseColor("#ffffff"));
			xrecyclerview.setView(ActivitysViewHolder.class).send(null).to("http://cms.example/db_cms/trunk/Article/huodong.html?app_id=2&role=" + SpUtil.get("role") + "&page=").fetch();
		}
	}
}
