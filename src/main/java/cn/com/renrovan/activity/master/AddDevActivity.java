/*
 * Creates or edits the DevInfo passed in the intent extra "mDevInfo": it is a new device when
 * dev_id is empty and an edit otherwise. Fields are copied from that object into the views. Wheel
 * dialogs let the user pick type, brand and size, and the chosen display names are mapped back to
 * keys through DataServer. A photo chosen in HistoryActivity is uploaded and its file name is
 * stored. Save copies the text fields, checks the required fields in a fixed order, and posts the
 * whole object to createDbDevices.
 */
package cn.com.renrovan.activity.master;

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
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ParamsUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.DevInfo;
import cn.com.renrovan.beans.Param;
import cn.com.renrovan.layout.WheelDialog;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action0;

/**
 * 添加/编辑设备（dev_id 不为空即编辑）
 */
public class AddDevActivity extends CoreActivity implements View.OnClickListener {
	private TextView tv_back, tv_title, tv_save, tv_devtype, tv_devbrand, tv_devsize;
	private LinearLayout ll_devimg, ll_devtype, ll_devbrand, ll_devsize;
	private ImageView im_devimg;
	private EditText et_devmodel, et_content;
	/**
	 * This single model object is read and written by every picker, the upload callback and save.
	 * It comes from the intent, and every method dereferences it.
	 */
	private DevInfo mDevInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddev);
		ViewUtil.autoFind(this);
		initView();
	}

	private void initView() {
		mDevInfo = (DevInfo) getIntent().getSerializableExtra("mDevInfo");
		setClickViews(Arrays.asList(tv_back, tv_save, ll_devimg, ll_devtype, ll_devbrand, ll_devsize), this);
		tv_title.setText(CommUtil.isEmpty(mDevInfo.getDev_id()) ? "添加设备" : "编辑设备");
		if (!CommUtil.isEmpty(mDevInfo.getDev_photo())) {
			ImageLoader.getInstance().displayImage(Constant.DOMAIN + mDevInfo.getDev_photo(), im_devimg, DTApplication.options);
		}
		// Stored keys are turned into display names for type and size.
		tv_devtype.setText(DataServer.getNameByKey(mDevInfo.getDev_category(), DataServer.getDev_Type()));
		// The brand lookup needs the category because each device type has its own brand list.
		tv_devbrand.setText(DataServer.getBrandNameByKey(mDevInfo.getDev_category(), mDevInfo.getDev_brand()));
		tv_devsize.setText(DataServer.getNameByKey(mDevInfo.getDev_size(), DataServer.getDev_Size()));
		et_devmodel.setText(mDevInfo.getDev_model());
		et_content.setText(mDevInfo.getRemark());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.ll_devimg:
			startActivityForResult(new Intent(this, HistoryActivity.class).putExtra("type", "photo").putExtra("count", "1")
					.putExtra("key", "dev_photo"), Constant.PICIMAGE);
			break;
		case R.id.ll_devtype:
			List<List<String>> mdata = new ArrayList<List<String>>();
			// The wheel has one column, filled with the device type names.
			mdata.add(DataServer.getValueListByName("dev_type", "devtypename"));
			new WheelDialog(this).builder("选择设备类型", mdata).setonDataPicListener(new WheelDialog.onDataPicListener() {
				@Override
				public void onDataPic(String[] arr) {
					tv_devtype.setText(arr[0]);
					// The chosen name is mapped back to its type key, which is what gets saved.
					mDevInfo.setDev_category(DataServer.getKeyByname(arr[0], DataServer.getDev_Type()));
					// 品牌按类型区分，换类型后重选
					tv_devbrand.setText("");
					mDevInfo.setDev_brand("");
				}
			}).show();
			break;
		case R.id.ll_devbrand:
			// Without a category there is no brand list to show, so no dialog opens.
			if (CommUtil.isEmpty(mDevInfo.getDev_category())) {
				ToastUtils.show("请先选择设备类型");
				break;
			}
			List<List<String>> mdata2 = new ArrayList<List<String>>();
			// The brand choices come from the current category's list.
			mdata2.add(DataServer.getBrandListByKey(mDevInfo.getDev_category()));
			new WheelDialog(this).builder("选择品牌", mdata2).setonDataPicListener(new WheelDialog.onDataPicListener() {
				@Override
				public void onDataPic(String[] arr) {
					tv_devbrand.setText(arr[0]);
					mDevInfo.setDev_brand(DataServer.getBrandKeyByName(mDevInfo.getDev_category(), arr[0]));
				}
			}).show();
			break;
		case R.id.ll_devsize:
			List<List<String>> mdata3 = new ArrayList<List<String>>();
			mdata3.add(DataServer.getValueListByName("dev_size", "name"));
			new WheelDialog(this).builder("选择规格", mdata3).setonDataPicListener(new WheelDialog.onDataPicListener() {
				@Override
				public void onDataPic(String[] arr) {
					tv_devsize.setText(arr[0]);
					// The chosen size name is mapped back to its key.
					mDevInfo.setDev_size(DataServer.getKeyByname(arr[0], DataServer.getDev_Size()));
				}
			}).show();
			break;
		case R.id.tv_save:
			// The text fields are copied before validation so that the check and the request both
			// see the current edits.
			mDevInfo.setDev_model(et_devmodel.getText().toString().trim());
			mDevInfo.setRemark(et_content.getText().toString().trim());
			mDevInfo.setUsersession(SpUtil.getUserSession());
			// Checks run in the order type, brand, model, size, and only the first missing field
			// is reported.
			if (CommUtil.isEmpty(mDevInfo.getDev_category())) {
				ToastUtils.show("请选择设备类型！");
			} else if (CommUtil.isEmpty(mDevInfo.getDev_brand())) {
				ToastUtils.show("请选择设备品牌！");
			} else if (CommUtil.isEmpty(mDevInfo.getDev_model())) {
				ToastUtils.show("请输入设备型号！");
			} else if (CommUtil.isEmpty(mDevInfo.getDev_size())) {
				ToastUtils.show("请选择设备规格！");
			} else {
				saveDev();
			}
			break;
		}
	}

	private void saveDev() {
		// Request parameters are built from the object's fields. jy_dev is added only when the
		// intent carries that extra, whatever its value.
		List<Param> params = ParamsUtil.getParamsFromObj(mDevInfo);
		if (getIntent().getStringExtra("jy_dev") != null) {
			params.add(new Param("jy_dev", "1"));
		}
		Api.fetchOnce("createDbDevices", params, new FetchListener() {
			@Override
			public void onSuccess(Message msg) {
				ToastUtils.show("保存成功！");
				finish();
			}

			@Override
			public void onFail(int resultCode, String message) {
				ToastUtils.show(message);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is compared with PICIMAGE. A null data means no image came back.
		if (resultCode == Constant.PICIMAGE && data != null) {
			final String path = data.getStringExtra("url");
			// The upload name is "dev_photo", then the current time, then ".png".
			final String name = "dev_photo" + CommUtil.getTime() + ".png";
			Api.upLoadImage(this, path, name, new Action0() {
				@Override
				public void call() {
					// The photo name is stored only once the upload callback runs. A save made
					// before that keeps the previous photo. The preview shows the local file.
					mDevInfo.setDev_photo(name);
					ImageLoader.getInstance().displayImage("file://" + path, im_devimg, DTApplication.options);
					ToastUtils.show("上传成功！");
				}
			});
		}
	}
}
