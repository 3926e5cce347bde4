/*
 * Shows a chat screen where each typed message is trimmed, prefixed with "我：", appended to a local
 * list and scrolled into view; nothing is sent anywhere.
 */
package cn.com.renrovan.activity.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ViewUtil;

import java.util.Arrays;

/**
 * 在线客服: sent messages are only shown in the list.
 */
public class IMMainActivity extends CoreActivity implements View.OnClickListener {
	private TextView tv_back, txtTitle;
	private ListView list;
	private EditText et_sendmessage;
	private Button btn_send;
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);
		ViewUtil.autoFind(this);
		txtTitle.setText("在线客服");
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		// Back closes the screen; send appends the message.
		setClickViews(Arrays.asList(new View[]{tv_back, btn_send}), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_send:
			String content = et_sendmessage.getText().toString().trim();
			// Blank or whitespace-only input is dropped before anything changes.
			if (CommUtil.isEmpty(content))
				return;
			mAdapter.add("我：" + content);
			et_sendmessage.setText("");
			// Scrolls to the last row, the message just added.
			list.setSelection(mAdapter.getCount() - 1);
			break;
		}
	}
}
