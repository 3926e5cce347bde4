/*
 * Provides one text-entry screen that is reused for four modes, chosen by the "type" intent extra:
 * feedback, personal introduction, detailed address and photo post ("tipoff"). initView sets up
 * the layout for the mode, and onClick(tv_submit) checks the input and sends it down that mode's
 * path. Introduction text goes into AppCache. Feedback is posted through Api. An address is
 * geocoded on a MapThread and its coordinates are stored in the app store. A photo post uploads
 * the images picked into mUpImageHelper with the token fetched at start, then creates the post.
 * The fields type, mLastTag, key, mUpToken and isOk carry state between these steps, and back()
 * uses them to decide whether to confirm before closing.
 */
package cn.com.renrovan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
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
import cn.com.renrovan.activity.chat.IMMainActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.rxandroid.AndroidSchedulers;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.DpUtils;
import cn.com.renrovan.base.util.HttpUtils;
import cn.com.renrovan.base.util.MyImageUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.layout.ConfigDialog;
import cn.com.renrovan.layout.WheelDialog;
import cn.com.renrovan.layout.WheelDialog.onDataPicListener;
import cn.com.renrovan.view.PhotoImage;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SubmitTextActivity extends CoreActivity implements OnClickListener {

    private LinearLayout ll_complaint, ll_imgs, ll_location, ll_title;
    private TextView tv_tips, tv_des, tv_submit, tv_online, tv_location, tv_title, tv_close;
    private EditText et_content, et_title;
    private String type;
    private List<TextView> mTVTags;
    /**
     * Currently selected feedback-type tag, or null when none is selected. Submitting feedback is
     * refused while it is null, and its text is sent as the complaint type.
     */
    private TextView mLastTag;
    private Context mContext;
    /**
     * Set only in tipoff mode, from CommUtil.getTime(). It is the shared prefix for every uploaded
     * image's object key (key + index + ".png") and for the litpic value (key + "#" + count) sent
     * when the post is created.
     */
    private String key;
    private String mUpToken;
    /**
     * True once the photo uploads have succeeded and the post request has started. Failures reset
     * it to false, and back() reads it to skip the cancel prompt.
     */
    private Boolean isOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submittext);
        ViewUtil.autoFind(this);
        // initView runs after setContentView and autoFind, because every branch in it works on
        // views from activity_submittext.
        initView();
    }

    private void initView() {
        mContext = this;
        CommUtil.CheckEditLength(et_content, 100);
        setClickViews(Arrays.asList(tv_submit, tv_close, ll_location, tv_online), this);
        type = getIntent().getStringExtra("type");
        // The location and title rows start hidden; only the "adress" branch shows the location
        // row and only the "tipoff" branch shows the title row.
        ll_location.setVisibility(View.GONE);
        ll_title.setVisibility(View.GONE);
        if (type.equals("feedback")) {
            ll_complaint.setVisibility(View.VISIBLE);
            tv_online.setVisibility(View.VISIBLE);
            tv_tips.setVisibility(View.VISIBLE);
            tv_title.setText("意见反馈");
            tv_des.setText("机械管家致力于为您提供专业、高效、高品质的服务，欢迎您提供宝贵的意见和建议\n\n——————反馈类型——————");
            tv_submit.setText("意见提交");
            initCommplaint();
        } else if (type.equals("introduce")) {
            // Prefills the editor with text cached by an earlier "introduce" submit, so the user
            // edits rather than retypes it.
            et_content.setText((String) AppCache.getCache("introduce"));
            tv_title.setText("个人介绍");
            tv_des.setText("填写个人工作经历，技能水平会提高接单率");
            tv_submit.setText("完成");
        } else if (type.equals("adress")) {
            tv_title.setText("详细地址");
            tv_des.setText("请填写服务的详细地址，便于机手快速找到您");
            tv_submit.setText("确定");
            ll_location.setVisibility(View.VISIBLE);
            et_content.setHint("请填写详细地址,必填");
        } else if ("tipoff".equals(type)) {
            tv_des.setText("请选择要发布的照片(最多10张)");
            tv_title.setText("发布");
            ll_title.setVisibility(View.VISIBLE);
            et_content.setHint("请填写发布信息,必填");
            tv_submit.setText("提交");
            key = CommUtil.getTime();
            // The upload token arrives asynchronously and a failure is shown; mUpToken stays null
            // until this succeeds, and a submit made before then fails its uploads.
            Api.fetch("getUpToken", new ParamBuild().build(), new FetchListener() {
                @Override
                public void onSuccess(Message msg) {
                    JSONObject obj = (JSONObject) msg.obj;
                    mUpToken = obj.optString("getUpToken");
                    Log.e("getUpToken", mUpToken);
                }

                @Override
                public void onFail(int resultCode, String message) {
                    ToastUtils.show(message);
                }
            });
        }
    }

    /**
     * Builds the feedback-type tags from DataServer.mFeedBackTypes as rows of horizontal
     * LinearLayouts and keeps each TextView in mTVTags. Each tag stores its own selected flag as a
     * Boolean view tag, and mLastTag points at the one selected tag.
     */
    private void initCommplaint() {
        ll_complaint.removeAllViews();
        int length = 0;
        LinearLayout current_line = null;
        mTVTags = new ArrayList<>();
        LayoutParams line_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutParams tag_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int lr = DpUtils.dipToPx(5);
        int padding = DpUtils.dipToPx(15);
        final int margin = DpUtils.dipToPx(8);
        tag_lp.setMargins(margin, lr, margin, lr);
        for (String s : DataServer.mFeedBackTypes) {
            final TextView Tag;
            // start a new row once the tag texts in the current row would exceed 13 characters
            if (length == 0 || (s.length() + length) > 13) {
                length = s.length();
                LinearLayout line = new LinearLayout(mContext);
                line.setLayoutParams(line_lp);
                line.setOrientation(LinearLayout.HORIZONTAL);
                line.setPadding(padding, 0, lr, 0);
                ll_complaint.addView(line);
                current_line = line;
            } else {
                length = (s.length() + length);
            }
            Tag = new TextView(mContext);
            // The Boolean view tag is this tag's selected flag, read back by the click handler
            // below.
            Tag.setTag(false);
            Tag.setText(s);
            Tag.setLayoutParams(tag_lp);
            Tag.setPadding(lr, lr, lr, lr);
            Tag.setBackgroundResource(R.drawable.black_squre);
            Tag.setTextColor(Color.parseColor("#333333"));
            Tag.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clears the previous selection first, so at most one tag is highlighted.
                    // Clicking the tag that is already selected clears it here and then sets it
                    // again below, because its flag has just become false.
                    if (mLastTag != null) {
                        mLastTag.setTag(false);
                        mLastTag.setTextColor(Color.parseColor("#333333"));
                        mLastTag.setBackgroundResource(R.drawable.black_squre);
                    }
                    if ((boolean) Tag.getTag()) {
                        Tag.setTag(false);
                        mLastTag = null;
                        Tag.setTextColor(Color.parseColor("#333333"));
                        Tag.setBackgroundResource(R.drawable.black_squre);
                    } else {
                        Tag.setTag(true);
                        mLastTag = Tag;
                        Tag.setTextColor(Color.parseColor("#ff7200"));
                        Tag.setBackgroundResource(R.drawable.yellow_squre);
                    }
                }
            });
            current_line.addView(Tag);
            mTVTags.add(Tag);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if ("tipoff".equals(type)) {
            initImages();
        }
    }

    @SuppressLint("NewApi")
    private void initImages() {
        ll_imgs.setVisibility(View.VISIBLE);
        ll_imgs.removeAllViews();
        final List<String> mims = AppCache.getAppStore().mUpImageHelper.getImages();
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
                    startActivity(new Intent(mContext, BigImageActivity.class).putStringArrayListExtra("imagelist", (ArrayList<String>) mims).putExtra("index", (int) v.getTag()));
                }
            });
        }
        // The trailing add tile is always appended, even when no image is picked yet, so the strip
        // never ends up empty.
        PhotoImage mPhotoImage = new PhotoImage(mContext);
        mPhotoImage.setScaleType(ScaleType.FIT_XY);
        ll_imgs.addView(mPhotoImage, lp);
        mPhotoImage.setBackgroundResource(R.drawable.release_change_map);
        mPhotoImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, HistoryActivity.class);
                it.putExtra("action", "tipoff");
                it.putExtra("type", "photo");
                // The picker limit is passed as the string "10", which matches the limit of 10
                // stated in the tipoff description text.
                it.putExtra("count", "10");
                startActivity(it);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                CommUtil.hideKeyboard(this);
                back();
                break;
            case R.id.ll_location:
                // Combines the first three entries of the picked array with no separator into the
                // region text. The "adress" submit later reads that text back and requires it to
                // be non-empty.
                new WheelDialog(this).builder("选择地区", null).setonDataPicListener(new onDataPicListener() {
                    public void onDataPic(String[] arr) {
                        String add = arr[0] + arr[1] + arr[2];
                        tv_location.setText(add);
                    }
                }).show();
                break;
            case R.id.tv_submit:
                // Each mode checks its own input and returns early. The only common check is that
                // the trimmed content is not empty.
                String content = et_content.getText().toString().trim();
                if (CommUtil.isEmpty(content)) {
                    ToastUtils.show("填写内容不能为空！");
                    return;
                }
                if (type.equals("introduce")) {
                    // Introduction mode makes no network call; the text is cached for whichever
                    // screen reads AppCache "introduce".
                    AppCache.addCache("introduce", content);
                    CommUtil.hideKeyboard(this);
                    finish();
                    return;
                }
                if (type.equals("feedback")) {
                    if (mLastTag == null) {
                        ToastUtils.show("反馈类型不能为空！");
                        return;
                    }
                    feedback(content);
                    return;
                }
                if (type.equals("adress")) {
                    String city = tv_location.getText().toString().trim();
                    if (CommUtil.isEmpty(city)) {
                        ToastUtils.show("请选择服务地址！");
                        return;
                    }
                    // The region and the detailed address are joined into one string and geocoded
                    // off the main thread. MapThread closes the screen only when a location is
                    // found.
                    MapThread mMapThread = new MapThread(city + content);
                    mMapThread.start();
                    return;
                }
                if ("tipoff".equals(type)) {
                    if (CommUtil.isEmpty(et_title.getText().toString().trim())) {
                        ToastUtils.show("标题不能为空！");
                        return;
                    }
                    if (AppCache.getAppStore().mUpImageHelper.getImages().size() > 0) {
                        TipOff(content, et_title.getText().toString().trim());
                        // Submit is disabled so a second tap can't start a duplicate upload. Every
                        // failure path in TipOff makes it clickable again.
                        tv_submit.setClickable(false);
                    } else {
                        ToastUtils.show("请选择爆料照片！");
                    }
                    return;
                }
                break;
            case R.id.tv_online:
                Intent it = new Intent(this, IMMainActivity.class);
                startActivity(it);
                break;
            default:
                break;
        }
    }

    /**
     * Geocodes an address string over HTTP on its own thread. On success it stores the address and
     * coordinates in the app store and finishes; otherwise it shows a toast.
     */
    class MapThread extends Thread {
        String str;

        private MapThread(String str) {
            this.str = str;
        }

        @Override
        public void run() {
            super.run();
            String url = "";
            try {
                // The address is URL-encoded as UTF-8 because it can contain Chinese characters
                // and spaces.
                url = "http://restapi.amap.com/v3/geocode/geo?key=YOUR_AMAP_KEY&s=rsv3&city=35&address=" + URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            try {
                String result = HttpUtils.doGet(url);
                Log.e("通过高德APi根据地址获得数据", result);
                if (new JSONObject(result).optString("info").equals("OK")) {
                    // Only the first geocode result is used, and its "location" value is split at
                    // the comma. Going by the assignments below, for "116.4,39.9" arr[0]="116.4"
                    // becomes lon, arr[1]="39.9" becomes lat, and the log shows "39.9,116.4".
                    String[] arr = new JSONObject(result).getJSONArray("geocodes").getJSONObject(0).getString("location").split(",");
                    String location = arr[1] + "," + arr[0];
                    AppCache.getAppStore().local = str;
                    AppCache.getAppStore().lat = arr[1];
                    AppCache.getAppStore().lon = arr[0];
                    Log.e("通过高德APi根据地址获得经纬度", location);
                    finish();
                } else {
                    // The toast is posted through a view because this code runs on the MapThread,
                    // and post() runs the Runnable on the UI thread.
                    et_content.post(new Runnable() {
                        public void run() {
                            ToastUtils.show("请输入正确的的地址！");
                        }
                    });
                    Log.e("选择的经纬度--------", "没选啊 ");
                }
            } catch (Exception e) {
                et_content.post(new Runnable() {
                    public void run() {
                        ToastUtils.show("请输入正确的的地址！");
                    }
                });
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts the complaint with member id and role from SpUtil and the selected tag's text as its
     * type. Only success closes the screen; on failure the user stays on it and can resend.
     */
    private void feedback(String feedback) {
        Api.fetchOnce("set_db_complaint", new ParamBuild().add("memberid", SpUtil.get("memberid")).add("role", SpUtil.get("role")).add("type", mLastTag.getText().toString()).add("complaint", feedback).build(),
                new FetchListener() {
                    @Override
                    public void onSuccess(Message msg) {
                        ToastUtils.show("感谢您的反馈");
                        CommUtil.hideKeyboard(SubmitTextActivity.this);
                        finish();
                    }

                    @Override
                    public void onFail(int resultCode, String message) {
                        ToastUtils.show(message);
                    }
                });
    }

    /**
     * Pairs the file to upload with its position in the picked list. The position forms the object
     * key, so for three images with key K the uploads are K0.png, K1.png and K2.png, and litpic is
     * sent as "K#3".
     */
    public class Item {
        public File file;
        public int index;
    }

    /**
     * Uploads every picked image to Qiniu, then creates the post. Each upload is awaited and a
     * failed one ends the stream in onError, so the post is created only after all images arrive.
     */
    private void TipOff(final String content, final String title) {
        mCustomProgressDialog.show();// 进度对话框
        final UploadManager uploadManager = Api.getUploadManager();

        final List<String> mims = AppCache.getAppStore().mUpImageHelper.getImages();
        Observable.from(mims).map(new Func1<String, Item>() {
            @Override
            public Item call(String fileurl) {
                File file = new File(fileurl);
                // Uses the file from MyImageUtil.getUpLoadimage when that file exists and falls
                // back to the originally picked file otherwise.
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
                // syncPut waits for the upload; a failed one ends the stream in onError.
                ResponseInfo info = uploadManager.syncPut(mItem.file, key + mItem.index + ".png", mUpToken, null);
                if (info.statusCode == 200) {
                    Log.e("statusCode", "第" + mItem.index + "张照片上传成功");
                } else {
                    Log.e("statusCode", "第" + mItem.index + "张照片上传失败");
                    throw new RuntimeException(info.error);
                }
                return mItem;
            }
        }).subscribeOn(Schedulers.trampoline()).observeOn(AndroidSchedulers.mainThread()).buffer(12).all(new Func1<List<Item>, Boolean>() {
            @Override
            public Boolean call(List<Item> mItems) {
                return true;
            }
        }).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                mCustomProgressDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                // An upload failure arrives here through the RuntimeException thrown above. The
                // dialog is closed and submit is made clickable again so the user can retry.
                e.printStackTrace();
                mCustomProgressDialog.dismiss();
                isOk = false;
                tv_submit.setClickable(true);
                ToastUtils.show("图片上传失败,请重新发布！");
            }

            @Override
            public void onNext(Boolean s) {
                mCustomProgressDialog.dismiss();
                if (s) {
                    isOk = true;
                    MobclickAgent.onEvent(mContext, "createFxJiyouquan", new EventBuild().add("memberid", SpUtil.get("memberid")).build());
                    // Creates the post with the shared key and image count rather than per-image
                    // URLs. On success the picked images are cleared, so a fresh post starts
                    // empty.
                    Api.fetchOnce("createFxJiyouquan", new ParamBuild().add("title", title).add("content", content).add("litpic", key + "#" + mims.size()).build(), new FetchListener() {
                        @Override
                        public void onSuccess(final Message msg) {
                            ToastUtils.show("发布成功！");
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

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Only tipoff mode asks before leaving, because it holds picked images and may be mid-upload.
     * Confirming clears mUpImageHelper, so the picks do not carry over to the next post.
     */
    private void back() {
        if ("tipoff".equals(type)) {
            // isOk is set true once uploads have finished, so backing out while the post request
            // is still pending closes the screen without asking.
            if (isOk) {
                finish();
            } else {
                final ConfigDialog mConfigDialog = new ConfigDialog(mContext, "是否取消发布?");
                mConfigDialog.show();
                mConfigDialog.setYesListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mConfigDialog.dismiss();
                        AppCache.getAppStore().mUpImageHelper.clear();
                        finish();
                    }
                });
                mConfigDialog.setNoListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mConfigDialog.dismiss();
                    }
                });
            }
        } else {
            finish();
        }
    }
}
