/*
 * Collects a real name, an ID number and three photos for identity verification. Each photo slot
 * opens HistoryActivity for one pick, uploads the returned file under a generated name, and
 * records that name in mKeys. Submit checks every input, sends them all to createDbUserAuth, and
 * on success marks the stored "userinfo" as under review. The index shared by SLOTS, mImages,
 * mCovers and mKeys ties each slot to its parameter, preview, placeholder and uploaded name.
 */
package cn.com.renrovan.activity.driver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;

/**
 * 身份认证：姓名、身份证号、本人照片及身份证正反面
 */
public class IdentityAuthActivity extends CoreActivity implements View.OnClickListener {

	/** 照片参数名，依次对应 head、front、back 三个照片位 */
	private static final String[] SLOTS = {"card_head", "card_face_front", "card_face_side"};
	private TextView tv_back, tv_title, tv_submit;
	private EditText et_name, et_id;
	private LinearLayout ll_applyhead, ll_applyheadcover, ll_applyfront, ll_applyfrontcover, ll_applyback, ll_applybackcover;
	private ImageView iv_applyhead, iv_applyfront, iv_applyback;
	private List<ImageView> mImages;
	private List<LinearLayout> mCovers;
	/**
	 * Uploaded names per slot; an empty string means that photo is still missing and blocks
	 * submit.
	 */
	private String[] mKeys = {"", "", ""};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identityauth);
		ViewUtil.autoFind(this);
		tv_title.setText("身份认证");
		// Order must match SLOTS: 0 head, 1 front, 2 back.
		mImages = Arrays.asList(iv_applyhead, iv_applyfront, iv_applyback);
		mCovers = Arrays.asList(ll_applyheadcover, ll_applyfrontcover, ll_applybackcover);
		setClickViews(Arrays.asList(tv_back, tv_submit, ll_applyhead, ll_applyfront, ll_applyback), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.ll_applyhead:
			pickPhoto(0);
			break;
		case R.id.ll_applyfront:
			pickPhoto(1);
			break;
		case R.id.ll_applyback:
			pickPhoto(2);
			break;
		case R.id.tv_submit:
			submit();
			break;
		}
	}

	private void pickPhoto(int slot) {
		// The slot's parameter name travels as "key" so the result maps back to its slot; "count"
		// "1" asks for a single photo.
		startActivityForResult(new Intent(this, HistoryActivity.class).putExtra("type", "photo").putExtra("count", "1")
				.putExtra("key", SLOTS[slot]), Constant.PICIMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PhotoAdapter 单选返回 key（照片位）和 url（本地路径）
		if (resultCode == Constant.PICIMAGE && data != null) {
			// indexOf on SLOTS turns the returned key back into slot 0, 1 or 2.
			upLoadImage(Arrays.asList(SLOTS).indexOf(data.getStringExtra("key")), data.getStringExtra("url"));
		}
	}

	private void upLoadImage(final int slot, String path) {
		// The name joins slot, member id and time with dashes plus ".png", so each slot and moment
		// gets its own name.
		final String name = SLOTS[slot] + "-" + SpUtil.get("memberid") + "-" + CommUtil.getTime() + ".png";
		Api.upLoadImage(this, path, name, new Action0() {
			@Override
			public void call() {
				// The name is stored and the preview replaces the cover only when the upload
				// callback runs.
				mKeys[slot] = name;
				// The preview loads from Constant.DOMAIN plus the uploaded name, not from the
				// local file.
				ImageLoader.getInstance().displayImage(Constant.DOMAIN + name, mImages.get(slot), DTApplication.options);
				mImages.get(slot).setVisibility(View.VISIBLE);
				mCovers.get(slot).setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 提交认证，成功后本地资料改为审核中（approval "1"）
	 */
	private void submit() {
		final String name = et_name.getText().toString().trim();
		final String card_id = et_id.getText().toString().trim();
		// Checks run in order and only the first failure is shown.
		if (CommUtil.isEmpty(name)) {
			ToastUtils.show("请输入真实姓名！");
		} else if (!CommUtil.ispersonIdValidation(card_id)) {
			ToastUtils.show("请输入正确的身份证号！");
		} else if (Arrays.asList(mKeys).contains("")) {
			ToastUtils.show("请上传本人照片和身份证正反面照片！");
		} else {
			// The dialog stays up until one of the callbacks dismisses it.
			mCustomProgressDialog.show();
			Api.fetch("createDbUserAuth", new ParamBuild().add("memberid", SpUtil.get("memberid")).add("name", name)
					.add("card_id", card_id).add(SLOTS[0], mKeys[0]).add(SLOTS[1], mKeys[1]).add(SLOTS[2], mKeys[2]).build(),
					new FetchListener() {
						@Override
						public void onSuccess(Message msg) {
							mCustomProgressDialog.dismiss();
							try {
								// Updates the cached profile with name, ID and approval "1" so
								// screens reading "userinfo" show the pending state without a
								// refetch. A parse failure is only logged, and the screen still
								// closes.
								JSONObject info = new JSONObject(SpUtil.get("userinfo"));
								info.put("name", name).put("card_id", card_id).put("approval", "1");
								SpUtil.push("userinfo", info.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ToastUtils.show("提交成功，请等待审核！");
							finish();
						}

						@Override
						public void onFail(int resultCode, String message) {
							mCustomProgressDialog.dismiss();
							ToastUtils.show(message);
						}
					});
		}
	}
}
