/*
 * Builds a row of tabs from three parallel string arrays in the intent: labels in "mTabs",
 * endpoints in "mApis" and item view class names in "mViews". Tapping a tab highlights it and has
 * the XRecyclerView fetch that tab's endpoint with the member id, drawing rows with the named view
 * class. The first tab loads when the screen opens.
 */
package cn.com.renrovan.activity.master;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.DpUtils;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.view.XRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabListActivity extends CoreActivity implements View.OnClickListener {

	private TextView tv_back,tv_title;
	private XRecyclerView xrecyclerview;

	private String[] mTabs;
	private String[] mApis;
	private String[] mViews;
	private List<TextView> mTextViewTabs;
	private LinearLayout ll_tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tradecenter);
		ViewUtil.autoFind(this);
		initView();
		initTabs();
	}

	private void initView() {
		setClickViews(Arrays.asList(new View[] { tv_back }),this);
		tv_title.setText(getIntent().getStringExtra("title"));
		mTabs = getIntent().getStringArrayExtra("mTabs");
		mApis = getIntent().getStringArrayExtra("mApis");
		mViews = getIntent().getStringArrayExtra("mViews");

	}

	private void initTabs() {
		ll_tabs.removeAllViews();
		mTextViewTabs = new ArrayList<TextView>();
		// The arrays are read by the same index, so mApis and mViews need at least as many entries
		// as mTabs.
		for (int i = 0; i < mTabs.length; i++) {
			String tab = mTabs[i];
			TextView tv = new TextView(this);
			// A width of 0 with weight 1 gives every tab an equal share of the row.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					DpUtils.dipToPx(40), 1);
			tv.setGravity(Gravity.CENTER);
			tv.setText(tab);
			tv.setLayoutParams(lp);
			tv.setTextColor(Color.parseColor("#333333"));
			ll_tabs.addView(tv);

			mTextViewTabs.add(tv);
			// The tab's index is kept in its tag so the click listener knows which tab was tapped.
			tv.setTag(i);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getApi((Integer) v.getTag());
				}
			});
		}
		getApi(0);
	}

	protected void getApi(int i) {
		// Every tab is repainted: the chosen one in orange with index_shape, the rest in grey on
		// white.
		for (int j = 0; j < mTextViewTabs.size(); j++) {
			TextView tv = mTextViewTabs.get(j);
			if (i == j) {
				tv.setTextColor(Color.parseColor("#ff7200"));
				tv.setBackgroundResource(R.drawable.index_shape);
			} else {
				tv.setTextColor(Color.parseColor("#333333"));
				tv.setBackgroundColor(Color.WHITE);
			}
		}
		// If the class name cannot be found, the error is logged and the list is not refetched,
		// although the highlight has already moved to the new tab.
		try {
			// The item view class for each tab is passed in by name
			xrecyclerview
					.setView(Class.forName(mViews[i]))
					.send(new ParamBuild().add("memberid",
							SpUtil.get("memberid")))
					.to(mApis[i]).fetch();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

}
