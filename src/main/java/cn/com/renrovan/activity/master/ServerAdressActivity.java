/*
 * Lets the user choose a service address in one of three ways: from saved history, by typing one
 * in SubmitTextActivity, or by locating it in LocationActivity. History comes from the
 * "HistoryAdress" preference, a JSON array of "address#lon,lat" strings. Picking an entry writes
 * its address, lon and lat into AppCache's store and closes the screen. onResume closes the screen
 * whenever that stored address is non-empty, so coming back from either other screen with an
 * address set closes this one too.
 */
package cn.com.renrovan.activity.master;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.LocationActivity;
import cn.com.renrovan.activity.SubmitTextActivity;
import cn.com.renrovan.activity.adapter.MyLoactionAdapter;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ServerAdressActivity extends CoreActivity implements View.OnClickListener {
	private LinearLayout ll_hand,ll_auto;
	private TextView tv_back;
	private MyLoactionAdapter mMyLoactionAdapter;
	private ArrayList<Data> mlist;
	private ListView listview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serveradress);
		ViewUtil.autoFind(this);
		ll_auto.setOnClickListener(this);
		ll_hand.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		getHistoryAddress();
	}

	private void getHistoryAddress() {
		Log.e("HistoryAdress","HistoryAdress:"+SpUtil.get("HistoryAdress"));
		mlist = new ArrayList<Data>();
		mMyLoactionAdapter = new MyLoactionAdapter(this);
		listview.setAdapter(mMyLoactionAdapter);
		try {
		// If the stored history is not valid JSON, the error is logged and the list stays empty;
		// the item listener below is still attached.
		JSONArray arr = new JSONArray(SpUtil.get("HistoryAdress"));
		for (int i = 0; i < arr.length(); i++) {
			
			// Entries are stored as "address#lon,lat"
			String address = arr.optString(i).split("#")[0];
			
			
			// Splits the address after the first "市" so the city part keeps that character:
			// "杭州市西湖区" becomes "杭州市" and "西湖区". Without "市", the whole text is the first field and
			// the second is empty.
			if (address.contains("市")) {
				mlist.add(new Data(address.substring(0,
						address.indexOf("市") + 1),address.substring(address.indexOf("市") + 1, address.length())));
			}else{
				mlist.add(new Data(address,""));
			}
		}

		mMyLoactionAdapter.setData(mlist);
		
		} catch (JSONException e2) {
			e2.printStackTrace();
		} 
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// History is parsed again on click; position matches the array index because
					// one row was added per entry, in array order.
					JSONArray arr = new JSONArray(SpUtil.get("HistoryAdress"));
					String entry = arr.optString(position);
					AppCache.getAppStore().local=entry.split("#")[0];
					// After "#", the pair is "lon,lat": the first value is longitude, the second
					// latitude.
					AppCache.getAppStore().lon =entry.split("#")[1].split(",")[0];
					AppCache.getAppStore().lat=entry.split("#")[1].split(",")[1];
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;

		case R.id.ll_hand:
			Intent it = new Intent(this,
					SubmitTextActivity.class);
			it.putExtra("type", "adress");
			startActivity(it);
			break;
		case R.id.ll_auto:
			Intent it1 = new Intent(this,
					LocationActivity.class);
			startActivity(it1);
			break;

		default:
			break;
		}
	}
	@Override
	public void onResume() {
		if (!CommUtil.isEmpty(AppCache.getAppStore().local)) {
			finish();
		}
		super.onResume();
	}

}
