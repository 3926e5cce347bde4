/*
 * Collects a six-digit withdrawal password on an on-screen keypad and asks for it twice. Only two
 * matching entries are sent to setPayPassword, together with memberid and token from SpUtil. The
 * current entry is held in pass and the accepted first entry in first. On success a local flag is
 * stored and the screen closes; on failure the user starts again from the first entry.
 */
package cn.com.renrovan.activity.driver.account;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 设置提现密码（短信验证后，凭 SpUtil token）
 */
public class SetKitingPassActivity extends CoreActivity {

	/**
	 * These are the keypad labels in grid order. The blank tenth key appends an empty string, so
	 * tapping it changes nothing.
	 */
	private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
	private TextView tv_back, tv_title, tv_tips, tv_1, tv_2, tv_3, tv_4, tv_5, tv_6;
	private GridView gv_span;
	/**
	 * These are the six cells that show one dot per entered digit. They are filled in initView,
	 * before any key click can arrive.
	 */
	private List<TextView> mCells;
	/** first 为第一次输入的密码，再次输入一致才提交 */
	private String pass = "", first = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kiting);
		ViewUtil.autoFind(this);
		initView();
	}

	private void initView() {
		tv_title.setText("设置提现密码");
		tv_tips.setText("请设置6位数字提现密码");
		mCells = Arrays.asList(tv_1, tv_2, tv_3, tv_4, tv_5, tv_6);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gv_span.setAdapter(new ArrayAdapter<String>(this, R.layout.span_list_item, R.id.tv, KEYS));
		gv_span.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if ("删除".equals(KEYS[position])) {
					// Pressing delete on an empty entry leaves it empty.
					if (pass.length() > 0) pass = pass.substring(0, pass.length() - 1);
				} else if (pass.length() < 6) {
					pass += KEYS[position];
				}
				// For pass "123", the first three cells show a dot and the last three are blank.
				for (int i = 0; i < mCells.size(); i++) mCells.get(i).setText(i < pass.length() ? "●" : "");
				if (pass.length() < 6) return;
				// The first complete entry is stored, and the second is compared with it. On a
				// mismatch first is cleared, so the next entry is treated as a new first entry.
				if ("".equals(first)) {
					first = pass;
					tv_tips.setText("请再次输入提现密码");
				} else if (first.equals(pass)) {
					setPayPassword();
				} else {
					first = "";
					tv_tips.setText("两次输入的密码不一致，请重新设置");
				}
				// The entry is cleared after every complete six digits, whatever the outcome, so
				// the next round starts from an empty pass.
				pass = "";
				for (TextView tv : mCells) tv.setText("");
			}
		});
	}

	/**
	 * 设置提现密码接口
	 */
	private void setPayPassword() {
		Api.fetch("setPayPassword", new ParamBuild().add("memberid", SpUtil.get("memberid")).add("token", SpUtil.get("token"))
				.add("pay_password", first).build(), new FetchListener() {
			@Override
			public void onSuccess(Message msg) {
				// Records locally that a withdrawal password now exists.
				SpUtil.push("pay_password", "1");
				ToastUtils.show("提现密码设置成功！");
				finish();
			}

			@Override
			public void onFail(int resultCode, String message) {
				// The first entry is discarded, so the user has to enter the password twice again.
				first = "";
				tv_tips.setText("请设置6位数字提现密码");
				ToastUtils.show(message);
			}
		});
	}
}
