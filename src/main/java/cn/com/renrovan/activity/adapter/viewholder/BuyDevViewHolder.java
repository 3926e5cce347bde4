/*
 * Binds one of the user's equipment buy requests. The JSON item is converted to a BuyInfo bean,
 * whose category name, price in 万, production date with working hours and address fill the row.
 * Edit controls appear only when the current activity is TabListActivity. The delete and
 * listing-status buttons each ask for confirmation, call the server and, on success, post an RxBus
 * event for the list owner to apply: "delete_item" with the position, or "update_item" with the
 * position and the changed item. Failures are only printed.
 */
package cn.com.renrovan.activity.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppMgr;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.master.TabListActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.IVH;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.Task;
import cn.com.renrovan.base.rxandroid.RxBus;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.BuyInfo;
import cn.com.renrovan.beans.UpDateData;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class BuyDevViewHolder extends RecyclerView.ViewHolder implements IVH {
    TextView tv_title, tv_paytype, tv_time, tv_add, tv_see, tv_del, tv_share, tv_changestate;
    TextView tv_type;
    LinearLayout ll_edit_box;

    public BuyDevViewHolder(View v) {
        super(v);
        ViewUtil.autoFind(this, v);
    }

    @Override
    public int getType() {
        return R.layout.list_rent_item;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final JSONObject item) {
        // Re-parsing the JSON text into BuyInfo gives typed getters; item itself is kept so the
        // status update below can change it.
        final BuyInfo mBuyInfo = CommUtil.getObjByJson(item.toString(), BuyInfo.class);
        // The view-count and share controls are hidden for buy requests.
        tv_see.setVisibility(View.GONE);
        tv_title.setText("求购" + DataServer.getNameByKey(mBuyInfo.getDev_category(), DataServer.getDev_Type()));
        tv_paytype.setText(mBuyInfo.getPrice() + "万");
        tv_time.setText(CommUtil.getMyTime(mBuyInfo.getProduce_date()) + mBuyInfo.getWork_hour() + "小时");
        tv_add.setText(mBuyInfo.getAddress());
        // Compares the canonical class names of TabListActivity and the activity AppMgr reports as
        // current, so the edit box shows only when the row is listed from that screen.
        boolean isUser_center_EditAble = TabListActivity.class.getCanonicalName().equals(AppMgr.getInstance().currentApp().getClass().getCanonicalName());
        ll_edit_box.setVisibility(isUser_center_EditAble ? View.VISIBLE : View.GONE);
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommUtil.askToDo(v.getContext(), "确认删除？", new Task() {
                    @Override
                    public void onDo() {
                        Api.fetch("delMyBuyDevice", new ParamBuild().add("id", mBuyInfo.getId()).build())
                                .subscribe(new Action1<JSONObject>() {
                                    @Override
                                    public void call(JSONObject jsonObject) {
                                        ToastUtils.show("操作成功!");
                                        // The position is read when the server answers, so it is
                                        // the row's place at that moment.
                                        RxBus.$().post("delete_item", holder.getPosition());
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable e) {
                                        e.printStackTrace();
                                    }
                                });
                    }
                });
            }
        });
        tv_share.setVisibility(View.GONE);
        // Status "0" shows the take-down label 下架; any other status shows the put-up label 上架.
        tv_changestate.setText(mBuyInfo.getStatus().equals("0") ? "下架" : "上架");
        tv_changestate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommUtil.askToDo(v.getContext(), "确认" + tv_changestate.getText().toString() + "?", new Task() {
                    @Override
                    public void onDo() {
                        Api.fetch("up_down_buy", new ParamBuild()
                                .add("id", mBuyInfo.getId())
                                .add("op", tv_changestate.getText().toString().equals("下架") ? "-1" : "0").build())
                                .subscribe(new Action1<JSONObject>() {
                                    @Override
                                    public void call(JSONObject jsonObject) {
                                        ToastUtils.show("操作成功!");
                                        try {
                                            // Writing the same value into the item before posting
                                            // makes the rebound row show the opposite label:
                                            // status "0" → label 下架 → op "-1" → status "-1" →
                                            // label 上架.
                                            item.put("status", tv_changestate.getText().toString().equals("下架") ? "-1" : "0");
                                            RxBus.$().post("update_item", new UpDateData(holder.getPosition(), item));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable e) {
                                        e.printStackTrace();
                                    }
                                });
                    }
                });
            }
        });
    }
}
