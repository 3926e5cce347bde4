/*
 * Binds one forum post: the author through Actions.setDbUserInfo, a coloured tag before the title,
 * the content, role and rank labels, a relative time, view and comment counts and the praise
 * count. The litpic field encodes an image path and a picture count. From these it builds numbered
 * PNG URLs, shown as a vertical stack of ImageViews in ll_main; each is scaled to screen width and
 * opens BigImageActivity at its own index. Loaded bitmaps go into ImageCache so later binds can
 * reuse them. The praise button toggles a like on the server and tracks the state in tv_up's tag.
 */
package cn.com.renrovan.activity.adapter.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.ImageCache;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.BigImageActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.IVH;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.service.Actions;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.DpUtils;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.view.RoundImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;

public class ArticleViewHolder extends RecyclerView.ViewHolder implements IVH {
    TextView tv_name, tv_time, tv_content, tv_see, tv_count, tv_up, tv_rank,tv_title,tv_role;
    RoundImageView iv_photo;
    LinearLayout ll_main;

    public ArticleViewHolder(View view) {
        super(view);
        ViewUtil.autoFind(this, view);
    }

    @Override
    public int getType() {
        return R.layout.list_article_view;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final JSONObject jsonObject) {
        // A null item leaves the row showing whatever was bound before.
        if (jsonObject == null) return;

        Actions.getAction().setDbUserInfo(jsonObject.optString("role"), jsonObject.optString("memberid"), jsonObject.optString("user_info"), iv_photo, tv_name);

        final String tag = CommUtil.getTagById(jsonObject.optString("tag_id"));
        // Html.fromHtml renders the tag name in orange directly before the title.
        tv_title.setText(Html.fromHtml("<font color='#ff7200'>" + tag + "</font>" + jsonObject.optString("title")));
        tv_content.setText(jsonObject.optString("content"));
        // Role codes start at 2 for the first entry of DataServer.mRoles, and lower or missing
        // values clamp to index 0. So role 4 shows mRoles[2], and role 0 or 1 shows mRoles[0].
        int role=jsonObject.optInt("role")-2 < 0 ? 0 : jsonObject.optInt("role")-2;
            tv_role.setText(DataServer.mRoles[role]);
        CommUtil.setRank(tv_rank,tv_role,jsonObject);
        tv_time.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(jsonObject.optString("create_time") + "000")));
        tv_see.setText(jsonObject.optString("show_num"));
        tv_count.setText("全部评论  (" + jsonObject.optString("comment_count") + ")");
        tv_up.setText(" " + jsonObject.optString("praise"));

        String imgarr = jsonObject.optString("litpic");/*[开发的路径,图片数量]*/
        // An empty litpic becomes "0#0", which yields an image count of zero, so no image views
        // are built.
        if (CommUtil.isEmpty(imgarr))
            imgarr = "0#0";
        if (!CommUtil.isEmpty(imgarr)) {
            final String urlHeader = Constant.DOMAIN + imgarr.split("#")[0];//图片域名
            final int imgCount = Integer.parseInt(imgarr.split("#")[1]);//图片数量
            int px = DpUtils.dipToPx(10);
            // The cast requires the row's context to be an Activity; the screen width it yields
            // becomes each image's displayed width.
            int width = CommUtil.getSrceenParams((Activity) holder.itemView.getContext()).widthPixels;
            final List<String> mImageList = new ArrayList<String>();
            // For litpic "/up/p12/#3" the loop yields DOMAIN+"/up/p12/0.png",
            // DOMAIN+"/up/p12/1.png" and DOMAIN+"/up/p12/2.png". The full list goes to
            // BigImageActivity whichever image is tapped.
            for (int i = 0; i < imgCount; i++) {
                String url = urlHeader + i + ".png";
                mImageList.add(url);
            }
            // Image views are added only while ll_main has no tag. Once it is tagged "filled",
            // later binds of this holder keep the views added on its first bind.
            if (CommUtil.isEmpty((String) ll_main.getTag()))
                for (int i = 0; i < imgCount; i++) {
                    ImageView mImageView = new ImageView(holder.itemView.getContext());
                    mImageView.setPadding(px, px, px, px);
                    mImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    final String url = urlHeader + i + ".png";
                    // The tag stores the image's index, which is read back on click as the
                    // starting position in BigImageActivity.
                    mImageView.setTag(i);
                    ll_main.addView(mImageView);
                    final Bitmap mBitmap = ImageCache.getBitmapFromMemCache(url);
                    if (mBitmap != null) {
                        Log.e("getBitmapFromMemCache", "缓存已有");
                        mImageView.setImageBitmap(mBitmap);
                        // The height keeps the bitmap's aspect ratio at full screen width: a
                        // 400x300 bitmap on a 1080-pixel screen gets 1080*300/400 = 810 pixels.
                        mImageView.setLayoutParams(new LinearLayout.LayoutParams(width, mBitmap.getHeight() * width / mBitmap.getWidth()));
                    } else
                        ImageLoader.getInstance().displayImage(url, mImageView, DTApplication.options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Caching under the URL lets the next bind of the same image take
                                // the synchronous branch above.
                                ImageCache.addBitmapToMemoryCache(imageUri, loadedImage);
                                view.setLayoutParams(new LinearLayout.LayoutParams(width, loadedImage.getHeight() * width / loadedImage.getWidth()));
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                    mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.itemView.getContext().startActivity(new Intent(holder.itemView.getContext(), BigImageActivity.class)
                                    .putStringArrayListExtra("imagelist", (ArrayList<String>) mImageList)
                                    .putExtra("index", (Integer) v.getTag()));
                        }
                    });
                }
            ll_main.setTag("filled");
        }

        tv_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks stay disabled until the request succeeds or fails, so only one toggle is
                // in flight at a time.
                tv_up.setClickable(false);
                Api.fetch("praiseFxJiyouquan", new ParamBuild()
                        .add("id", jsonObject.optString("id"))
                        .add("type", CommUtil.isEmpty((String) tv_up.getTag()) ? "1" : "-1").build())
                        .subscribe(new Action1<JSONObject>() {
                            @Override
                            public void call(JSONObject obj) {
                                ToastUtils.show("操作成功!");
                                // The shown count is the bound praise value plus one while the tag
                                // is still empty, computed before the tag flips. Praise "5" shows
                                // " 6" after a praise and " 5" after withdrawing.
                                tv_up.setText(" " + (Integer.parseInt(jsonObject.optString("praise")) + (CommUtil.isEmpty((String) tv_up.getTag()) ? 1 : 0)));
                                tv_up.setTag(CommUtil.isEmpty((String) tv_up.getTag()) ? "prised" : "");
                                tv_up.setClickable(true);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                e.printStackTrace();
                                tv_up.setClickable(true);
                            }
                        });
            }
        });
    }
}
