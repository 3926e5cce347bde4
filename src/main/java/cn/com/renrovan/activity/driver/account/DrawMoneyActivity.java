/*
 * Runs a withdrawal. The user picks a card through BankListActivity and types an amount checked
 * against the stored "balance". Then a six-digit password is entered on an on-screen keypad in
 * rl_dialog, and the sixth digit calls createDbFinanceCash. On success it stores the returned
 * balance and swaps ll_main for the ll_result summary; on failure the password is cleared for
 * another try.
 */
package cn.com.renrovan.activity.driver.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.Task;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.BankCard;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 提现
 */
public class DrawMoneyActivity extends CoreActivity implements OnClickListener {

	/**
	 * Keypad labels by grid position; the blank entry only fills a cell and "删除" removes the last
	 * digit.
	 */
	private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
	private TextView tv_back, tv_title, tv_num, tv_bank, tv_ok, tv_result_bankinfo, tv_result_num, tv_closedialog,
			tv_dialog_num, tv_bankinfo, tv_1, tv_2, tv_3, tv_4, tv_5, tv_6, tv_forget;
	private EditText et_num;
	private LinearLayout ll_main, ll_bank, ll_result;
	private RelativeLayout rl_dialog;
	private GridView gv_span;
	private List<TextView> mCells;
	private BankCard mBankCard;
	/**
	 * Digits typed so far, from none up to six, drawn as dots in the six cells.
	 */
	private String pass = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawmoney);
		ViewUtil.autoFind(this);
		initView();
	}

	private void initView() {
		tv_title.setText("提现");
		tv_num.setText("可提现余额" + SpUtil.get("balance") + "元");
		mCells = Arrays.asList(tv_1, tv_2, tv_3, tv_4, tv_5, tv_6);
		setClickViews(Arrays.asList(tv_back, ll_bank, tv_ok, tv_closedialog, tv_forget), this);
		gv_span.setAdapter(new ArrayAdapter<String>(this, R.layout.span_list_item, R.id.tv, KEYS));
		gv_span.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The blank key appends "" and changes nothing; once six digits are in, further
				// digits are ignored.
				if ("删除".equals(KEYS[position])) {
					if (pass.length() > 0) pass = pass.substring(0, pass.length() - 1);
				} else if (pass.length() < 6) {
					pass += KEYS[position];
				}
				// Cell i shows a dot when i is below the length, so "123" fills the first three of
				// six.
				for (int i = 0; i < mCells.size(); i++) mCells.get(i).setText(i < pass.length() ? "●" : "");
				// Submission starts on the sixth digit; there is no confirm button.
				if (pass.length() == 6) createDbFinanceCash();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// BankListActivity type "list" leaves the chosen card here
		mBankCard = (BankCard) AppCache.getCache("mBankCard");
		tv_bank.setText(mBankCard == null ? "请选择银行卡" : getBankInfo());
	}

	private String getBankInfo() {
		// Bank name looked up from its id plus the card's last four digits, e.g. a number ending
		// in 1234 gives "(尾号1234)".
		return DataServer.getNameByKey(mBankCard.getBank_id(), DataServer.getBank_List()) + "(尾号"
				+ mBankCard.getCard_num().substring(mBankCard.getCard_num().length() - 4) + ")";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.ll_bank:
			startActivity(new Intent(this, BankListActivity.class).putExtra("type", "list"));
			break;
		case R.id.tv_ok:
			String num = et_num.getText().toString().trim();
			// A stored "0" or empty pay_password counts as unset, and the user is asked to set one
			// through AuthCodeActivity first.
			if ("0".equals(SpUtil.get("pay_password")) || CommUtil.isEmpty(SpUtil.get("pay_password"))) {
				CommUtil.askToDo(this, "请先设置提现密码", new Task() {
					@Override
					public void onDo() {
						startActivity(new Intent(DrawMoneyActivity.this, AuthCodeActivity.class));
					}
				});
			} else if (mBankCard == null) {
				ToastUtils.show("请选择银行卡！");
			} else if (!CommUtil.isDouble(num) || Double.parseDouble(num) <= 0) {
				ToastUtils.show("请输入正确的提现金额！");
			} else if (CommUtil.isDouble(SpUtil.get("balance")) && Double.parseDouble(num) > Double.parseDouble(SpUtil.get("balance"))) {
				ToastUtils.show("提现金额不能大于余额！");
			} else {
				CommUtil.hideKeyboard(this);
				tv_dialog_num.setText("¥" + num);
				tv_bankinfo.setText(getBankInfo());
				// Each opening of the dialog starts with an empty password.
				clearPass();
				showViews(rl_dialog);
			}
			break;
		case R.id.tv_closedialog:
			hideViews(rl_dialog);
			break;
		case R.id.tv_forget:
			startActivity(new Intent(this, AuthCodeActivity.class));
			break;
		}
	}

	private void clearPass() {
		pass = "";
		for (TextView tv : mCells) tv.setText("");
	}

	/**
	 * 提现接口
	 */
	private void createDbFinanceCash() {
		// The amount is read again at submit time, not taken from the check made when the dialog
		// opened.
		final String money = et_num.getText().toString().trim();
		mCustomProgressDialog.show();
		Api.fetch("createDbFinanceCash", new ParamBuild().add("memberid", SpUtil.get("memberid")).add("card_id", mBankCard.getCard_id())
				.add("money", money).add("pay_password", pass).build(), new FetchListener() {
			@Override
			public void onSuccess(Message msg) {
				mCustomProgressDialog.dismiss();
				// The server's balance replaces the stored one, which the next opening of this
				// screen shows.
				SpUtil.push("balance", ((JSONObject) msg.obj).optString("balance"));
				tv_result_bankinfo.setText(getBankInfo());
				tv_result_num.setText(money + "元");
				// hideViews returns an object whose showViews completes the swap to the result
				// panel.
				hideViews(rl_dialog, ll_main).showViews(ll_result);
			}

			@Override
			public void onFail(int resultCode, String message) {
				mCustomProgressDialog.dismiss();
				// A failed request clears the digits so the keypad accepts a new password.
				clearPass();
				ToastUtils.show(message);
			}
		});
	}
}
