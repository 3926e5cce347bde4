/*
 * Shows a price history screen where a chart built from DataServer's three price series sits as a
 * header above a pull-to-refresh list backed by OilPriceAdapter. The list callbacks change only
 * the begin page counter and close the list's indicators. The back label finishes the activity.
 */
package cn.com.renrovan.activity.oil;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.OilPriceAdapter;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.view.ChartView;
import cn.com.renrovan.view.XListView;

import java.util.Arrays;

public class HistoryPriceActivity extends CoreActivity implements
		OnClickListener {

	private XListView listView;

	private OilPriceAdapter mOilPriceAdapter;

	private TextView tv_back;

	/**
	 * Page counter that starts at 1. Refresh resets it to 1 and load-more adds one.
	 */
	protected int begin = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historyoilprice);
		// Runs before initView because initView dereferences listView and tv_back, and no code in
		// this class assigns them.
		ViewUtil.autoFind(this);
		initView();

	}

	private void initView() {
		setClickViews(Arrays.asList(new View[] { tv_back }), this);

		// Chart header is as high as half the screen width
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(CommUtil.getSrceenParams(this).widthPixels,
				CommUtil.getSrceenParams(this).widthPixels / 2);
		// On a screen 1080 pixels wide, the header is 1080 by 540.
		final ChartView mChartView = new ChartView(HistoryPriceActivity.this, DataServer.pricesLines,
				DataServer.prices0, DataServer.prices10);
		mChartView.setLayoutParams(lp);

		mOilPriceAdapter = new OilPriceAdapter(this);
		listView.setAdapter(mOilPriceAdapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setRefreshTime(CommUtil.getDate());
		// Added as a header, the chart scrolls with the price rows instead of staying fixed above
		// them.
		listView.addHeaderView(mChartView);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				begin = 1;
				// Both stop calls run so that whichever indicator is showing is closed.
				listView.stopLoadMore();
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				begin++;

				listView.stopLoadMore();
				listView.stopRefresh();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_back:
			finish();

			break;
		}

	}
}
