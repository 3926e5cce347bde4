/*
 * Lets a user list a piece of equipment for sale. It gathers the form fields, category, brand,
 * production date, address and 5 to 20 photos into a SellInfo. It uploads the photos one by one
 * with a token fetched at creation, then posts the listing. Photos live in the image helper held
 * by AppCache, which the picker screen fills and onResume redraws; the picked address comes back
 * through AppCache as well. Submitting runs onClick, then createDbDeviceSell, whose stream uploads
 * off the main thread and posts on the main thread. The two flags isInUpPhotos and isHasSend block
 * double submits and decide whether leaving needs a confirmation.
 */
package cn.com.renrovan.activity.trade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.BigImageActivity;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.master.ServerAdressActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.rxandroid.AndroidSchedulers;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.DpUtils;
import cn.com.renrovan.base.util.MyImageUtil;
import cn.com.renrovan.base.util.ParamsUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.MasterInfo;
import cn.com.renrovan.beans.SellInfo;
import cn.com.renrovan.layout.ConfigDialog;
import cn.com.renrovan.layout.DataBuild;
import cn.com.renrovan.layout.WheelDialog;
import cn.com.renrovan.view.PhotoImage;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SellDevActivity extends CoreActivity implements View.OnClickListener {

    TextView tv_next;
    TextView tv_brand;
    TextView tv_back;
    LinearLayout ll_add;
    TextView tv_add;
    CheckBox cb_fapiao;
    CheckBox cb_hege;
    EditText et_content;
    EditText et_devmodel;
    EditText et_weight;
    EditText et_time;
    EditText et_price;
    EditText et_name;
    EditText et_phone;
    LinearLayout ll_time;
    TextView tv_time;
    LinearLayout ll_type;
    TextView tv_type;
    LinearLayout ll_brand;
    LinearLayout ll_imgs;
    Activity mActivity;
    SellInfo mSellInfo;

    String dev_type;
    /**
     * True from the moment a submit starts until a failure resets it; while set, further taps on
     * tv_next only show a "please wait" toast. initImages also clears it on every resume.
     */
    boolean isInUpPhotos=false;
    /**
     * Set only after the server accepts the listing; back() then finishes without asking, and
     * onNext takes its else branch instead of posting a second time.
     */
    boolean isHasSend=false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selldev);
        ViewUtil.autoFind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared image helper so the next visit to this screen starts with no photos.
        AppCache.getAppStore().mUpImageHelper.clear();
    }

    @Override
    public void onResume() {
        // Redraws the thumbnails on every resume, because the picker screen opened from the
        // trailing tile changes the shared image list.
        initImages();
        // An address chosen on ServerAdressActivity arrives through AppCache.local; it is copied
        // into the form together with its lat and lon.
        if (!CommUtil.isEmpty(AppCache.getAppStore().local)) {
            tv_add.setText(AppCache.getAppStore().local);
            mSellInfo.setAddress(AppCache.getAppStore().local);
            mSellInfo.setLat(AppCache.getAppStore().lat);
            mSellInfo.setLon(AppCache.getAppStore().lon);
            tv_add.setTextColor(Color.parseColor("#333333"));
            // Clearing local makes the picked address apply only once, so a later resume does not
            // overwrite a newer choice.
            AppCache.getAppStore().local = "";
        }
        super.onResume();
    }

    private void initImages() {
        isInUpPhotos=false;
        // The row is rebuilt from scratch each time, so stale tiles never remain after photos are
        // removed.
        ll_imgs.removeAllViews();
        final List<String> mims = AppCache.getAppStore().mUpImageHelper.getImages();
        // Each tile is 100dp square with a 10dp margin on every side; the same params are shared
        // by the photo tiles and the picker tile.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DpUtils.dipToPx(100), DpUtils.dipToPx(100));
        int margin = DpUtils.dipToPx(10);
        lp.setMargins(margin, margin, margin, margin);
        for (int i=0;i<mims.size();i++) {
            String url=mims.get(i);
            PhotoImage mPhotoImage = new PhotoImage(mActivity);
            mPhotoImage.setScaleType(ImageView.ScaleType.FIT_XY);
            ll_imgs.addView(mPhotoImage, lp);
            ImageLoader.getInstance().displayImage("file://"+url, mPhotoImage, DTApplication.mLoacloptions);
            // The tag holds the tile's position, which the click handler passes as the start index
            // for BigImageActivity together with the full path list.
            mPhotoImage.setTag(i);
            mPhotoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity, BigImageActivity.class)
                            .putStringArrayListExtra("imagelist", (ArrayList) mims).putExtra("index", (int) v.getTag()));
                }
            });
        }

        // Trailing tile that opens the photo picker
        PhotoImage mPhotoImage = new PhotoImage(mActivity);
        mPhotoImage.setScaleType(ImageView.ScaleType.FIT_XY);
        ll_imgs.addView(mPhotoImage, lp);
        mPhotoImage.setBackgroundResource(R.drawable.release_change_map);
        mPhotoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mActivity, HistoryActivity.class);
                it.putExtra("type", "photo");
                // A count of "20" matches the upper limit that onClick enforces on submit.
                it.putExtra("count", "20");
                startActivity(it);
            }
        });

    }

    private void initView() {
        mActivity = this;
        mSellInfo=new SellInfo();
        // One listener, this activity's onClick, serves all six clickable views and tells them
        // apart by view id.
        setClickViews(Arrays.asList(new View[]{tv_back, ll_type, ll_add, ll_brand, tv_next, ll_time}), this);

        // Prefills contact name and phone from the cached user info when it parses; otherwise the
        // fields stay empty.
        MasterInfo mMasterInfo=CommUtil.getObjByJson(SpUtil.get("userinfo"), MasterInfo.class);
        if(mMasterInfo!=null){
            et_name.setText(mMasterInfo.getName());
            et_phone.setText(mMasterInfo.getContact_phone());
        }
        // The key is taken once per screen, so a retry after a failed upload reuses the same
        // upload names.
        key=CommUtil.getTime();
        Api.fetch("getUpToken", new ParamBuild().build(), new FetchListener() {
            @Override
            public void onSuccess(Message msg) {
                JSONObject obj = (JSONObject) msg.obj;
                // If this request fails, mUpToken stays null and submitting asks the user to
                // open the screen again.
                mUpToken=obj.optString("getUpToken");
            }

            @Override
            public void onFail(int resultCode, String message) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                back();
                break;
            case R.id.tv_next:
                mSellInfo.setDescription(et_content.getText().toString().trim());
                mSellInfo.setContact_name(et_name.getText().toString().trim());
                mSellInfo.setContact_phone(et_phone.getText().toString().trim());
                mSellInfo.setDev_model(et_devmodel.getText().toString().trim());
                mSellInfo.setTonnage(et_weight.getText().toString().trim());
                mSellInfo.setWork_hour(et_time.getText().toString().trim());
                mSellInfo.setPrice(et_price.getText().toString().trim());
                // Each checkbox becomes "1" when checked and "0" when not.
                mSellInfo.setDev_certificate(cb_hege.isChecked()==true?"1":"0");
                mSellInfo.setInvoice(cb_fapiao.isChecked()==true?"1":"0");
                // dev_photo is named here because it is filled only in createDbDeviceSell, after
                // the upload.
                if(!ParamsUtil.isAllParamsFull(mSellInfo,"dev_photo")){
                    return;
                }
                // The photo count must lie in 5..20 inclusive; 4 or 21 photos both stop here with
                // the same toast.
                if(!(AppCache.getAppStore().mUpImageHelper.getImages().size()>=5&&AppCache.getAppStore().mUpImageHelper.getImages().size()<=20)){
                    ToastUtils.show("照片不能少于五张！");
                    return;
                }
                if(CommUtil.isEmpty(mUpToken)){
                    ToastUtils.show("操作超时，请重新进入应用");
                    return;
                }
                if(!isInUpPhotos){
                    isInUpPhotos=true;
                    // Disabling the button together with the flag stops a second tap from starting
                    // a parallel upload; every failure path turns it back on.
                    tv_next.setClickable(false);
                    createDbDeviceSell();
                }else{
                    ToastUtils.show("正在上传，请稍后！");
                }
                break;
            case R.id.ll_add:
                Intent it = new Intent(this, ServerAdressActivity.class);
                startActivity(it);
                break;
            case R.id.ll_time:
                new WheelDialog(mActivity).builder("选择日期#日期",
                        new DataBuild()
                                .add(DataServer.getYesrs())
                                .add(DataServer.getMonths())
                                .add(DataServer.getDays()).build()
                ).setonDataPicListener(new WheelDialog.onDataPicListener() {
                    @Override
                    public void onDataPic(String[] arr) {
                        // The three wheel parts are joined as shown. When they carry the date
                        // characters, a value shaped like Y年M月D日 is stored as Y-M-D, because 年 and
                        // 月 become dashes and 日 is removed.
                        tv_time.setText(arr[0] + arr[1] + arr[2]);
                        mSellInfo.setProduce_date(tv_time.getText().toString().replaceAll("[年月]","-").replace("日",""));
                    }
                }).show();
                break;
            case R.id.ll_type:
                List<List<String>> mdata = new ArrayList<>();
                mdata.add(DataServer.getValueListByName("dev_type", "devtypename"));
                new WheelDialog(mActivity).builder("选择品种", mdata)
                        .setonDataPicListener(new WheelDialog.onDataPicListener() {
                            @Override
                            public void onDataPic(String[] arr) {
                                tv_type.setText(arr[0]);
                                // The category key is kept in dev_type as well, because the brand
                                // picker needs it to load its list.
                                dev_type= DataServer.getKeyByname(arr[0], DataServer.getDev_Type());
                                mSellInfo.setDev_category(DataServer.getKeyByname(arr[0], DataServer.getDev_Type()));
                                // Brands depend on the category, so a new category clears any
                                // brand picked earlier.
                                tv_brand.setText("");
                                mSellInfo.setDev_brand("");
                            }
                        }).show();
                break;
            case R.id.ll_brand:
                // Without a category there is no brand list to show.
                if (CommUtil.isEmpty(dev_type)) {
                    ToastUtils.show("请先选择品种");
                    return;
                }
                List<List<String>> mdata1 = new ArrayList<>();
                mdata1.add(DataServer.getBrandListByKey(dev_type));
                new WheelDialog(mActivity).builder("选择品牌", mdata1)
                        .setonDataPicListener(new WheelDialog.onDataPicListener() {
                            @Override
                            public void onDataPic(String[] arr) {
                                tv_brand.setText(arr[0]);
                                // The brand is stored as its key, looked up under the current
                                // category.
                                mSellInfo.setDev_brand(DataServer.getBrandKeyByName(mSellInfo.getDev_category(), arr[0]));
                            }
                        }).show();
                break;
        }
    }


    /**
     * Time-based prefix for this screen's upload names and for the dev_photo value.
     */
    private String key;
    /**
     * Stays null until getUpToken succeeds; submit is refused while it is empty.
     */
    private String mUpToken;
    /**
     * Pairs a file to upload with its position in the image list, which becomes part of its upload
     * name.
     */
    public class Item{
        public int index;
        public File file;
    }

    // Photos are uploaded as <key><index>.png; the listing stores them as "key#count"
    private void createDbDeviceSell() {
        // The dialog stays up until onError or onNext dismisses it.
        mCustomProgressDialog.show();
        final UploadManager uploadManager = Api.getUploadManager();
        final List<String> mims = AppCache.getAppStore().mUpImageHelper.getImages();
        Observable.from(mims).map(new Func1<String, SellDevActivity.Item>() {
            @Override
            public Item call(String fileurl) {
                File file = new File(fileurl);
                // Uses the prepared upload copy when that file exists and falls back to the
                // original file when it does not.
                String url = MyImageUtil.getUpLoadimage(file.getPath());
                File mfile=new File(url);
                if(!mfile.exists()){
                    mfile=file;
                }
                Item mItem=new Item();
                mItem.file=mfile;
                // The index is the position of the first matching path. With key K and three
                // photos, the uploads are named K0.png, K1.png and K2.png, and dev_photo becomes
                // "K#3".
                mItem.index=mims.indexOf(fileurl);
                return mItem;
            }
        }).subscribeOn(Schedulers.io()).map(new Func1<Item, Item>() {
            @Override
            public Item call(final Item mItem) {
                Log.e("uploadManager","开始上传第" + mItem.index + "张照片");
                // The upload runs to its end on this background thread. A failed upload ends the
                // stream in onError, so the listing is posted only after every photo is uploaded.
                ResponseInfo info = uploadManager.syncPut(mItem.file, key + mItem.index+".png", mUpToken, null);
                // Any status other than 200 throws, and the stream then goes straight to onError
                // with no further uploads.
                if(info.statusCode==200){
                    Log.e("statusCode", "第" + mItem.index + "张照片上传成功");
                }else{
                    Log.e("statusCode", "第" + mItem.index + "张照片上传失败");
                    throw new RuntimeException(info.error);
                }
                return mItem;
            }
        }).subscribeOn(Schedulers.trampoline()).observeOn(AndroidSchedulers.mainThread()).buffer(20).all(new Func1<List<Item>, Boolean>() {
            @Override
            public Boolean call(List<Item> mItems) {
                return true;
            }
        }).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mCustomProgressDialog.dismiss();
                // Clearing the flags and re-enabling the button lets the user tap submit again,
                // which restarts every upload under the same key.
                isHasSend =false;
                isInUpPhotos=false;
                tv_next.setClickable(true);
                ToastUtils.show("图片上传失败,请重新上传！");
            }

            @Override
            public void onNext(Boolean success) {
                mCustomProgressDialog.dismiss();
                if(!isHasSend){
                    // The photo field records only the name prefix and the count, from which the
                    // uploaded names follow.
                    mSellInfo.setDev_photo(key+"#"+mims.size());
                    Api.fetch("createDbDeviceSell", ParamsUtil.getParamsFromObj(mSellInfo))
                            .subscribe(new Action1<JSONObject>() {
                                @Override
                                public void call(JSONObject jsonObject) {
                                    isHasSend=true;
                                    mCustomProgressDialog.dismiss();
                                    ToastUtils.show("待审核");
                                    // Success closes the screen; the shared photo list is then
                                    // cleared in onDestroy.
                                    finish();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    mCustomProgressDialog.dismiss();
                                    // A rejected post resets the same state as an upload failure,
                                    // so submit can be retried.
                                    isHasSend =false;
                                    isInUpPhotos=false;
                                    tv_next.setClickable(true);
                                    ToastUtils.show(throwable.getMessage());
                                    throwable.printStackTrace();
                                }
                            });
                }else{
                    // This branch runs when a listing was already accepted; it resets the flags
                    // and re-enables the button instead of posting again.
                    isHasSend =false;
                    isInUpPhotos=false;
                    tv_next.setClickable(true);
                    ToastUtils.show("图片上传失败,请重新上传！");
                    mCustomProgressDialog.dismiss();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the same confirmation as the on-screen back button.
        back();
    }

    private void back(){
        // Once the listing is posted there is nothing to lose, so the screen closes without
        // asking.
        if(isHasSend){
            finish();
        }else{
            final ConfigDialog mConfigDialog=new ConfigDialog(mActivity,"是否取消上传?");
            mConfigDialog.show();
            mConfigDialog.setYesListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mConfigDialog.dismiss();
                    // Confirming discards the picked photos so they do not carry over to the next
                    // listing.
                    AppCache.getAppStore().mUpImageHelper.clear();
                    finish();
                }
            });
            mConfigDialog.setNoListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mConfigDialog.dismiss();
                }
            });
        }
    }
}
