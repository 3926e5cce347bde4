/*
 * Fills a name label and a round avatar from a JSON user string, and makes a tap on the avatar
 * open a detail screen chosen by the role code. getAction lazily creates one shared instance.
 * setDbUserInfo does all the work: it parses the JSON once, picks the display name and image path
 * by fallback order, and loads the image with role-specific display options. The click listener
 * then captures the parsed object, the image URL and the name, so the tap reuses them later.
 */
package cn.com.renrovan.base.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.activity.driver.DriverInfoActivity;
import cn.com.renrovan.activity.master.UserCenterActivity;
import cn.com.renrovan.activity.oil.StationInfoActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.beans.DriverInfo;
import cn.com.renrovan.beans.MasterInfo;
import cn.com.renrovan.view.RoundImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class Actions {	
	public static Actions mActions=null;
	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static Actions getAction(){
		if (mActions==null) {
			mActions=new Actions();			
		}
			return mActions;
	}
	/**
	 * Does nothing when userInfo is empty. A string that is not valid JSON throws at parsing,
	 * which is caught and printed, so both views stay untouched.
	 */
	public void setDbUserInfo(final String role,final String memberid,final String userInfo,final RoundImageView iv_photo,final TextView tv_name){	
		 boolean empty = CommUtil.isEmpty(userInfo);
		try {
			if (!empty) {
				final JSONObject user = new JSONObject(userInfo);
				if (user != null) {
					String name="";
					// Nickname wins, and name is used only when nickname is absent or empty,
					// because optString returns an empty string for missing keys.
					if (user.optString("nickname").equals("")) {
						name=user.optString("name");
					}else{
						name=user.optString("nickname");
					}	
					// If both nickname and name are empty, the label falls back to a value that
					// CommUtil.getPhoneName derives from contact_phone.
					tv_name.setText(CommUtil.isEmpty(name)? CommUtil.getPhoneName(user.optString("contact_phone")):name);	
					String img = "";
					// Image path fallback is selfphoto, then merchant_face, then front_photo,
					// keeping the first non-empty one. If all three are empty, only
					// Constant.DOMAIN is requested.
					img = user.optString("selfphoto");
					if (img.equals("")) {
						  img = user.optString("merchant_face");
					}
					if(img.equals("")){
						img = user.optString("front_photo");
					}
					
					DisplayImageOptions options;
					if(role.equals("3")){//是司机
						options=DTApplication.mDriveroptions;
					}
					
					else if(role.equals("2")){//主机
						options=DTApplication.mMasteroptions;
					}
										
					else{
						options=DTApplication.mStationoptions;
					}
					ImageLoader.getInstance().displayImage(Constant.DOMAIN + img, iv_photo, options);
					// These are copied into final locals so the anonymous listener can capture
					// them.
					final String image_url=Constant.DOMAIN + img;
					final String mName=name;
					iv_photo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(role.equals("3")){//是司机
								Intent it = new Intent(iv_photo.getContext(), DriverInfoActivity.class).putExtra("t_type", "3")
										.putExtra("memberid", user.optString( "memberid"))
										.putExtra("image_url",image_url)
										.putExtra("name", mName);
								Bundle bundle = new Bundle();
								// userInfo is converted again at tap time, here into a DriverInfo,
								// and passed as a Serializable extra next to the plain string
								// extras.
								bundle.putSerializable("mDriverInfo", CommUtil.getObjByJson(userInfo, DriverInfo.class));
								it.putExtras(bundle);
								iv_photo.getContext().startActivity(it);
							}
							
							else if(role.equals("2")){//主机
								Intent it = new Intent(iv_photo.getContext(), UserCenterActivity.class)
										.putExtra( "memberid", user.optString("memberid"))
										.putExtra("t_type", "2")
										.putExtra("image_url",image_url)
										.putExtra("name", mName);
								Bundle bundle = new Bundle();
								bundle.putSerializable("mMasterInfo", CommUtil.getObjByJson(userInfo, MasterInfo.class));
								it.putExtras(bundle);
								iv_photo.getContext().startActivity(it);
							}
							
							else if(role.equals("4")){//加油站
								// The station role passes the parsed JSON object through AppCache
								// under the key StationInfo instead of in a Bundle. A role outside
								// 2, 3 and 4 still gets its avatar and name, but a tap does
								// nothing.
								AppCache.addCache("StationInfo",user);
								iv_photo.getContext().startActivity(new Intent(iv_photo.getContext(),	StationInfoActivity.class)
										.putExtra("t_type", "4")
										.putExtra("memberid", user.optString("memberid"))
										.putExtra("image_url",image_url)
										.putExtra("name", mName));
							}				
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	
	
	
	
	
	
	
	
}
