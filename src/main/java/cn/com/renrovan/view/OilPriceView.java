/*
 * Builds a horizontal price ruler: one inflated label per entry of DataServer.mOilPrice, placed
 * inside a SlowScrollView. Pixel offsets map to prices in hundredths through leftStart, itemWidth
 * and halfWidth, and the price is read at the screen's horizontal centre. The touch listener
 * scrolls by hand, snaps to whole 0.01 steps on release and clamps to
 * startPriceScroll..endPriceScroll. Each chosen price is reported through
 * PriceUtil.setNewOilPrice, with vibration feedback.
 */
package cn.com.renrovan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.PriceUtil;
import cn.com.renrovan.base.util.ViewUtil;

/***
 * @description 类功能描述： 汽油价格
 */

@SuppressLint("ViewConstructor")
public class OilPriceView extends LinearLayout {
    private Context context;

    private Handler mHandler = new Handler();

    private TextView tv_price;
    private TextView tv_range;
    private LinearLayout ll_content;
    private ImageView im_oiltype;
    private SlowScrollView hs_content;
    private RelativeLayout rl_price;
    private String type;
    private String price;
    private int leftStart;
    private int endPriceScroll ;
    private int startPriceScroll;
    private Vibrator mVibrator;
    private int itemWidth;
    private int halfWidth;
    private float oldx;
    private float startx;

    public OilPriceView(final Context context, String type, String price) {
        super(context);
        this.context = context;
        this.type = type;
        this.price = price;

        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_oilprice_item, null);
        addView(view);

        // initView dereferences tv_price, ll_content, hs_content and the other view fields, and
        // this class assigns none of them itself, so initView must stay after this call.
        ViewUtil.autoFind(this, view);

        initView();
    }

    private void initView() {
        // Type "0#" gets the type0 icon; any other value, null included, gets type10.
        im_oiltype.setImageResource("0#".equals(type) ? R.drawable.icon_price_type0
                : R.drawable.icon_price_type10);
        tv_price.setText("市场价" + price);

        PriceUtil.setOilPrice(context, price, rl_price);

        // The context must be an Activity or this cast throws. Each label is a sixth of the screen
        // wide, so six labels span one screen.
        int width = CommUtil.getSrceenParams((Activity) context).widthPixels / 6;
        LayoutParams lp = new LayoutParams(width,
                LayoutParams.WRAP_CONTENT);
        // The array needs at least four entries, because index 3 and length-4 are read below.
        for (String item : DataServer.mOilPrice) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.layout_price_item, null);
            TextView tv_pricenum = (TextView) view
                    .findViewById(R.id.tv_pricenum);
            tv_pricenum.setText(item);
            ll_content.addView(view, lp);
        }

        /****************  加事件 ***************/
        // 每0.01元对应的宽度 (一个view代表0.1元)
        itemWidth = width / 10;
        // 屏幕中间位置，用于边界判断
        halfWidth = CommUtil.getSrceenParams((Activity) context).widthPixels / 2;

        // 左边可以滑动的起始位置
        leftStart = (int) (Float.parseFloat(DataServer.mOilPrice[3]) * 100 - 35);
        // 右边可以滑动的结束位置
        endPriceScroll = (int) (Float.parseFloat(DataServer.mOilPrice[DataServer.mOilPrice.length -4 ]) * 100
                - leftStart - 5)
                * itemWidth - halfWidth * 5 / 6;
        // 最小值
        startPriceScroll = itemWidth * 5;

        // This is the scroll offset that puts price under the screen centre. With a 1080 px
        // screen, itemWidth is 18 and halfWidth 540; if leftStart were 615 and price "7.00",
        // leftScroll = (700-615)*18-540 = 990, and 615+(990+540)/18 gives back 700.
        final int leftScroll = (int) (Float.parseFloat(price) * 100 - leftStart)
                * itemWidth - halfWidth;

        // 页面数据加载完成之后再scroll位置
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 滚动到当前价格的位置
                hs_content.scrollTo(leftScroll, 0);
            }
        }, 500);

        // 监听滑动事件
        hs_content.setOnTouchListener(new MyTouchListener());
        mVibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
    }

    public class MyTouchListener implements OnTouchListener {

        /**
         * Returning true for down, move and up consumes those events, so the scroll view's own
         * scrolling and fling never run; all movement comes from the scroll calls here.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = true;

            int action = event.getAction();
            // Counted in hundredths of the price unit; every branch of the up case assigns it.
            int newprice = 0;
            switch (action) {
                // 用户按下屏幕
                case MotionEvent.ACTION_DOWN:
                    oldx = event.getX();// 定位
                    startx = event.getX();
                    mVibrator.vibrate(new long[]{50, 50}, -1);
                    break;
                // 用户离开屏幕
                case MotionEvent.ACTION_UP:
                    // 当停留的位置在有效范围内
                    if (hs_content.getScrollX() >= startPriceScroll
                            && hs_content.getScrollX() <= endPriceScroll) {
                        // scroll位置 % 每0.01元的宽度，可以计算出多出的部分
                        int left = hs_content.getScrollX() % itemWidth;

                        // 多出的部分不超过一半则向左对齐，否则向右对齐
                        if (left <= itemWidth / 2) {
                            // With itemWidth 18 and leftStart 615, a scrollX of 995 leaves left =
                            // 5, so the view snaps back to 990 and newprice = 615+(990+540)/18 =
                            // 700. A scrollX of 1000 leaves 10, so the view snaps forward 8 and
                            // newprice is 701.
                            newprice = leftStart
                                    + (hs_content.getScrollX() - left + halfWidth)
                                    / itemWidth;
                            hs_content.smoothScrollBy(-left, 0);
                        } else if (left > itemWidth / 2) {
                            newprice = leftStart
                                    + (hs_content.getScrollX() + itemWidth
                                    - left + halfWidth) / itemWidth;
                            hs_content.smoothScrollBy(itemWidth - left, 0);
                        }
                    } else if (hs_content.getScrollX() < startPriceScroll) {
                        // Outside the range, the view is pulled back to the nearer bound and the
                        // price at that bound is reported.
                        hs_content
                                .smoothScrollTo(startPriceScroll, 0);
                        newprice = leftStart
                                + (startPriceScroll + halfWidth)
                                / itemWidth;
                    } else if (hs_content.getScrollX() > endPriceScroll) {
                        hs_content.smoothScrollTo(endPriceScroll, 0);
                        newprice = leftStart
                                + (endPriceScroll + halfWidth) / itemWidth;
                    }
                    // 添加修改商品价格
                    PriceUtil.setNewOilPrice(context, newprice + "", rl_price,
                            tv_range, price);
                    break;
                // 正在滑动屏幕
                case MotionEvent.ACTION_MOVE:
                    // oldx - x is the finger's step since the last event; moving the finger left
                    // raises scrollX and so raises newprice.
                    hs_content.scrollBy((int) (oldx - event.getX()), 0);

                    // 当在有效区域内，且手指移动距离接近0.01元宽度的整数倍时
                    if (hs_content.getScrollX() >= startPriceScroll
                            && hs_content.getScrollX() <= endPriceScroll
                            && (int) Math.abs(startx - event.getX())
                            % itemWidth < 3) {
                        // The check uses the total drag distance from the down point, not the
                        // scroll position, so with itemWidth 18, drags of 0-2, 18-20 or 36-38 px
                        // update the price and vibrate.
                        newprice = leftStart
                                + (hs_content.getScrollX() + halfWidth)
                                / itemWidth;
                        Log.e("newprice", newprice + "");

                        // 更改到新的价格
                        PriceUtil.setNewOilPrice(context, newprice + "", rl_price,
                                tv_range, price);
                        // 震动
                        mVibrator.vibrate(new long[]{30, 30}, -1);
                    }
                    // Refreshed after every move, so the next scrollBy uses only the new step.
                    oldx = event.getX();
                    break;
                default:
                    // Other actions, such as cancel, are not consumed and report no price.
                    ret = false;
                    break;
            }
            return ret;
        }
    }
}
