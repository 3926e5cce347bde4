package cn.com.renrovan.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.SettingActivity;
import cn.com.renrovan.activity.SubmitTextActivity;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.activity.adapter.viewholder.BuyDevViewHolder;
import cn.com.renrovan.activity.adapter.viewholder.FriendsViewHolder;
import cn.com.renrovan.activity.adapter.viewholder.MyCommentVH;
import cn.com.renrovan.activity.adapter.viewholder.RentViewHolder;
import cn.com.renrovan.activity.adapter.viewholder.SellViewHolder;
import cn.com.renrovan.activity.adapter.viewholder.SolicitViewHolder;
import cn.com.renrovan.activity.chat.IMMainActivity;
import cn.com.renrovan.activity.driver.AuthInfoActivity;
import cn.com.renrovan.activity.driver.IdentityAuthActivity;
import cn.com.renrovan.activity.driver.PersonalInfoActivity;
import cn.com.renrovan.activity.driver.account.AuthCodeActivity;
import cn.com.renrovan.activity.driver.account.BalanceActivity;
import cn.com.renrovan.activity.driver.account.BankListActivity;
import cn.com.renrovan.activity.master.TabListActivity;
import cn.com.renrovan.activity.master.UserCenterActivity;
import cn.com.renrovan.activity.master.UserInfoActivity;
import cn.com.renrovan.activity.oil.MerchantInfoActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.CoreFragment;
import cn.com.renrovan.base.EventBuild;
import cn.com.renrovan.base.FetchListener;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.MD5Tools;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.DriverInfo;
import cn.com.renrovan.beans.MasterInfo;
import cn.com.renrovan.beans.Param;
import cn.com.renrovan.layout.ConfigDialog;
import cn.com.renrovan.view.RoundImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 我的
 */
public class MineFragment extends CoreFragment implements View.OnClickListener {

    /**
     * One shared instance serves every caller of getInstance; it is cleared on "FragmentClear" and
     * in onDestroy so the next call builds a fresh fragment.
     */
    private static MineFragment mInstance;
    private SwipeRefreshLayout swipeRefreshLayout;

    private Activity activity;
    private RoundImageView iv_head;
    private TextView tv_name, tv_phone, tv_call, tv_kefu, tv_stateinfo, tv_notice, tv_change, tv_changerole, balance, total_amount, month_total_amount, order_count;
    private RelativeLayout rl_rent, rl_sell, rl_notice, rl_password, rl_card, rl_usercenter, rl_cricle;
    private LinearLayout ll_balance, ll_voucher, ll_integral, ll_feedback, ll_help, ll_userinfo, ll_setting, ll_share, ll_master_info, ll_driver_info;
    private TextView tv_voucher, wait_payment_amount, tv_score;

    private DriverInfo mDriverInfo;
    private MasterInfo mMasterInfo;

    /**
     * Lazily creates the shared instance; not synchronized, so it relies on being called from the
     * main thread only.
     */
    public static Fragment getInstance() {
        if (mInstance == null) mInstance = new MineFragment();
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mine, container, false);
        // Fields are bound from the inflated view here, so init must run after this call or the
        // view fields are still null.
        ViewUtil.autoFind(this, v);
        init(v);
        return v;
    }

    /**
     * Wires refresh, click targets and bus events; expects the fields to be populated by autoFind
     * already.
     */
    private void init(View v) {
        this.activity = getActivity();
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is posted 300 ms after the pull so the spinner is visible briefly;
                // the spinner is stopped right after the request is started, not when it finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getUserInfo();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 300);
            }
        });
        tv_change.setVisibility(SpUtil.get("role").equals("2") ? View.VISIBLE : View.GONE);
        // The second call always wins, so tv_change stays hidden for every role.
        tv_change.setVisibility(View.GONE);
        setClickViews(Arrays.asList(ll_share, ll_help, tv_change, ll_userinfo, ll_balance, ll_voucher, ll_setting, rl_notice, ll_integral, tv_kefu, tv_call,
                rl_password, rl_card, tv_changerole, tv_stateinfo, ll_feedback, rl_usercenter, rl_rent, rl_sell, rl_cricle), this);
        // Clearing the static instance lets the next getInstance build a new fragment instead of
        // reusing this one.
        on("FragmentClear", new Action1<Object>() {
            @Override
            public void call(Object e) {
                mInstance = null;
            }
        }).on("onMessageComming", new Action1<Object>() {
            @Override
            public void call(Object e) {
                getMessageCount();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads user info each time the fragment is shown again, since hide/show does not call
        // onResume.
        if (hidden == false)
            initUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also fires while the fragment is hidden behind another tab; only a visible
        // fragment refreshes.
        if (isVisible()) {
            initUserInfo();
        }
    }


    /**
     * Renders from the cached "userinfo" JSON; with no cache it fetches from the server, whose
     * callback stores the result and calls back into this method.
     */
    public void initUserInfo() {
        getMessageCount();
        String infos = SpUtil.get("userinfo");
        // Log.e with a null message throws, so this relies on SpUtil.get returning a non-null
        // string.
        Log.e("userinfo", infos);
        if (CommUtil.isEmpty(infos)) {
            getUserInfo();
        } else {
            // Finance figures are fetched on every render, while profile data comes from the
            // cache.
            getDbUserFinance();
            // Role "2" shows the master layout; any other role falls through to the driver/station
            // layout.
            if (SpUtil.get("role").equals("2")) {
                hideViews(ll_driver_info, rl_card, rl_password).showViews(ll_master_info, ll_share, rl_usercenter, rl_rent, rl_sell);
                mMasterInfo = CommUtil.getObjByJson(infos, MasterInfo.class);
                if (mMasterInfo != null) {
                    ImageLoader.getInstance().displayImage(Constant.DOMAIN + mMasterInfo.getSelfphoto(), iv_head, DTApplication.mMasteroptions);
                    tv_name.setText(mMasterInfo.getNickname());
                    tv_phone.setText(mMasterInfo.getContact_phone());
                    // getApproval must not be null here; an empty string counts as not yet
                    // certified, like "0".
                    if (mMasterInfo.getApproval().equals("1")) {
                        tv_stateinfo.setText("身份待审核");
                    } else if (mMasterInfo.getApproval().equals("2")) {
                        tv_stateinfo.setText("身份已认证");
                    } else if (mMasterInfo.getApproval().equals("-1")) {
                        tv_stateinfo.setText("身份未通过");
                    } else if ("".equals(mMasterInfo.getApproval()) || mMasterInfo.getApproval().equals("0")) {
                        tv_stateinfo.setText("身份未认证");
                    }
                }
            } else {
                showViews(ll_driver_info, rl_card, rl_password).hideViews(ll_master_info, ll_share, rl_usercenter, rl_rent, rl_sell);
                // Clears any stale amount from a previous role before the driver data is shown.
                wait_payment_amount.setText("");
                try {
                    // A cache that cannot be parsed triggers a refetch; mDriverInfo may still hold
                    // the previous value after a failure.
                    mDriverInfo = CommUtil.getObjByJson(infos, DriverInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    getUserInfo();
                }
                if (mDriverInfo != null) {
                    ImageLoader.getInstance().displayImage(Constant.DOMAIN + mDriverInfo.getFront_photo(), iv_head, DTApplication.mMasteroptions);
                    tv_name.setText("".equals(mDriverInfo.getName()) ? "未实名认证" : mDriverInfo.getName());
                    // rank ids start at 1 and map to mRank_ResId[rank - 1]
                    if (CommUtil.isInteger(mDriverInfo.getRank_id()) && Integer.parseInt(mDriverInfo.getRank_id()) > 0
                            && Integer.parseInt(mDriverInfo.getRank_id()) <= DataServer.mRank_ResId.length)
                        ViewUtil.setDrawableRight(tv_name, DataServer.mRank_ResId[Integer.parseInt(mDriverInfo.getRank_id()) - 1]);
                    tv_phone.setText(mDriverInfo.getContact_phone());
                }
            }
        }
    }

    /**
     * Asks for unread messages only (read_status "0"); the badge is set only when count is
     * positive, so it is never cleared when the count drops to zero.
     */
    private void getMessageCount() {
        Api.fetch("getMessageCount", new ParamBuild().add("memberid", SpUtil.get("memberid")).add("read_status", "0").add("role", SpUtil.get("role")).build()
                , new FetchListener() {
                    @Override
                    public void onSuccess(Message msg) {
                        JSONObject info = (JSONObject) msg.obj;
                        int count = info.optInt("count");
                        if (count > 0) {
                            ViewUtil.setMessageRight(tv_notice, String.valueOf(count));
                        }
                    }

                    @Override
                    public void onFail(int resultCode, String message) {

                    }
                });
    }

    /**
     * The request is signed: chdata is the MD5 of the three preceding params, so they must all be
     * added before GetMD5 and chdata appended last.
     */
    private void getDbUserFinance() {
        List<Param> params = new ArrayList<>();
        params.add(new Param("usersession", SpUtil.get("session")));
        params.add(new Param("memberid", SpUtil.get("memberid")));
        params.add(new Param("role", SpUtil.get("role")));
        String strMD5 = MD5Tools.GetMD5(params);
        params.add(new Param("chdata", strMD5));
        Api.fetch("getDbUserFinance", params, new FetchListener() {
            @Override
            public void onSuccess(Message msg) {
                JSONObject info = (JSONObject) msg.obj;
                // If the response lacks "info", info becomes null and the optString calls below
                // throw.
                info = info.optJSONObject("info");
                if (!SpUtil.get("role").equals("2")) {
                    String mbalance = info.optString("balance");
                    String mpay_password = info.optString("pay_password");
                    // Balance and pay_password are cached for other screens as well as being
                    // displayed.
                    SpUtil.push("balance", mbalance);
                    SpUtil.push("pay_password", mpay_password);
                    balance.setText(mbalance + "元");
                    month_total_amount.setText(info.optString("month_income") + "元");
                    total_amount.setText(info.optString("income") + "元");
                    order_count.setText(info.optString("order_count") + "单");
                } else {
                    tv_voucher.setText(info.optString("coupon_count"));
                    tv_score.setText(info.optString("integral"));
                }
            }

            @Override
            public void onFail(int resultCode, String message) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * Role "2" reloads the profile via getDbUserInfo; every other role is treated as a station and
     * forced to role "4".
     */
    protected void getUserInfo() {
        if (SpUtil.get("role").equals("2")) {
            List<Param> params = new ArrayList<>();
            params.add(new Param("usersession", SpUtil.get("session")));
            params.add(new Param("memberid", SpUtil.get("memberid")));
            params.add(new Param("role", SpUtil.get("role")));
            // Same signing rule as getDbUserFinance: chdata covers exactly the params added before
            // it.
            String strMD5 = MD5Tools.GetMD5(params);
            params.add(new Param("chdata", strMD5));
            Api.fetch("getDbUserInfo", params, new FetchListener() {
                @Override
                public void onSuccess(Message msg) {
                    JSONObject data = (JSONObject) msg.obj;
                    String infos = data.optString("infos");
                    // The stored JSON string is what initUserInfo parses next; an empty "infos"
                    // is not rendered, since it would send initUserInfo back here again.
                    SpUtil.push("userinfo", infos);
                    if (!CommUtil.isEmpty(infos)) {
                        initUserInfo();
                    }
                }

                @Override
                public void onFail(int resultCode, String message) {
                    ToastUtils.show(message);
                }
            });
        } else {
            Api.fetchOnce("getGasstationInfo", new ParamBuild().add("id", SpUtil.getStationId()).build()
                    , new FetchListener() {
                        @Override
                        public void onSuccess(Message msg) {
                            JSONObject data = (JSONObject) msg.obj;
                            data = data.optJSONObject("infos");
                            // Any non-master user is switched to role "4" here, and userinfo is
                            // built from the station record.
                            SpUtil.push("role", "4");
                            SpUtil.push("stationinfo", data.toString());
                            SpUtil.push("userinfo", CommUtil.getUserInfoFromStation(data));
                            initUserInfo();
                        }

                        @Override
                        public void onFail(int resultCode, String message) {
                            ToastUtils.show(message);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            case R.id.tv_call:
                MobclickAgent.onEvent(activity, "callUs", new EventBuild().add("memberid", SpUtil.get("memberid")).build());
                CommUtil.askToCall(activity, "400-000-0000");
                break;
            case R.id.ll_userinfo:/*跳转用户信息*/
                if (SpUtil.get("role").equals("2")) {
                    Intent it1 = new Intent(activity, UserInfoActivity.class);
                    it1.putExtra("type", "master");
                    activity.startActivity(it1);
                } else if (SpUtil.get("role").equals("3")) {
                    if (mDriverInfo != null) {
                        Intent it1 = new Intent(activity, PersonalInfoActivity.class);
                        it1.putExtra("type", "1");
                        activity.startActivity(it1);
                    } else {
                        ToastUtils.show("用户信息获取失败！");
                        getUserInfo();
                    }
                } else if (SpUtil.get("role").equals("4")) {
                    activity.startActivity(new Intent(activity, MerchantInfoActivity.class));
                }
                break;
            case R.id.rl_notice:
                Intent it1 = new Intent(activity, HistoryActivity.class);
                it1.putExtra("type", "notice");
                startActivity(it1);
                break;
            case R.id.rl_rent:
                startActivity(new Intent(activity, TabListActivity.class)
                        .putExtra("title", "我的租赁")
                        .putExtra("mTabs", new String[]{"出租", "求租"})
                        .putExtra("mApis", new String[]{"getMyLeaseList", "getMyRentList"})
                        .putExtra("mViews", new String[]{RentViewHolder.class.getCanonicalName(), SolicitViewHolder.class.getCanonicalName()}));
                break;
            case R.id.rl_sell:
                startActivity(new Intent(activity, TabListActivity.class)
                        .putExtra("title", "我的二手机")
                        .putExtra("mTabs", new String[]{"出售", "求购"})
                        .putExtra("mApis", new String[]{"getMySellList", "getMyBuyList"})
                        .putExtra("mViews", new String[]{SellViewHolder.class.getCanonicalName(), BuyDevViewHolder.class.getCanonicalName()}));
                break;
            case R.id.tv_change:
            case R.id.tv_changerole:/*to 切换*/
                // Switching role needs the network, so the screen is only posted to MainActivity
                // when online.
                if (CommUtil.isNetwork(activity))
                    post(MainActivity.class.getName(), ChangeRoleFragment.getInstance());
                else
                    ToastUtils.show("请检查你的网络！");
                break;
            case R.id.tv_stateinfo:/*跳转身份认证*/
                // This view is reached only in the master layout; a tap before the data arrives
                // does nothing.
                if (mMasterInfo == null) {
                    break;
                }
                if (mMasterInfo.getApproval().equals("-1") || mMasterInfo.getApproval().equals("0") || mMasterInfo.getApproval().equals("")) {
                    it = new Intent(activity, IdentityAuthActivity.class);
                    it.putExtra("type", "auth");
                    startActivity(it);
                } else {
                    // The master's identity fields are copied into a DriverInfo because
                    // AuthInfoActivity reads that type.
                    DriverInfo mDriverInfo = new DriverInfo();
                    mDriverInfo.setCard_id(mMasterInfo.getCard_id());
                    mDriverInfo.setName(mMasterInfo.getName());
                    mDriverInfo.setApproval(mMasterInfo.getApproval());
                    it = new Intent(activity, AuthInfoActivity.class);
                    Bundle bundle = new Bundle();
                    it.putExtra("type", "auth");
                    bundle.putSerializable("mDriverInfo", mDriverInfo);
                    it.putExtras(bundle);
                    startActivity(it);
                }
                break;
            case R.id.ll_integral:
                it = new Intent(activity, HistoryActivity.class);
                it.putExtra("type", "integral");
                startActivity(it);
                break;
            case R.id.ll_voucher:/*优惠券*/
                it = new Intent(activity, HistoryActivity.class);
                it.putExtra("type", "voucher");
                it.putExtra("order_type", "0");
                activity.startActivity(it);
                break;
            case R.id.ll_balance:/*余额*/
                it = new Intent(activity, BalanceActivity.class);
                activity.startActivity(it);
                break;
            case R.id.rl_card:
                it = new Intent(activity, BankListActivity.class);
                it.putExtra("type", "station");
                activity.startActivity(it);
                break;
            case R.id.rl_password:/*支付密码*/
                activity.startActivity(new Intent(activity, AuthCodeActivity.class));
                break;
            case R.id.rl_usercenter:/*个人中心*/
                if (mMasterInfo != null) {
                    it = new Intent(activity, UserCenterActivity.class).putExtra("memberid", mMasterInfo.getMemberid()).putExtra("t_type", "2");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mMasterInfo", mMasterInfo);
                    it.putExtras(bundle);
                    startActivity(it);
                }
                break;
            case R.id.rl_cricle:
                startActivity(new Intent(activity, TabListActivity.class)
                        .putExtra("title", "我的机友圈")
                        .putExtra("mTabs", new String[]{"我的发布", "我的评论"})
                        .putExtra("mApis", new String[]{"getJiyouquanList", "getFxJiyouquanCommentMyList"})
                        .putExtra("mViews", new String[]{FriendsViewHolder.class.getCanonicalName(), MyCommentVH.class.getCanonicalName()}));
                break;
            case R.id.ll_help:
                startActivity(new Intent(v.getContext(), WebViewActivity.class)
                        .putExtra("shareTitle", "机械管家服务说明").putExtra("shareDes", "机械管家服务说明")
                        .putExtra("shareImg", "http://wx.appservice.example/Public/Home/images/applogo.png")
                        .putExtra("title", "服务说明")
                        .putExtra("type", "http://wx.appservice.example/Download/servicenote.html"));
                break;
            case R.id.ll_feedback:/*问题反馈*/
                it = new Intent(activity, SubmitTextActivity.class);
                it.putExtra("type", "feedback");
                startActivity(it);
                break;
            case R.id.ll_share:
                MobclickAgent.onEvent(activity, "share", new EventBuild().add("memberid", SpUtil.get("memberid")).build());/*友盟统计*/
                // Sharing is allowed only for approval "2"; with neither info loaded, the share
                // screen opens directly.
                if (((mMasterInfo != null && !mMasterInfo.getApproval().equals("2")) || (mDriverInfo != null && !mDriverInfo.getApproval().equals("2")))) {
                    final ConfigDialog mDialog = new ConfigDialog(activity, "您还没有认证！");
                    mDialog.show();
                    mDialog.setYesListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            mDialog.dismiss();
                            Intent it = new Intent(activity, IdentityAuthActivity.class);
                            it.putExtra("type", "auth");
                            startActivity(it);
                        }
                    });
                    mDialog.setNoListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            mDialog.dismiss();
                        }
                    });
                } else {
                    post(MainActivity.class.getName(), ShareFragment.getInstance());
                }
                break;
            case R.id.ll_setting:/*设置*/
                it = new Intent(activity, SettingActivity.class);
                activity.startActivity(it);
                break;
            case R.id.tv_kefu:/*在线客服，转到咨询*/
                it = new Intent(activity, IMMainActivity.class);
                startActivity(it);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static reference so a destroyed fragment is not returned by getInstance.
        mInstance = null;
    }
}
