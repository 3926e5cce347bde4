/*
 * Shows the logged-in driver's name, card_id and contact phone from stored user info, and either
 * adds a bank card or shows and deletes one, depending on the "type" extra. When type is
 * "station", the card comes from AppCache under "mBankCard", the number field is locked and only
 * the delete action is wired. Otherwise the user picks a bank from a wheel dialog and enters a
 * number, and createDbBankCard posts both. Bank names and ids are mapped both ways through
 * DataServer's bank list, so the text in tv_banktype must match a name in that list. Both the
 * delete and add requests close the screen on success.
 */
package cn.com.renrovan.activity.driver.account;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.MD5Tools;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.BankCard;
import cn.com.renrovan.beans.DriverInfo;
import cn.com.renrovan.beans.Param;
import cn.com.renrovan.layout.ConfigDialog;
import cn.com.renrovan.layout.WheelDialog;
import cn.com.renrovan.layout.WheelDialog.onDataPicListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddBankCardActivity extends CoreActivity implements OnClickListener{

	private TextView tv_back,tv_title,tv_name,tv_id,tv_phone,tv_cancle,tv_next,tv_banktype;
	//et_cardnum银行卡号
	private EditText et_cardnum;
	private LinearLayout ll_banktype;
	private ImageView ar_banktype;
	/**
	 * Set only in "station" mode and null otherwise, which is why the delete handler checks it
	 * before building a dialog.
	 */
	private BankCard mBankCard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbank);
		// The view fields are never assigned anywhere else in this class, so this call must come
		// before initView dereferences them.
		ViewUtil.autoFind(this);
		initView();
	}

	private void initView() {
		tv_back.setOnClickListener(this);
		// "station" means an existing card is being viewed; any other value puts the screen in add
		// mode.
		if(getIntent().getStringExtra("type").equals("station")){
			tv_title.setText("银行卡信息");
			mBankCard=(BankCard) AppCache.getCache("mBankCard");
			et_cardnum.setEnabled(false);
			// The "next" button and the bank-type arrow are hidden and the delete button shown, so
			// only deletion is possible in this mode.
			hideViews(tv_next,ar_banktype).showViews(tv_cancle);
			et_cardnum.setText(mBankCard.getCard_num());
			// The card stores only a bank_id, so the display name is looked up in DataServer's
			// bank list.
			tv_banktype.setText(DataServer.getNameByKey(mBankCard.getBank_id(), DataServer.getBank_List()));
			tv_cancle.setOnClickListener(this);
		}else{
			tv_title.setText("添加银行卡");
			setClickViews(Arrays.asList(tv_next,ll_banktype), this);
		}
		// Any exception while reading or parsing the stored user info ends in a toast instead of
		// crashing the screen.
		try {
			initData();
		} catch (Exception e) {
			ToastUtils.show("用户信息获取失败");
		}
		
	}
	private void initData() {
		// The "userinfo" JSON string kept in SpUtil is parsed into a DriverInfo each time the
		// screen opens.
		DriverInfo mDriverInfo = CommUtil.getObjByJson(SpUtil.get("userinfo"), DriverInfo.class);
		tv_name.setText(mDriverInfo.getName());
		tv_id.setText(mDriverInfo.getCard_id());
		tv_phone.setText(mDriverInfo.getContact_phone());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.tv_back:
			CommUtil.hideKeyboard(this);
			finish();
			break;
		//删除银行卡
		case R.id.tv_cancle:
			if(mBankCard!= null){
				final ConfigDialog mConfigDialog = new ConfigDialog(this, "是否删除该银行卡？");
				mConfigDialog.show();
				mConfigDialog.setYesListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mConfigDialog.dismiss();
						// The delete request identifies the card by its card_id together with the
						// stored memberid.
						Api.fetch("delDbBankCard", new ParamBuild().add("memberid", SpUtil.get("memberid"))
								.add("card_id", mBankCard.getCard_id()).build(),new FetchListener() {
									@Override
									public void onSuccess(Message msg) {
										ToastUtils.show("删除银行卡成功!");
										finish();
									}
									@Override
									public void onFail(int resultCode, String message) {
										ToastUtils.show(message);
									}
								});
					}
				});
				mConfigDialog.setNoListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mConfigDialog.dismiss();
					}
				});
			}
			break;		
		//选择银行种类
		case R.id.ll_banktype:
			// WheelDialog takes one list per wheel column, so a single column of bank names gives
			// a one-wheel picker, and arr[0] below is that column's choice.
			ArrayList<List<String>> mdata = new ArrayList<List<String>>();
			mdata.add(DataServer.getValueListByName("bank_list","bank_name"));
			new WheelDialog(this).builder("选择卡类型",mdata)
					.setonDataPicListener(new onDataPicListener() {
						@Override
						public void onDataPic(String[] arr) {
							tv_banktype.setText(arr[0]);
						}
			}).show();
			break;
		//下一步
		case R.id.tv_next:
			// The card number is checked first, so a bad number is reported even when no bank has
			// been picked yet.
			if(!CommUtil.isBankCard(et_cardnum.getText().toString().trim())){
				ToastUtils.show("请输入正确的银行卡号！");
			}else if(CommUtil.isEmpty(tv_banktype.getText().toString())){
				ToastUtils.show("请选择银行类型！");
			}else{
				createDbBankCard();
			}
			break;
		}
	}
	/**
	 * 添加银行卡接口
	 */
	private void createDbBankCard() {
		List<Param> params = new ArrayList<>();
		params.add(new Param("usersession", SpUtil.get("session")));
		params.add(new Param("memberid", SpUtil.get("memberid")));
		// The chosen bank name is turned back into its id through the same DataServer list that
		// supplied the picker names.
		params.add(new Param("bank_id",DataServer.getKeyByname(tv_banktype.getText().toString(), DataServer.getBank_List())));
		params.add(new Param("card_num", et_cardnum.getText().toString().trim()));   
		// The checksum covers only the params added so far, so chdata must be appended after it,
		// and any new param must be added before this line to be included.
		String strMD5 = MD5Tools.GetMD5(params);
		params.add(new Param("chdata",strMD5));
		Api.fetch("createDbBankCard", params, new FetchListener() {
			@Override
			public void onSuccess(Message msg) {
				ToastUtils.show("添加成功!");
				finish();
			}
			@Override
			public void onFail(int resultCode, String message) {
				ToastUtils.show(message);
			}
		});
	}

}
