/*
 * Shows local image file paths as thumbnails with a selection circle and records the chosen paths
 * in a shared UpImageHelper. Each bind resets the thumbnail to a placeholder. When scrolling is
 * not flagged, it takes the bitmap from ImageCache or loads it asynchronously at 100x100 with
 * ImageLoader, caching the result. When count is 1, a tap returns the path to the calling activity
 * and closes it. With any other count, a tap toggles selection in the helper up to count paths.
 */
package cn.com.renrovan.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.ImageCache;
import cn.com.renrovan.R;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.UpImageHelper;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.view.PhotoImage;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> beans = new ArrayList<String>();
    /**
     * While this is true, getView leaves rows on the placeholder and starts no loads; those rows
     * get thumbnails only when they are bound again.
     */
    private boolean scrollState = false;
    /**
     * Not used for display; it is passed back in the single-pick result intent next to the chosen
     * path.
     */
    private String key;
    /**
     * The maximum number of selections; the value 1 switches taps to single-pick-and-return mode.
     */
    private int count;
    /**
     * Holds the current selection. It is shared with the caller, so selections persist across
     * rebinds and refreshes.
     */
    private UpImageHelper mUpImageHelper;

    public void setScrollState(boolean scrollState) {
        this.scrollState = scrollState;
    }

    public PhotoAdapter(Context context, String key, int count, UpImageHelper mUpImageHelper) {
        this.mContext = context;
        this.key = key;
        this.count = count;
        this.mUpImageHelper = mUpImageHelper;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public String getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String imgurl = this.getItem(position);
        View view = null;
        ViewHolder mViewHolder;
        if (convertView != null) {
            view = convertView;
            mViewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_photo_item, null);
            mViewHolder = new ViewHolder();
            ViewUtil.autoFind(mViewHolder, view);
            view.setTag(mViewHolder);
        }
        final ViewHolder holder = mViewHolder;
        // The circle state is read from the helper on every bind, so a recycled row reflects its
        // current path rather than the previous one.
        holder.cb.setBackgroundResource(mUpImageHelper.isHas(imgurl) ? R.drawable.order_circle_full : R.drawable.order_circle_empty);
        // Resets the image before any load so that a recycled row never briefly shows the previous
        // path's bitmap.
        holder.im.setImageResource(R.drawable.default_equipment_map);
        // The path stored here is what the completion callback compares against.
        holder.im.setTag(imgurl);
        if (!scrollState) {
            // On a memory-cache hit the bitmap is set right away and no load is started.
            if (ImageCache.getBitmapFromMemCache(imgurl) != null) {
                holder.im.setImageBitmap(ImageCache.getBitmapFromMemCache(imgurl));
            } else {
                ImageLoader.getInstance().loadImage("file://" + imgurl, new ImageSize(100, 100), DTApplication.mLoacloptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // A recycled view may by then show another path; the bitmap is set
                        // only while the view's tag is still this path.
                        if (imgurl.equals(holder.im.getTag()))
                            holder.im.setImageBitmap(loadedImage);
                        // The bitmap is cached even when the row has moved to another path, so the
                        // next bind of this path hits the cache.
                        ImageCache.addBitmapToMemoryCache(imgurl, loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Single-pick mode: returns the key and path with result code PICIMAGE, then closes
                // the host activity. This requires mContext to be an Activity.
                if (count == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("key", key);
                    intent.putExtra("url", imgurl);
                    ((Activity) mContext).setResult(Constant.PICIMAGE, intent);
                    ((Activity) mContext).finish();
                } else {
                    // Multi-pick: tapping a selected path removes it and clears its circle.
                    if (mUpImageHelper.isHas(imgurl)) {
                        holder.cb.setBackgroundResource(R.drawable.order_circle_empty);
                        mUpImageHelper.remove(imgurl);
                    } else {
                        // The limit check runs only on adding. With count 9 and 9 already
                        // selected, a tap shows "最多只能选择9张照片!" and adds nothing.
                        if (mUpImageHelper.getSize() >= count) {
                            ToastUtils.show("最多只能选择" + count + "张照片!");
                        } else {
                            holder.cb.setBackgroundResource(R.drawable.order_circle_full);
                            mUpImageHelper.addImageUrl(imgurl);
                        }
                    }
                }
            }
        });

        return view;
    }

    public class ViewHolder {
        PhotoImage im;
        ImageView cb;
    }

    /**
     * The caller's list is stored by reference, not copied.
     */
    public void setBeans(List<String> beans) {
        if (beans == null) {
            beans = new ArrayList<String>();
        }
        this.beans = beans;
        this.notifyDataSetChanged();
    }

    /**
     * Never returns null; it returns the live list rather than a copy.
     */
    public List<String> getBeans() {
        if (beans == null) {
            beans = new ArrayList<String>();
        }
        return beans;
    }
}
