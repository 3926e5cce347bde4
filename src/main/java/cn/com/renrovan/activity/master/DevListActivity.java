/*
 * Shows the signed-in member's devices in a paged, pull-to-refresh list filled from the
 * "getDbDevicesList" call. getData builds the request from the stored session and member id plus
 * the page number in begin, signs it with an MD5 "chdata" value, and its callback either replaces
 * or appends adapter rows depending on begin. onResume and pull-to-refresh set begin back to 1,
 * while load-more increments it, so the list starts again at page one each time the screen returns
 * to the front. The "jy_dev" extra is passed on both to the request and to the add-device screen.
 */
package cn.com.renrovan.activity.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.activity.adapter.DevListAdapter;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.MD5Tools;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.DevInfo;
import cn.com.renrovan.beans.Param;
import cn.com.renrovan.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the member's devices, read from the "devices_list" field of the response.
 */
public class DevListActivity extends CoreActivity {
	private TextView tv_adddev,tv_back;
	private XListView listView;
	private Activity context;
	/**
	 * Page number sent as "begin", starting at 1; the callback treats 1 as "replace all rows" and
	 * any higher value as "append".
	 */
	private int begin = 1;
	private DevListAdapter mDevListAdapter;
	private String type ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devlist);
		ViewUtil.autoFind(this);
		initView();
	}

	@Override
	public void onResume() {
		// Reset before fetching so the callback replaces the rows instead of appending a stale
		// page after returning from another screen.
		begin = 1;
		getData();
		super.onResume();
	}
	private void getData() {
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("usersession",SpUtil.get("session")));
		params.add(new Param("memberid",SpUtil.get("memberid")));
		params.add(new Param("dev_category", ""));
		params.add(new Param("begin",begin + ""));
		params.add(new Param("count","10"));
		// Only the presence of the extra matters; the value sent is the fixed string "1".
		if(getIntent().getStringExtra("jy_dev")!=null){
			params.add(new Param("jy_dev", "1"));
		}
		
		// The digest is computed before "chdata" is added, so it covers every earlier parameter
		// but not itself; a parameter added after this line would not be covered.
		String strMD5 = MD5Tools.GetMD5(params);
		params.add(new Param("chdata", strMD5));
		Api.fetch("getDbDevicesList", params,new FetchListener() {
			@Override
			public void onSuccess(Message msg) {
				List<DevInfo> mDevInfos;
				JSONObject obj = (JSONObject) msg.obj;
				String infos = obj.optString("devices_list");
				mDevInfos = CommUtil.
						getListByJson(infos, DevInfo.class);
				if (begin == 1) {
					mDevListAdapter.setBeans(mDevInfos);
				}else{
					mDevListAdapter.addBeans(mDevInfos);
				}
				
				listView.stopLoadMore();
				listView.stopRefresh();
				// A page shorter than the requested 10 is taken as the last one: 7 rows turn
				// load-more off. A full page of 10 leaves it on, and the next request then returns
				// the remainder.
				if (mDevInfos.size() < 10) {
					listView.setNoMoreData();
				}
			}

			@Override
			public void onFail(int resultCode, String message) {
				ToastUtils.show(message);
				listView.stopLoadMore();
				listView.stopRefresh();
				listView.setNoMoreData();
			}
		});
	}
	private void initView() {
		context = this;
		type = getIntent().getStringExtra("type");
		mDevListAdapter = new DevListAdapter(context,type);
		listView.setAdapter(mDevListAdapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setRefreshTime(CommUtil.getDate());
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				begin = 1;
				getData();
			}

			@Override
			public void onLoadMore() {
				// The page number is advanced before the request, so the callback sees begin > 1
				// and appends.
				begin++;
				getData();
			}
		});
		tv_adddev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(DevListActivity.this, AddDevActivity.class);
				Bundle bundle=new Bundle();
				// A new, empty DevInfo is sent under "mDevInfo" so the add screen has a device
				// object to fill in.
				DevInfo mDevInfo =new DevInfo();
				bundle.putSerializable("mDevInfo", mDevInfo);
				if(getIntent().getStringExtra("jy_dev")!=null){
					it.putExtra("jy_dev","jy_dev");
				}
				it.putExtras(bundle);
				startActivity(it);
				
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
