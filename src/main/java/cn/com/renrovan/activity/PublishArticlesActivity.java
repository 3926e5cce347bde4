/*
 * Lets the user compose a post with a title, body, one category tag, a location and at least one
 * photo, then publish it. `onCreate` builds the tag rows, fetches an upload token and takes a
 * default location from the cached map fix. `onResume` reloads the shared image list and any
 * address chosen on another screen. On submit, the fields are validated, each photo is uploaded
 * synchronously off the main thread, and only after every upload succeeds is the post request sent
 * with the image key prefix and count. `isOk` and the submit button's clickability track whether a
 * publish is done or may be retried.
 */
package cn.com.renrovan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.master.ServerAdressActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.rxandroid.AndroidSchedulers;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.DpUtils;
import cn.com.renrovan.base.util.MyImageUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.Jyq_Tag;
import cn.com.renrovan.layout.ConfigDialog;
import cn.com.renrovan.layout.RightMenuDialog;
import cn.com.renrovan.layout.RightMenuDialog.onDataPicListener;
import cn.com.renrovan.view.PhotoImage;

import com.amap.api.location.AMapLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 *发帖
 */
public class PublishArticlesActivity extends CoreActivity implements OnClickListener {
	
	private TextView tv_title, tv_close,tv_submit, tv_tip,tv_location,tv_des;
	private EditText et_content, et_title;
	private LinearLayout ll_imgs, ll_location ,ll_type;
	private Context mContext;
	/**
	 * Set to true once all uploads finish; `back()` then closes without asking.
	 */
	private Boolean isOk = false;
	/**
	 * `key` is the prefix for every uploaded image name, and `mUpToken` is filled in
	 * asynchronously by the token request in `initView`.
	 */
	private String key,mUpToken;
	private List<TextView> mTVTags;
	/**
	 * The currently highlighted tag view, or null when no tag is highlighted.
	 */
	private TextView mLastTag;
	
	/**
	 * These start empty; submit is refused while `tag_id` or `address` is still empty.
	 */
	private String tag_id = "",address="",lon="",lat="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_article);
		ViewUtil.autoFind(this);
		initView();
		initTags();
	}

	private void initView() {
		mContext = this;
		// The image list lives in the app-wide store and outlives this screen, so it is emptied
		// here to start each post with no photos.
		AppCache.getAppStore().mUpImageHelper.clear();
		
		// Limits typing to 20 characters; submit checks the same limit again.
		CommUtil.CheckEditLength(et_title, 20);
		
		setClickViews(Arrays.asList(tv_submit, tv_close, ll_location, tv_tip), this);
		tv_title.setText("发布机友圈");
		et_content.setHint("请填写发布信息,必填");
		tv_submit.setText("提交");
		
		// Taken once per screen, so a retried submit reuses the same image names.
		key = CommUtil.getTime();
		Api.fetch("getUpToken", new ParamBuild().build(), new FetchListener() {
			public void onSuccess(Message msg) {
				JSONObject obj = (JSONObject) msg.obj;
				mUpToken = obj.optString("getUpToken");
			}	
			@Override
			public void onFail(int resultCode, String message) {
				ToastUtils.show(message);
			}
		});
		
		// Pre-fills the location from the last cached map fix; if none is cached, `address` stays
		// empty until one is picked.
		AMapLocation mAMapLocation = (AMapLocation) AppCache.getCache("AMapLocation");
		if (mAMapLocation != null) {
			address = mAMapLocation.getAddress();
			lon = mAMapLocation.getLongitude()+"";
			lat = mAMapLocation.getLatitude()+"";
			tv_location.setText(address);
		}	
	}
	
	/**
	 * Lays tags out in rows of at most 14 characters of tag text in total. Each tag view holds a
	 * Boolean selected flag as its plain tag and its `Jyq_Tag` under `R.id.add`.
	 */
	public void initTags() {
		ll_type.removeAllViews();
		
		LinearLayout current_line = null;
		LinearLayout line;
		
		int length = 0;	
		mTVTags = new ArrayList<TextView>();
		LayoutParams line_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams tag_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int lr = DpUtils.dipToPx(5);
		int padding = DpUtils.dipToPx(10);
		int margin = DpUtils.dipToPx(8);
		tag_lp.setMargins(margin, lr, margin, lr);
		
		for (final Jyq_Tag tag : DataServer.getJyqTags()) {

			// A new row starts when the row is empty or the tag would push it past 14. Example
			// with text lengths 4, 6, 5: 4 opens a row, 4+6=10 stays, 10+5=15 opens a new row
			// holding 5. A tag longer than 14 gets a row to itself.
			if (!(length > 0 && tag.getTag_text().length() + length <= 14)) {
				length = tag.getTag_text().length();
				line = new LinearLayout(mContext);
				line.setLayoutParams(line_lp);
				line.setOrientation(LinearLayout.HORIZONTAL);
				line.setPadding(padding, 0, lr, 0);
				ll_type.addView(line);
				current_line = line;
			} else {
				length += tag.getTag_text().length();
			}
			final TextView Tag = new TextView(mContext);
			Tag.setTag(false);
			Tag.setTag(R.id.add, tag);
			Tag.setText(tag.getTag_text());
			Tag.setLayoutParams(tag_lp);
			Tag.setPadding(lr, lr, lr, lr);
			Tag.setBackgroundResource(R.drawable.btn_black_off);
			Tag.setTextColor(Color.parseColor("#ffffff"));
			Tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the previous highlight first, so at most one tag shows as selected.
					if(mLastTag!=null){
						mLastTag.setTag(false);
						mLastTag.setBackgroundResource(R.drawable.btn_black_off);
					}
					if ((Boolean) Tag.getTag()) {
						Tag.setTag(false);
						mLastTag = null;
						Tag.setBackgroundResource(R.drawable.btn_black_off);
					} else {
						Tag.setTag(true);
						mLastTag = Tag;
						Tag.setBackgroundResource(R.drawable.comment_btn_off);
						Jyq_Tag mtag = (Jyq_Tag)v.getTag(R.id.add);
						// Tags with children open a side menu, where a child choice later
						// overrides `tag_id`.
						if(mtag.getSonTag().size()>0){
							showRightMenu(mtag);	
						}
						// Set right after the menu is opened, so the parent id stands until a
						// child is chosen.
						tag_id = mtag.getTag_id();
						tv_des.setText(Html.fromHtml("发布类型: <font color='#ff7200'>[" + mtag.getTag_text() + "]</font>"));
					}
				}
			});
			current_line.addView(Tag);
			mTVTags.add(Tag);
		}
	}
	
	/**
	 * The menu returns a string of the form "id#text". Example: "12#sub" on parent "A" sets
	 * `tag_id` to "12" and shows "[A-sub]".
	 */
	protected void showRightMenu(Jyq_Tag mtag) {
		new RightMenuDialog(this).builder(mtag.getTag_text(),DataServer.getSongTag(mtag)).setonDataPicListener(new onDataPicListener(){
			@Override
			public void onDataPic(String data) {
				if(mLastTag!=null){
				 tv_des.setText(Html.fromHtml("发布类型: <font color='#ff7200'>["+mLastTag.getText().toString()+"-"+data.split("#")[1]+"]</font>"));
				 tag_id = data.split("#")[0];
				 Log.e("tag_id", tag_id+"");
				}
			}}).show();		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initImages();
		// `local` is filled by the address picker screen. It is copied into the fields, saved to
		// history as "address#lon,lat", then cleared so it is applied only once.
		if (!CommUtil.isEmpty(AppCache.getAppStore().local)) {
			tv_location.setText(AppCache.getAppStore().local);
			tv_location.setTextColor(Color.parseColor("#333333"));

			address = AppCache.getAppStore().local;
			lat = AppCache.getAppStore().lat;
			lon = AppCache.getAppStore().lon;
			
			String mNewHistory = AppCache.getAppStore().local + "#" + AppCache.getAppStore().lon + "," + AppCache.getAppStore().lat;
			SpUtil.addHistoryAdress(mNewHistory);
			AppCache.getAppStore().local = "";
		}
	}

	@SuppressLint("NewApi")
	private void initImages() {
		ll_imgs.setVisibility(View.VISIBLE);
		ll_imgs.removeAllViews();
		List<String> mims = AppCache.getAppStore().mUpImageHelper.getImages();
		LayoutParams lp = new LayoutParams(DpUtils.dipToPx(100), DpUtils.dipToPx(100));
		int margin = DpUtils.dipToPx(10);
		lp.setMargins(margin, margin, margin, margin);
		for (int i = 0; i < mims.size(); i++) {
			final String url = mims.get(i);
			PhotoImage mPhotoImage = new PhotoImage(mContext);
			mPhotoImage.setScaleType(ScaleType.FIT_XY);
			ll_imgs.addView(mPhotoImage, lp);
			ImageLoader.getInstance().displayImage("file://" + url, mPhotoImage, DTApplication.mLoacloptions);
			mPhotoImage.setTag(i);
			mPhotoImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The shared list is passed as an `ArrayList` via a cast, which needs the
					// store to hold an `ArrayList`.
					startActivity(new Intent(mContext, BigImageActivity.class).putStringArrayListExtra("imagelist", (ArrayList<String>) mims).putExtra("index", (int) v.getTag()));
				}
			});
		}
		PhotoImage mPhotoImage = new PhotoImage(mContext);
		mPhotoImage.setScaleType(ScaleType.FIT_XY);
		ll_imgs.addView(mPhotoImage, lp);
		mPhotoImage.setBackgroundResource(R.drawable.release_change_map);
		mPhotoImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,HistoryActivity.class);
				it.putExtra("action","tipoff");
	            it.putExtra("type","photo");
	            it.putExtra("count","10");
	            startActivity(it);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tip://机友圈网页
			startActivity(new Intent(v.getContext(),WebViewActivity.class)
					.putExtra("shareTitle", "机械管家机友圈规则说明")
					.putExtra("shareDes", "机械管家机友圈规则说明")
					.putExtra("shareImg", "http://wx.app.example/Public/Home/images/applogo.png")
					.putExtra("title", "机友圈规则")
					.putExtra("type", "http://wx.app.example/Static/jyqintro.html?ads=1&appid=1"));
			break;	
		case R.id.tv_close:
			CommUtil.hideKeyboard(this);
			back();
			break;
		case R.id.ll_location:
			startActivity(new Intent(this, ServerAdressActivity.class));
			break;
		case R.id.tv_submit://发布
			// Checks run in this order, and the first failure shows its message and stops the
			// submit.
			if (CommUtil.isEmpty(tag_id)) {
				ToastUtils.show("请选择标签！");
				return;
			}
			String content = et_content.getText().toString().trim();
			if (CommUtil.isEmpty(content)) {
				ToastUtils.show("填写内容不能为空！");
				return;
			}
			if (CommUtil.isEmpty(et_title.getText().toString().trim())) {
				ToastUtils.show("标题不能为空！");
				return;
			}
			if (et_title.getText().toString().trim().length()>20) {
				ToastUtils.show("标题不能超过20字！");
				return;
			}		
			if (CommUtil.isEmpty(address)) {
				ToastUtils.show("位置不能为空！");
				return;
			}
			if (AppCache.getAppStore().mUpImageHelper.getImages().size() > 0) {
				TipOff(content,et_title.getText().toString().trim());
				// Disabled so a second tap cannot start another upload; every failure path turns
				// it back on.
				tv_submit.setClickable(false);
			} else {
				ToastUtils.show("请选择照片！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Pairs the file to upload with its position in the image list; the position forms the
	 * uploaded name.
	 */
	public class Item {
		public File file;
		public int index;
	}

	/**
	 * Steps: resolve each path to an upload file, upload it and wait, then merge all results into
	 * one signal delivered on the main thread.
	 */
	private void TipOff(final String content,final String title) {
		mCustomProgressDialog.show();
		final UploadManager uploadManager = Api.getUploadManager();
		final List<String> mims = AppCache.getAppStore().mUpImageHelper.getImages();
		Observable.from(mims).map(new Func1<String, Item>() {
			public Item call(String fileurl) {
				File file = new File(fileurl);
				// Uses the processed upload copy if it exists, otherwise the original file.
				String url = MyImageUtil.getUpLoadimage(file.getPath());
				File mfile = new File(url);
				if (!mfile.exists()) {
					mfile = file;
				}
				Item mItem = new Item();
				mItem.file = mfile;
				mItem.index = mims.indexOf(fileurl);
				return mItem;
			}
		}).subscribeOn(Schedulers.io()).map(new Func1<Item, Item>() {
			@Override
			public Item call(final Item mItem) {
				Log.e("uploadManager", "开始上传第" + mItem.index + "张照片");
				// Each image is stored as key + index + ".png". With key "K" and three images, the
				// keys are K0.png, K1.png and K2.png, which matches the "K#3" sent as litpic.
				// syncPut waits for the upload; a failed one ends the stream in onError.
				ResponseInfo info = uploadManager.syncPut(mItem.file, key + mItem.index + ".png", mUpToken, null);
				if(info.statusCode==200){
					Log.e("statusCode", "第" + mItem.index + "张照片上传成功");
				}else{
					Log.e("statusCode", "第" + mItem.index + "张照片上传失败");
					// Throwing ends the whole stream, so no post is created if any image fails.
					throw new RuntimeException(info.error);
				}
				return mItem;
			}
		}).subscribeOn(Schedulers.trampoline()).observeOn(AndroidSchedulers.mainThread()).buffer(12).all(new Func1<List<Item>, Boolean>() {
			@Override
			public Boolean call(List<Item> mItems) {
				return  true;
			}
		}).subscribe(new Subscriber<Boolean>() {
			@Override
			public void onCompleted() {
				mCustomProgressDialog.dismiss();
			}
			@Override
			public void onError(Throwable e) {
				e.printStackTrace();
				mCustomProgressDialog.dismiss();
				isOk = false;
				tv_submit.setClickable(true);
				ToastUtils.show("图片上传失败,请重新发布！");
			}
			@Override
			public void onNext(Boolean success) {
				mCustomProgressDialog.dismiss();
				if (success) {
					isOk = true;
					MobclickAgent.onEvent(mContext,"createFxJiyouquan", new EventBuild().add("memberid",SpUtil.get("memberid")).build());
					// `litpic` tells the server the image name prefix and how many images were
					// uploaded.
					Api.fetchOnce("createFxJiyouquan", new ParamBuild().add("title", title)
							.add("content", content).add("litpic", key+"#"+mims.size()).add("tag_id", tag_id)
							.add("lon", lon).add("lat", lat).add("address", address).add("role", SpUtil.get("role")).build(), new FetchListener() {
								@Override
								public void onSuccess(Message msg) {
									ToastUtils.show("发布成功！");
									// Clears the shared images so the next post starts empty.
									AppCache.getAppStore().mUpImageHelper.clear();
									finish();	
								}

								@Override
								public void onFail(int resultCode, String message) {
									ToastUtils.show(message);
									isOk = false;
									tv_submit.setClickable(true);
								}
							});
				} else {
					isOk = false;
					tv_submit.setClickable(true);
					ToastUtils.show("图片上传失败,请重新发布！");
				}
			}
		});
	}

	/**
	 * Sends the system back button through the same confirmation as the close button.
	 */
	public void onBackPressed() {
		back();
	}

	private void back() {
		// After a successful upload the screen closes directly; otherwise the user must confirm,
		// and confirming discards the selected photos.
		if (isOk) {
			finish();
		} else {
			final ConfigDialog mConfigDialog = new ConfigDialog(mContext, "是否取消发布?");
			mConfigDialog.show();
			mConfigDialog.setYesListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfigDialog.dismiss();
					AppCache.getAppStore().mUpImageHelper.clear();
					finish();
				}
			});
			mConfigDialog.setNoListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mConfigDialog.dismiss();
				}
			});
		}
	}
}
