/*
 * Drives the main screen's bottom tab bar. Each show method first resets all four tabs to their
 * off icon and dark label, then lights one tab in orange, so at most one tab is highlighted at a
 * time. initView shows the bar only when a stored memberid is present, and callers can also toggle
 * the bar or hide the main area directly.
 */
package cn.com.renrovan.base.mvp.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.base.mvp.ViewImpl;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;

import java.util.Arrays;
import java.util.List;

public class MainPageView extends ViewImpl {


    private ImageView im_home;
    private ImageView im_order;
    private ImageView im_user;
    private ImageView im_ad;

    private TextView tv_home;
    private TextView tv_order;
    private TextView tv_user;
    private TextView tv_discovery;

    private LinearLayout ll_home;
    private LinearLayout ll_order;
    private LinearLayout ll_mine;
    private LinearLayout ll_tab;
    private LinearLayout ll_main;
    private LinearLayout ll_discovery;

    private ImageView im_discovery;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public List<View> getClickViews() {
        // im_ad is clickable alongside the four tab containers; getim_ad hands it to callers.
        return Arrays.asList(ll_home, ll_order, ll_mine, ll_discovery, im_ad);
    }

    public void initView(Activity mContext) {
        if (CommUtil.isEmpty(SpUtil.get("memberid"))) {
            hideViews(ll_tab);
        } else {
            showViews(ll_tab);
        }
    }

    public ImageView getim_ad() {
        return im_ad;
    }

    public void hidell_tab(boolean b) {
        // Passing true hides the bar; passing false shows it.
        ll_tab.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    public void hidell_main() {
        this.ll_main.setVisibility(View.GONE);
    }

    public void clearTabColor() {
        im_home.setBackgroundResource(R.drawable.home_off);
        im_order.setBackgroundResource(R.drawable.order_off);
        im_user.setBackgroundResource(R.drawable.user_off);
        // resolve the color resource; setTextColor expects a color value, not a resource id
        int black = mRootView.getResources().getColor(R.color.black_2);
        tv_home.setTextColor(black);
        tv_order.setTextColor(black);
        tv_user.setTextColor(black);

        im_discovery.setBackgroundResource(R.drawable.find_off);
        tv_discovery.setTextColor(black);
    }

    public void showMainPage() {
        // Unlike showHome, this also makes the tab bar visible and resets the home label text.
        clearTabColor();
        ll_tab.setVisibility(View.VISIBLE);
        tv_home.setTextColor(Color.parseColor("#ff7200"));
        tv_home.setText("首页");
        im_home.setBackgroundResource(R.drawable.home_on);
    }

    public void showDiscovery() {
        // Every show method clears first; without that step, the previously selected tab would
        // stay orange.
        clearTabColor();
        im_discovery.setBackgroundResource(R.drawable.find_on);
        tv_discovery.setTextColor(Color.parseColor("#ff7200"));
    }

    public void showHome() {
        clearTabColor();
        im_home.setBackgroundResource(R.drawable.home_on);
        tv_home.setTextColor(Color.parseColor("#ff7200"));
    }

    public void showOrder() {
        clearTabColor();
        im_order.setBackgroundResource(R.drawable.order_on);
        tv_order.setTextColor(Color.parseColor("#ff7200"));
    }

    public void showMine() {
        clearTabColor();
        im_user.setBackgroundResource(R.drawable.user_on);
        tv_user.setTextColor(Color.parseColor("#ff7200"));
    }

}
