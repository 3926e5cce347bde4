/*
 * Hosts four bottom tabs and swaps their fragments inside R.id.frameLayout, choosing the home
 * fragment from the stored role. Bus events under this class's name drive it: a posted Fragment
 * becomes a full-screen overlay that hides the tab bar, "fragmentBack" removes it, and
 * "showMainPage" or a login rebuilds every tab. mCurrentFragment and mOverlayFragment record what
 * the container shows. showTab, showOverlay and hideOverlay keep those two fields in step with the
 * transactions they commit.
 */
package cn.com.renrovan.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.fragment.DiscoveryFragment;
import cn.com.renrovan.activity.fragment.GrabOilOrderFragment;
import cn.com.renrovan.activity.fragment.GrabOrderFragment;
import cn.com.renrovan.activity.fragment.MasterHomeFragment;
import cn.com.renrovan.activity.fragment.MineFragment;
import cn.com.renrovan.activity.fragment.OrderFragment;
import cn.com.renrovan.activity.trade.SellListActivity;
import cn.com.renrovan.base.mvp.ActivityPresenterImpl;
import cn.com.renrovan.base.mvp.view.MainPageView;
import cn.com.renrovan.base.service.MainService;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ViewUtil;

import java.util.Arrays;

import rx.functions.Action1;

/**
 * 主界面：首页/订单/发现/我的四个tab，首页按存储的角色选择；全屏的分享、资讯、切换角色通过总线叠加显示
 */
public class MainActivity extends ActivityPresenterImpl<MainPageView> implements View.OnClickListener {

    /**
     * Tab fragments, reassigned from the fragments' getInstance factories on each initFragments
     * call.
     */
    private Fragment mHomeFragment, mOrderFragment, mDiscoveryFragment, mMineFragment;
    /**
     * mCurrentFragment is the selected tab, hidden but kept while an overlay is up;
     * mOverlayFragment is the overlay, or null when none is shown.
     */
    private Fragment mCurrentFragment, mOverlayFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRxBus();
        initFragments();
        startService(new Intent(this, MainService.class));
    }

    private void initRxBus() {
        // Each on call returns an object whose own on registers the next subscription, so the
        // three topics are chained.
        on(MainActivity.class.getName(), new Action1<Object>() {
            @Override
            public void call(Object event) {
                // Any Fragment becomes the overlay, the listed strings pick the other actions, and
                // any other event is ignored.
                if (event instanceof Fragment) {
                    showOverlay((Fragment) event);
                } else if ("fragmentBack".equals(event)) {
                    hideOverlay();
                } else if ("showMainPage".equals(event)) {
                    initFragments();
                } else if ("showActivity".equals(event)) {
                    // The tab bar switches to Discovery before the fragment is shown and told to
                    // change view. The cast relies on initFragments having set mDiscoveryFragment
                    // from DiscoveryFragment.
                    mView.showDiscovery();
                    showTab(mDiscoveryFragment);
                    ((DiscoveryFragment) mDiscoveryFragment).changeToActivity();
                }
            }
        }).on("onLogin", new Action1<Object>() {
            @Override
            public void call(Object role) {
                // 登录返回的角色："4"加油车，"2"机主
                SpUtil.push("role", (String) role);
                // The role is stored first because initFragments reads it back to choose the home
                // tab.
                initFragments();
            }
        }).on("onNewVersion", new Action1<Object>() {
            @Override
            public void call(Object version) {
                // A new version marks the view tv_set with "new".
                ViewUtil.setMessage((TextView) findViewById(R.id.tv_set), "new");
            }
        });
    }

    /**
     * 按当前角色重建所有tab页
     */
    private void initFragments() {
        // Other subscribers get "FragmentClear" before the old tabs and overlay are removed.
        post("FragmentClear", "");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Only attached fragments are removed; the nulls left before the first build are skipped.
        for (Fragment f : Arrays.asList(mHomeFragment, mOrderFragment, mDiscoveryFragment, mMineFragment, mOverlayFragment)) {
            if (f != null && f.isAdded()) {
                ft.remove(f);
            }
        }
        ft.commitAllowingStateLoss();
        // Running the removal at once means the isAdded checks in showTab see the old fragments as
        // detached.
        getFragmentManager().executePendingTransactions();
        // Both references are cleared so showTab won't hide a removed fragment and hideOverlay has
        // nothing to remove.
        mCurrentFragment = null;
        mOverlayFragment = null;

        // Role "3" gives GrabOrderFragment, "4" gives GrabOilOrderFragment, and any other value,
        // null included, gives MasterHomeFragment.
        String role = SpUtil.get("role");
        if ("3".equals(role)) {
            mHomeFragment = GrabOrderFragment.getInstance();
        } else if ("4".equals(role)) {
            mHomeFragment = GrabOilOrderFragment.getInstance();
        } else {
            mHomeFragment = MasterHomeFragment.getInstance();
        }
        mOrderFragment = OrderFragment.getInstance();
        mDiscoveryFragment = DiscoveryFragment.getInstance();
        mMineFragment = MineFragment.getInstance();

        // Resets the page and the tab bar before the home tab is shown.
        mView.showMainPage();
        mView.initView(this);
        showTab(mHomeFragment);
    }

    /**
     * Hides the current tab unless it is the requested one, then shows f if attached or adds it
     * the first time. Executing at once keeps isAdded accurate for the next call.
     */
    private void showTab(Fragment f) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (mCurrentFragment != null && mCurrentFragment != f) {
            ft.hide(mCurrentFragment);
        }
        if (f.isAdded()) {
            ft.show(f);
        } else {
            ft.add(R.id.frameLayout, f);
        }
        ft.commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
        mCurrentFragment = f;
    }

    /**
     * 全屏显示叠加页，隐藏tab栏
     */
    private void showOverlay(Fragment f) {
        // Posting the same overlay again does nothing, so it is never added twice.
        if (f == mOverlayFragment) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // A replaced overlay is removed outright. The tab was already hidden when the first
        // overlay appeared, so it is hidden only when no overlay exists yet.
        if (mOverlayFragment != null) {
            ft.remove(mOverlayFragment);
        } else if (mCurrentFragment != null) {
            ft.hide(mCurrentFragment);
        }
        ft.add(R.id.frameLayout, f);
        ft.commitAllowingStateLoss();
        mOverlayFragment = f;
        // Hides the tab bar while the overlay fills the screen.
        mView.hidell_tab(true);
    }

    private void hideOverlay() {
        // Without an overlay this returns at once, so a stray "fragmentBack" or the onResume call
        // leaves the tabs alone.
        if (mOverlayFragment == null) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(mOverlayFragment);
        if (mCurrentFragment != null) {
            ft.show(mCurrentFragment);
        }
        ft.commitAllowingStateLoss();
        mOverlayFragment = null;
        // initView runs again to bring back the tab bar that showOverlay hid.
        mView.initView(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab first updates the tab bar through mView, then showTab swaps in its fragment.
        switch (v.getId()) {
            case R.id.ll_home:
                mView.showHome();
                showTab(mHomeFragment);
                break;
            case R.id.ll_order:
                mView.showOrder();
                showTab(mOrderFragment);
                break;
            case R.id.ll_discovery:
                mView.showDiscovery();
                showTab(mDiscoveryFragment);
                break;
            case R.id.ll_mine:
                mView.showMine();
                showTab(mMineFragment);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 抢单、支付、评价成功后回到订单页
        if (AppCache.getCache("showOrder") != null) {
            // The flag is removed first so it forces the order tab only once. Any overlay is
            // closed before the switch.
            AppCache.removeCache("showOrder");
            hideOverlay();
            mView.showOrder();
            showTab(mOrderFragment);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open overlay first; only with none open does the activity handle it
        // normally.
        if (mOverlayFragment != null) {
            hideOverlay();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 发现页选择城市的结果
        if (requestCode == SellListActivity.GET_CITY && resultCode == RESULT_OK) {
            // The picked city's Intent is forwarded on the bus under "get_city"; other request
            // codes and cancelled picks are ignored.
            post("get_city", data);
        }
    }
}
