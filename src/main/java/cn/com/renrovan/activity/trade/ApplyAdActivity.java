/*
 * Runs the screen for applying for an advertising sticker for a device and for following that
 * application through review and photo submission. On creation it either loads the existing
 * application for the "dev_id" extra and shows its stage, or prepares a blank form filled in from
 * the stored user info. The apply button moves through the stages by status: an empty status
 * submits the form, and status "1" first switches to the photo panel and then sends both uploaded
 * photo keys. Photos come from the camera and are uploaded with a token read from preferences.
 * Each resulting key reaches the form through an "uploadOk" event whose text has the form
 * "type#name". The type field is shared by takePic, onActivityResult and UpLoadImage, so it must
 * still hold the capture's kind when that capture's result and upload arrive.
 */
package cn.com.renrovan.activity.trade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.activity.master.DevListActivity;
import cn.com.renrovan.activity.master.ServerAdressActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.JsonUtil;
import cn.com.renrovan.base.util.MyImageUtil;
import cn.com.renrovan.base.util.ParamsUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.ApplyAdInfo;
import cn.com.renrovan.beans.DevInfo;
import cn.com.renrovan.beans.MasterInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;

public class ApplyAdActivity extends CoreActivity implements View.OnClickListener {

	ImageView iv_card,iv_license,im_statue_icon;
	TextView  tv_back,tv_title,tv_pricetype,tv_add,tv_time,tv_dev,tv_apply,tv_tip,tv_statue_title,tv_statue_des;
	EditText  et_name,et_phone;
	LinearLayout ll_card,ll_license,ll_add,ll_dev,ll_statue_box,ll_apply_box,ll_photobox;
	CheckBox cb_1,cb_2,cb_3,cb_4,cb_5;
	Activity activity;
    /**
     * isSend blocks repeat requests while one is pending and is reset only when a request fails;
     * isUpPhoto makes status 1 show the photo form instead of the approval notice.
     */
    boolean isSend=false,isUpPhoto=false;
    List<CheckBox> mCheckBoxList;
    ApplyAdInfo mApplyAdInfo;
    /**
     * Upload keys set by the "uploadOk" handler and sent with uploadDbDeviceAdsPhoto.
     */
    String dev_photo,dev_side_photo;
    private String mUpToken;
    /**
     * Photo kind ("dev_photo" or "dev_side_photo") of the current capture; it names both the
     * camera output file and the upload key.
     */
    private String type;
    /**
     * Local path of the picture to upload, set in onActivityResult before UpLoadImage runs.
     */
    private String urlpath;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyad);
        ViewUtil.autoFind(this);
        initView();
        initRxBus();
    }
    
    private void initRxBus() {
        on("uploadOk", new Action1<Object>() {
			@Override
			public void call(Object msg) {
				// For the message "dev_photo#dev_photoT.png", type is "dev_photo" and url is
				// "dev_photoT.png"; the preview loads Constant.DOMAIN plus that key and replaces
				// the placeholder box.
				String type=((String)msg).split("#")[0];
				String url=((String)msg).split("#")[1];
				
				if ("dev_photo".equals(type)) {
					ImageLoader.getInstance().displayImage(Constant.DOMAIN+url, iv_card,DTApplication.options);
					dev_photo=url;
					iv_card.setVisibility(View.VISIBLE);
					ll_card.setVisibility(View.GONE);
				}else if ("dev_side_photo".equals(type)) {
					ImageLoader.getInstance().displayImage(Constant.DOMAIN+url, iv_license,DTApplication.options);
					dev_side_photo=url;
					iv_license.setVisibility(View.VISIBLE);
					ll_license.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initView() {
		activity=this;
		// Clears any device left in the cache, so onResume only applies a device picked while this
		// screen is open.
		AppCache.removeCache("mDevInfo");
		
		// Checkboxes are in step order; initApplyAdInfo checks them from index 0 up to the current
		// stage.
		mCheckBoxList=Arrays.asList(cb_1,cb_2,cb_3,cb_4,cb_5);
		
		// These views respond in every mode, while the device and address pickers are enabled only
		// when a new form is prepared.
		setClickViews(Arrays.asList(ll_card,ll_license,iv_card,iv_license,tv_back,tv_title,tv_apply,tv_tip),this);
        
        if (getIntent().getStringExtra("dev_id")!=null) {
        	getDbDeviceAdsInfo();
		}else {
			mApplyAdInfo=new ApplyAdInfo();
			setClickViews(Arrays.asList(ll_dev,ll_add),this);
			final MasterInfo mMasterInfo=CommUtil.getObjByJson(SpUtil.get("userinfo"), MasterInfo.class);
			if (mMasterInfo!=null) {
				et_name.setText(mMasterInfo.getName());
				et_phone.setText(mMasterInfo.getContact_phone());
			}
		}
	}
    //获取
    private void getDbDeviceAdsInfo() {
		 Api.fetch("getDbDeviceAdsInfo", new ParamBuild().add("dev_id",getIntent().getStringExtra("dev_id")).build())
         .subscribe(new Action1<JSONObject>() {
             @Override
             public void call(JSONObject obj) {
             	
             	mApplyAdInfo=CommUtil.getObjByJson(obj.optString("info"), ApplyAdInfo.class);
             	if (mApplyAdInfo!=null&&CommUtil.isInteger(mApplyAdInfo.getStatus())) {
             		initApplyAdInfo();
				}else {
					initDev();
				}
             }
         }, new Action1<Throwable>() {
             @Override
             public void call(Throwable e) {
                 e.printStackTrace();
                 initDev();
             }
         });
	}
	/**
	 * The device label is built as brand, model, size name and type name. Storing dev_id here
	 * makes the submission refer to the device passed in the intent.
	 */
	protected void initDev() {
		mApplyAdInfo=new ApplyAdInfo();
		setClickViews(Arrays.asList(tv_apply,ll_dev,ll_add,tv_tip),this);
		
		final MasterInfo mMasterInfo=CommUtil.getObjByJson(SpUtil.get("userinfo"), MasterInfo.class);
		final DevInfo mDevInfo=(DevInfo) getIntent().getSerializableExtra("mDevInfo");
		if (mDevInfo!=null) {
			String dev_info =DataServer.getBrandNameByKey(mDevInfo.getDev_category(),mDevInfo.getDev_brand())+
					" "+mDevInfo.getDev_model()+" "+DataServer.getNameByKey(mDevInfo.getDev_size(),DataServer.getDev_Size())+
					DataServer.getNameByKey(mDevInfo.getDev_category(),DataServer.getDev_Type());
			tv_dev.setText(dev_info);
			
			mApplyAdInfo.setDev_id(mDevInfo.getDev_id());
		}
		
		if (mMasterInfo!=null) {
			et_name.setText(mMasterInfo.getName());
			et_phone.setText(mMasterInfo.getContact_phone());
		}
	}
	/**
	 * Status 0 shows a read-only summary, 1 shows either the approval notice or the photo form
	 * depending on isUpPhoto, and 2 shows the photo review notice. Any other number matches no
	 * case and only updates the checkboxes.
	 */
	protected void initApplyAdInfo() {
		
		int state=Integer.parseInt(mApplyAdInfo.getStatus());
		switch (state) {
		case 0://已提交  等待审核
			showViews(ll_statue_box).hideViews(tv_apply);
			im_statue_icon.setBackgroundResource(R.drawable.icon_apply_ok);
			tv_statue_title.setText("提交成功！正在为您审核");
			tv_statue_des.setText("您提交的资料将在1-3个工作日内审核完成");
			
			et_name.setEnabled(false);
			et_phone.setEnabled(false);
			
			et_name.setText(mApplyAdInfo.getContact_name());
			et_phone.setText(mApplyAdInfo.getContact_phone());
			tv_add.setText(mApplyAdInfo.getAddress());
			
			final DevInfo mDevInfo=(DevInfo) getIntent().getSerializableExtra("mDevInfo");
			if (mDevInfo!=null) {
				String dev_info =DataServer.getBrandNameByKey(mDevInfo.getDev_category(),mDevInfo.getDev_brand())+
						" "+mDevInfo.getDev_model()+" "+DataServer.getNameByKey(mDevInfo.getDev_size(),DataServer.getDev_Size())+
						DataServer.getNameByKey(mDevInfo.getDev_category(),DataServer.getDev_Type());
				tv_dev.setText(dev_info);
			}
			break;
        case 1://申请通过  提交图片
        	if (isUpPhoto) {
        		showViews(ll_photobox,tv_apply).hideViews(ll_apply_box,ll_statue_box);
        		tv_apply.setText("提交照片");
			}else {
				showViews(ll_statue_box,tv_apply).hideViews(ll_apply_box);
	            im_statue_icon.setBackgroundResource(R.drawable.icon_apply_pass);
				tv_statue_title.setText("恭喜您审核通过");
				tv_statue_des.setText("广告物料已经邮寄到您申请时的地址，\n请注意查收，如需修改与我们客服联系");
				tv_apply.setText("上传照片");
			}
            break;
        case 2://照片已提交  等待审核
        	showViews(ll_statue_box).hideViews(ll_apply_box,tv_apply,ll_photobox);
            im_statue_icon.setBackgroundResource(R.drawable.icon_apply_ok);
			tv_statue_title.setText("提交成功！正在为您审核");
			tv_statue_des.setText("您提交的资料将在1-7个工作日内审核完成");
            break;
		}
		
		// 勾选当前进度及之前的步骤
		if ((state==1&&isUpPhoto)||state==2) {
			state++;
		}
		for (int i = 0; i < mCheckBoxList.size(); i++) {
			if (i<=state+1) {
				mCheckBoxList.get(i).setChecked(true);
			}
		}
	}
	
	@Override
	public void onResume() {
		// An address chosen in the address screen comes back through the shared store; clearing it
		// afterwards means it is applied only once.
		if (!CommUtil.isEmpty(AppCache.getAppStore().local)) {
			tv_add.setText(AppCache.getAppStore().local);
			mApplyAdInfo.setAddress(AppCache.getAppStore().local);
			tv_add.setTextColor(Color.parseColor("#333333"));
			AppCache.getAppStore().local="";
		}
		
		// A device picked from the device list is read from the "mDevInfo" cache on every resume
		// while the cache still holds it, replacing the label and dev_id.
		if (AppCache.getCache("mDevInfo")!=null) {
			final DevInfo mDevInfo=(DevInfo) AppCache.getCache("mDevInfo");
	    	if (mDevInfo!=null) {
				Log.e("mDevInfo", JsonUtil.object2Json(mDevInfo));
				String dev_info =DataServer.getBrandNameByKey(mDevInfo.getDev_category(),mDevInfo.getDev_brand())+
						         " "+mDevInfo.getDev_model()+" "+DataServer.getNameByKey(mDevInfo.getDev_size(),DataServer.getDev_Size())+
						         DataServer.getNameByKey(mDevInfo.getDev_category(),DataServer.getDev_Type());
				tv_dev.setText(dev_info);
				
				mApplyAdInfo.setDev_id(mDevInfo.getDev_id());
			}
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.ll_dev:
        	// Sets the "isGetDev" cache flag and opens the device list in pick mode; onResume
        	// reads the chosen device from the "mDevInfo" cache.
        	AppCache.addCache("isGetDev","true");
        	Intent it = new Intent(this, DevListActivity.class);
			it.putExtra("type", "pick");
			it.putExtra("jy_dev", "jy_dev");// 成交设备标志
			startActivity(it);
			break;
		case R.id.ll_add://选择地址
			Intent it2 = new Intent(this, ServerAdressActivity.class);
			startActivity(it2);
			break;
		case R.id.tv_tip://服务说明
			 startActivity(new Intent(v.getContext(),WebViewActivity.class).putExtra("shareTitle", "机械管家申请车贴服务说明").putExtra("shareDes", "机械管家申请车贴服务说明")
					 .putExtra("shareImg", "http://wx.app.example/Public/Home/images/applogo.png")
					 .putExtra("title", "服务说明").putExtra("type", "http://wx.app.example/Static/adsintro.html?ads=1&appid=1"));
			 break;
		// Tapping either the placeholder box or the preview retakes that photo.
		case R.id.iv_card:
        case R.id.ll_card:
        	takePic("dev_photo");
    		break;
        case R.id.iv_license:
        case R.id.ll_license:
        	takePic("dev_side_photo");
    		break;
        case R.id.tv_apply:
        	
        	// Empty status means a new application. Name and phone are copied from the fields, and
        	// the request is sent only when isAllParamsFull accepts the object and no request is
        	// pending; otherwise the tap does nothing. Success closes the screen.
        	if (mApplyAdInfo.getStatus().equals("")) {
        		mApplyAdInfo.setContact_name(et_name.getText().toString().trim());
        		mApplyAdInfo.setContact_phone(et_phone.getText().toString().trim());
        		
        		if (ParamsUtil.isAllParamsFull(mApplyAdInfo,"")&&!isSend) {
        			isSend=true;
        			MobclickAgent.onEvent(activity, "ApplyAd", new EventBuild().add("memberid", SpUtil.get("memberid")).build());
        			
        			 Api.fetch("createDbDeviceAds", ParamsUtil.getParamsFromObj(mApplyAdInfo))
                     .subscribe(new Action1<JSONObject>() {
                         @Override
                         public void call(JSONObject obj) {
                        	 ToastUtils.show("提交成功");
                        	 finish();
                         }
                     }, new Action1<Throwable>() {
                         @Override
                         public void call(Throwable e) {
                        	 isSend=false;
                        	 ToastUtils.show(e.getMessage());
                             e.printStackTrace();
                         }
                     });
				}
			}else if (mApplyAdInfo.getStatus().equals("1")) {
				if (!isUpPhoto) {
	        		isUpPhoto=true;
	        		initApplyAdInfo();
				}else {
					  if (CommUtil.isEmpty(dev_photo)) {
		            	  ToastUtils.show("设备照片不能为空");
		            	  return;
					  }
					  if (CommUtil.isEmpty(dev_side_photo)) {
		            	  ToastUtils.show("设备侧面照片不能为空");
		            	  return;
					  }
					  if (!isSend) {
							isSend=true;
							Api.fetch("uploadDbDeviceAdsPhoto", new ParamBuild().add("dev_id", mApplyAdInfo.getDev_id())
			                		.add("dev_photo",dev_photo).add("dev_side_photo",dev_side_photo).build())
			                         .subscribe(new Action1<JSONObject>() {
			                             @Override
			                             public void call(JSONObject obj) {
				                        	 ToastUtils.show("提交成功");
				                        	 
				                        	 mApplyAdInfo.setStatus((Integer.parseInt(mApplyAdInfo.getStatus())+1)+"");
				                        	 
				                        	 initApplyAdInfo();
			                             }
			                            }, new Action1<Throwable>() {
			                           @Override
			                           public void call(Throwable e) {
				                        	 isSend=false;
				                        	 ToastUtils.show(e.getMessage());
			                               e.printStackTrace();
			                          }
			                       });
					  }
				}
			}
			break;
		}
	}
	/**
	 * 拍照
	 */
	private String time;
	/**
	 * Stores the kind and a timestamp for the upload name. When external storage exists, the
	 * camera writes the full image to PIC_SAVE_PATH, for example "dev_photofaceimage.png" for the
	 * front photo.
	 */
	public void takePic(String picType) {
		type=picType;
		time = CommUtil.getTime();
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (CommUtil.isExitsSdcard()) {
			File f = new File(Constant.PIC_SAVE_PATH);
			if (!f.exists()) {
				f.mkdirs();
			}
			File mfile = new File(Constant.PIC_SAVE_PATH, type
					+ "faceimage.png");
			mfile.deleteOnExit();
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mfile));
		}
		startActivityForResult(intentFromCapture, Constant.CAMERA_REQUEST_CODE);
	}

	/**
	 * 回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code separates camera results from other results; any other code is ignored.
		if (requestCode == Constant.CAMERA_REQUEST_CODE) {// 拍照
			// When the camera returns a thumbnail in the "data" extra, the thumbnail is saved and
			// uploaded. With no result intent or no thumbnail, the full image is read from the
			// EXTRA_OUTPUT file set in takePic.
			if (data != null && data.getParcelableExtra("data") != null) {
				if (data.hasExtra("data")) {
					String time = CommUtil.getTime();
					Bitmap thumbnail = data.getParcelableExtra("data");
					if (thumbnail != null) {
						try {
							urlpath = CommUtil.saveFile(thumbnail,time + ".png");
							UpLoadImage();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// This path must match the file name built in takePic, which uses the same type.
				urlpath = new File(Constant.PIC_SAVE_PATH,type + "faceimage.png").getAbsolutePath();
				UpLoadImage();
			}
		}

	}

	// 上传
	protected void UpLoadImage() {
		// The token is read fresh for each upload; without it the upload stops before the progress
		// dialog appears.
		mUpToken =SpUtil.get("mUpToken");
		if (CommUtil.isEmpty(mUpToken)) {
			ToastUtils.show("操作超时，请重新进入应用");
			return;
		}
		// Each exit path after this point dismisses the dialog, either directly or in the
		// completion handler.
		mCustomProgressDialog.show();
		String url=null;
		File file1 = new File(urlpath);
		// If the processed path points to a missing file, the original picture path is used
		// instead.
		url = MyImageUtil.getUpLoadimage(file1.getPath());
		if (CommUtil.isEmpty(url)) {
			ToastUtils.show("拍照失败！");
			mCustomProgressDialog.dismiss();
			return;
		}else {
			File mfile = new File(url);
			if (!mfile.exists()) {
				url = urlpath;
			}
			final File file = new File(url);
			if(file.exists()){
				// The key combines the kind with the time recorded in takePic, such as "dev_photo"
				// plus the time plus ".png".
				final String name=type + time + ".png";
		        UploadManager uploadManager = Api.getUploadManager();
		        uploadManager.put(file, name, mUpToken,
		            new UpCompletionHandler() {
		                @Override
		                public void complete(String key, ResponseInfo info, JSONObject response) {
		                	mCustomProgressDialog.dismiss();
		                	// Only HTTP 200 counts as success; then the key is broadcast as
		                	// "type#name" for the handler registered in initRxBus.
		                	if (info.statusCode==200) {
		                		ToastUtils.show("上传成功！");
		                    	Log.e(" upload--------------", response.toString());
		                    	
		                    	post("uploadOk", type+"#"+name);
		                    	file.deleteOnExit();
							}else {
								ToastUtils.show("上传失败，请重新上传！");
							}
		                	
		                }
		            } ,null);
				  
			}else{
				mCustomProgressDialog.dismiss();
				ToastUtils.show("照片无法打开");
			}
		}
	}

}
