/*
 * A LinearLayout that, once inflated, shows a driver's profile from a DriverInfo: an info line
 * built from age, driving years, device type and order count, the work experience text, a rating
 * bar scaled from a 0–5 average, the comment count, and the front photo. The photo URL is loaded
 * twice: into face, where the loaded bitmap is also blurred into the header background, and into
 * head, where a tap opens a full-size viewer. onFinishInflate binds the view fields, so
 * setDriverInfo must only be called after inflation has finished.
 */
package cn.com.renrovan.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.BigImageActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.beans.DriverInfo;

import com.mob.tools.utils.BitmapHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserCenterPullLayout extends LinearLayout {
    private RoundImageView head, face;
    private ImageView iv_headbg;
    private TextView tv_count, tv_intro, tv_userinfo;
    private RatingBar rb;

    public UserCenterPullLayout(Context context) {
        super(context);
    }

    public UserCenterPullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserCenterPullLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setVerticalScrollBarEnabled(false);

        findViewById(R.id.rl_top);
        findViewById(R.id.ll_content);
        rb = (RatingBar) findViewById(R.id.rb);
        face = (RoundImageView) findViewById(R.id.face);
        head = (RoundImageView) findViewById(R.id.head);
        iv_headbg = (ImageView) findViewById(R.id.iv_headbg);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_userinfo = (TextView) findViewById(R.id.tv_userinfo);
    }

    /**
     * Fills every bound view from mDriverInfo, which must not be null. Each call replaces the head
     * click listener, so a tap always opens the photo of the most recent driver.
     */
    public void setDriverInfo(final DriverInfo mDriverInfo) {
        // An empty drive age falls back to a zero count rather than leaving the suffix with no
        // number; the age below does the same.
        String Year = "0年驾龄";
        if (!CommUtil.isEmpty(mDriverInfo.getDrive_age())) {
            Year = mDriverInfo.getDrive_age() + "年驾龄";
        }
        String mAge = "0岁";
        if (!CommUtil.isEmpty(mDriverInfo.getAge())) {
            mAge = mDriverInfo.getAge() + "岁";
        }
        // The device type name comes from DataServer.getNameByKey, which looks up the driver's
        // dev_type among the entries of DataServer.getDev_Type(). The order count is placed last
        // in the line.
        tv_userinfo.setText(mAge + "|" + Year + DataServer.getNameByKey(mDriverInfo.getDev_type(), DataServer.getDev_Type()) + " | " + mDriverInfo.getOrder_count() + "单");
        tv_intro.setText(mDriverInfo.getWork_experience());
        //setMax和setProgress不要修改变量赋值位置
        rb.setMax(100);
        // A non-numeric average leaves the bar's earlier progress as it was. For example, "4.5"
        // gives 4.5*100/5 = 90 out of 100, and "4.33" gives 86.6, which the int cast truncates to
        // 86.
        if (CommUtil.isDouble(mDriverInfo.getAver()))
            rb.setProgress((int) (Double.parseDouble(mDriverInfo.getAver()) * 100 / 5));

        tv_count.setText("(" + mDriverInfo.getComment_count() + "人评价)");

        // The listener matters only on success: the bitmap loaded into face also feeds the blurred
        // header background.
        ImageLoader.getInstance().displayImage(Constant.DOMAIN + mDriverInfo.getFront_photo(), face, DTApplication.mDriveroptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    // The OutOfMemoryError is caught so that a bitmap too large to blur only
                    // leaves the background unset instead of ending the process.
                    iv_headbg.setBackground(new BitmapDrawable(DTApplication.getAppResources(), BitmapHelper.blur(loadedImage, 30, 1)));
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Log.e("iv_headbg", "OutOfMemoryError");
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        // The same URL is loaded into head with no listener, so the header background depends only
        // on the face load above.
        ImageLoader.getInstance().displayImage(Constant.DOMAIN + mDriverInfo.getFront_photo(), head, DTApplication.mDriveroptions);


        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> mlist = new ArrayList<String>();
                mlist.add(Constant.DOMAIN + mDriverInfo.getFront_photo());
                // The viewer receives a one-item list under the "imagelist" extra; getContext() is
                // the context the layout was inflated with.
                getContext().startActivity(new Intent(getContext(), BigImageActivity.class).putStringArrayListExtra("imagelist", mlist));
            }
        });
    }

    public void setInComment(boolean inComment) {

    }

    /**
     * Returns a fixed-size list in the order face, head, iv_headbg. The entries are null until
     * onFinishInflate has run.
     */
    public List<ImageView> getImages() {
        return Arrays.asList(face, head, iv_headbg);
    }
}
