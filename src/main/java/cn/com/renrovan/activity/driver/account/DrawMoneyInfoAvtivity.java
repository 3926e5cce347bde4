/*
 * Shows one withdrawal record taken from AppCache under "DrawMoney": the bank name with the card's
 * last four characters, the amount in yuan, a status label, and the create and pay times. The
 * cache is read once in onCreate, so the record must be stored before this activity starts.
 */
package cn.com.renrovan.activity.driver.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ViewUtil;

import org.json.JSONObject;

/**
 * 提现详情：记录由 DrawMoneyAdapter 放入 AppCache "DrawMoney"
 */
public class DrawMoneyInfoAvtivity extends CoreActivity {

	private TextView tv_back, tv_title, tv_money, tv_state, tv_time, tv_paytime, tv_bank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawinfo);
		ViewUtil.autoFind(this);
		tv_title.setText("提现详情");
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		JSONObject item = (JSONObject) AppCache.getCache("DrawMoney");
		String cardNum = item.optString("card_num");
		// The bank name comes from looking up bank_id in the bank list, and the card tail is
		// appended to it. For card "6222001234" the text is the bank name followed by "1234". A
		// card number of four or fewer characters is used whole.
		String info = DataServer.getNameByKey(item.optString("bank_id"), DataServer.getBank_List())
				+ (cardNum.length() > 4 ? cardNum.substring(cardNum.length() - 4) : cardNum);
		// When the combined text is empty, an unbound-card label is shown instead.
		tv_bank.setText(CommUtil.isEmpty(info) ? "已解绑的银行卡" : info);
		tv_money.setText(item.optString("money") + "元");
		// status: 0 处理中，1 已到账，-1 提现失败
		String status = item.optString("status");
		// Any status other than "1" or "-1", including a missing one, is shown as processing.
		tv_state.setText("1".equals(status) ? "已到账" : "-1".equals(status) ? "提现失败" : "处理中");
		tv_time.setText(item.optString("create_time"));
		tv_paytime.setText(item.optString("pay_time"));
	}
}
