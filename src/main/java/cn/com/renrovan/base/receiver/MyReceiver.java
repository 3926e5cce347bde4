/*
 * Handles broadcasts from the JPush SDK in two steps within one call. First, the JSON extra is
 * parsed into fields that depend on its "type": an order, a grab order, an oil order, a link or a
 * target id. This step may also post RxBus events. Second, the intent action decides what happens
 * next. Only the notification-opened action reads the parsed fields, and it picks a screen by type
 * and by the stored "role" value, so the parse must run first. Every broadcast also starts
 * MainService.
 */
package cn.com.renrovan.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.renrovan.AppCache;
import cn.com.renrovan.activity.ArticleInfoActivity;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.activity.driver.DriverOrderInfoActivity;
import cn.com.renrovan.activity.driver.GrabOrderInfoActivity;
import cn.com.renrovan.activity.master.MasterOrderInfoActivity;
import cn.com.renrovan.activity.oil.OilOrderInfoActivity;
import cn.com.renrovan.activity.trade.RentInfoActivity;
import cn.com.renrovan.activity.trade.SellInfoActivity;
import cn.com.renrovan.activity.trade.SolicitInfoActivity;
import cn.com.renrovan.base.rxandroid.RxBus;
import cn.com.renrovan.base.service.MainService;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.JsonUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.beans.AddOilBean;
import cn.com.renrovan.beans.GrabOrder;
import cn.com.renrovan.beans.OrderInfo;
import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    /**
     * Set for types 8 and 9 and not cleared at the start of onReceive, unlike mOrderInfo,
     * mGrabOrder and url.
     */
    private AddOilBean mAddOilBean;
    /**
     * Numeric "type" of the last parsed payload. It is 0 when the field is missing and left
     * unchanged when there is no payload. Values of 100 and up route to content screens whatever
     * the role.
     */
    private int type=0;
    private GrabOrder mGrabOrder;
    private OrderInfo mOrderInfo;
    private String url;
    /**
     * Holds the "id" for types 100 to 104, or the "url" for 105. It is read only when a
     * notification is opened.
     */
    private String targrt_id;
    /**
     * The payload's "data" object, or an empty object when absent. Case 105 reads title, content
     * and url from it again at open time.
     */
    private JSONObject mdata;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        try{
            // Logging of all extras is wrapped so that a failure inside printBundle cannot stop
            // the push from being handled.
            Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        }catch (Exception e){}
        // Only these three fields are reset for each broadcast. The open step checks them for null
        // or empty to decide whether a detail screen can be shown.
        mOrderInfo=null;
        mGrabOrder=null;
        url="";
        // Posted on every broadcast, whatever the action and even when there is no payload.
        RxBus.$().post("onMessageComming",null);
        // When this extra is absent or empty, the parse step is skipped and the type-dependent
        // fields keep the values they already held.
        String data = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // Started for every broadcast, before any parsing.
        context.startService(new Intent(context,MainService.class));
        if(!CommUtil.isEmpty(data)){
            Log.e("order_numdata",data);
            try {
                JSONObject ob = new JSONObject(data);
                // Falling back to an empty object makes the later optString calls return empty
                // strings instead of failing on null.
                mdata = ob.optJSONObject("data") != null ? ob.optJSONObject("data") : new JSONObject();
                // optInt gives 0 when "type" is missing. For every role, the open step sends type
                // 0 to MainActivity.
                type=ob.optInt("type");
                switch (type){
                    case 1:
                        mOrderInfo=new OrderInfo();
                        String order_num=mdata.optString("order_num");
                        Log.e("order_num",order_num);
                        // Keeps only the first number of a list, so "A1,A2" becomes "A1".
                        if(order_num.contains(","))order_num=order_num.split(",")[0];
                        mOrderInfo.setOrder_num(order_num);
                        break;
                    case 2:
                        url=mdata.optString("url");
                        break;
                    case 6:
                        // A type-6 payload without "data" (mdata is then empty) just does nothing.
                        if (mdata!=null&& !CommUtil.isEmpty(mdata.optString("order_info"))){
                            mGrabOrder= CommUtil.fillOrderInfoByJson(mdata.optJSONObject("order_info"));
                            Log.e("GrabOrderJSONObject",mdata.optJSONObject("order_info").toString());
                            Log.e("GrabOrder", JsonUtil.object2Json(mGrabOrder));
                            // Subscribers get the grab order as soon as the push arrives, before
                            // the user taps anything.
                            RxBus.$().post("onGrabOrderComming",mGrabOrder);
                        }
                        break;
                    case 7:
                        // Here the payload's title is the message. The opened-notification branch
                        // posts a fixed message instead. The logout flag is also stored in
                        // AppCache under "loginout".
                        RxBus.$().post("onKnickOut",ob.optString("title"));
                        AppCache.addCache("loginout","true");
                        break;
                    case 8:
                        mAddOilBean=new AddOilBean();
                        mAddOilBean.order_num=mdata.optString("order_num");
                        Log.e("mAddOilBean", mAddOilBean.order_num);
                        break;
                    case 9:
                        // The order details arrive as a JSON string under "order_info". They are
                        // mapped to AddOilBean and broadcast over RxBus.
                        mAddOilBean=CommUtil.getObjByJson(mdata.optString("order_info"), AddOilBean.class);
                        RxBus.$().post("onOilOrderComming",mAddOilBean);
                        break;
                    case 100:
                        // Cases 100 to 104 all keep the "id" and differ only in which screen opens
                        // later.
                        targrt_id=mdata.optString("id");
                        break;
                    case 101:
                        targrt_id=mdata.optString("id");
                        break;
                    case 102:
                        targrt_id=mdata.optString("id");
                        break;
                    case 103:
                        targrt_id=mdata.optString("id");
                        break;
                    case 104:
                        targrt_id=mdata.optString("id");
                        break;
                    case 105:
                        // For 105 the link is stored, but the open step reads title, content and
                        // url from mdata directly.
                        targrt_id=mdata.optString("url");
                        break;
                }
            } catch (JSONException e) {
                // A malformed payload is only logged. Fields set before the failure stay as they
                // are.
                e.printStackTrace();
            }
        }

        // The action is checked only after parsing, and only the notification-opened branch uses
        // the parsed fields.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // Custom messages still get the RxBus posts made while parsing (types 6, 7 and 9), but
            // they open no screen.
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            processCustomMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // Content types (100 and up) are checked before the role, so they open the same
            // screens for every role. Type 104 has no case here and opens nothing.
            if (type>=100){
                switch (type){
                    case 100:
                        Intent i=new Intent(context,ArticleInfoActivity.class);
                        i.putExtra("jyq_id",targrt_id);
                        // NEW_TASK is required because a receiver's context is not an activity.
                        // CLEAR_TOP brings back an existing instance of the target by finishing
                        // the activities above it.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        break;
                    case 101:
                        Intent i1=new Intent(context,SellInfoActivity.class);
                        i1.putExtra("id",targrt_id);
                        i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i1);
                        break;
                    case 102:
                        Intent i2=new Intent(context,RentInfoActivity.class);
                        i2.putExtra("id",targrt_id);
                        i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i2);
                        break;
                    case 103:
                        Intent i3=new Intent(context,SolicitInfoActivity.class);
                        i3.putExtra("id",targrt_id);
                        i3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i3);
                        break;
                    case 105:
                        // The link goes under the "type" extra, the same key the type-2 branches
                        // use for WebViewActivity. The share image is a fixed address.
                        context.startActivity(new Intent(context,WebViewActivity.class)
                                .putExtra("shareTitle",mdata.optString("title"))
                                .putExtra("shareDes",mdata.optString("content"))
                                .putExtra("shareImg","http://images.example/Public/Home/images/applogo.png")
                                .putExtra("title",mdata.optString("title"))
                                .putExtra("type",mdata.optString("url"))
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK));
                        break;
                }
            }else if(SpUtil.get("role").equals("3")){
                // Role "3" routing. Types without a case fall through to MainActivity.
                switch (type){
                    case 1:
                        // This is null unless the current payload was type 1, since the field is
                        // reset on each broadcast.
                        if (mOrderInfo!=null){
                            Intent i=new Intent(context,DriverOrderInfoActivity.class);
                            Bundle mbundle2 = new Bundle();
                            mbundle2.putSerializable("mOrderInfo", mOrderInfo);
                            i.putExtras(mbundle2);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                        break;
                    case 2:
                        if (!CommUtil.isEmpty(url)){
                            Intent i=new Intent(context,WebViewActivity.class);
                            i.putExtra("type",url);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                        break;
                    case 3:
                    // Types 3 and 5 carry no data, and both open the notice history.
                    case 5:
                        Intent i=new Intent(context,HistoryActivity.class);
                        i.putExtra("type","notice");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        break;
                    case 6:
                        if (mGrabOrder!=null){
                            Intent i1=new Intent(context,GrabOrderInfoActivity.class);
                            Bundle bundle6 = new Bundle();
                            bundle6.putSerializable("mGrabOrder", mGrabOrder);
                            i1.putExtras(bundle6);
                            i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i1);
                        }
                        break;
                    case 7:
                        // Posts a fixed message here, rather than the payload title used when the
                        // push was received.
                        RxBus.$().post("onKnickOut","您已在其他设备上登录");
                        Intent i1=new Intent(context, MainActivity.class);
                        i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i1);
                        break;
                    default:
                        Intent i2=new Intent(context, MainActivity.class);
                        i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i2);
                        break;
                }
            }else if(SpUtil.get("role").equals("2")){
                // Role "2" works like role 3, except that orders open the master screen and types
                // 4 and 8 have their own screens. Type 6 falls to the default.
                switch (type){
                    case 1:
                        if (mOrderInfo!=null){
                            Intent i=new Intent(context,MasterOrderInfoActivity.class);
                            Bundle mbundle1 = new Bundle();
                            mbundle1.putSerializable("mOrderInfo", mOrderInfo);
                            i.putExtras(mbundle1);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                        break;
                    case 2:
                        if (!CommUtil.isEmpty(url)){
                            Intent i=new Intent(context,WebViewActivity.class);
                            i.putExtra("type",url);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                        break;
                    case 7:
                        RxBus.$().post("onKnickOut","您已在其他设备上登录");
                        Intent i1=new Intent(context, MainActivity.class);
                        i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i1);
                        break;
                    case 3:
                    case 5:
                        Intent i=new Intent(context,HistoryActivity.class);
                        i.putExtra("type","notice");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        break;
                    case 4:
                         // Reuses the variable declared under case 3, because all cases of a
                         // switch share one scope. Case 4 is entered by a direct jump, so the
                         // variable must be assigned here before use.
                         i=new Intent(context,HistoryActivity.class);
                        i.putExtra("type","voucher");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        break;
                    case 8:
                        // The field is not reset for each broadcast, so it holds whatever type 8
                        // or 9 last stored.
                        if (mAddOilBean!=null){
                            Log.e("mAddOilBean OilOrderInfoActivity", mAddOilBean.order_num);
                            Intent i3=new Intent(context,OilOrderInfoActivity.class);
                            Bundle bundle6 = new Bundle();
                            bundle6.putSerializable("mAddOilBean", mAddOilBean);
                            i3.putExtras(bundle6);
                            i3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i3);
                        }
                        break;
                    default:
                        Intent i2=new Intent(context, MainActivity.class);
                        i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i2);
                        break;
                }
            }else if(SpUtil.get("role").equals("4")){
                // Role "4" has a special screen only for type 8.
                switch (type){
                    case 8:
                        if (mAddOilBean!=null){
                            Log.e("mAddOilBean OilOrderInfoActivity", mAddOilBean.order_num);
                            Intent i1=new Intent(context,OilOrderInfoActivity.class);
                            Bundle bundle6 = new Bundle();
                            bundle6.putSerializable("mAddOilBean", mAddOilBean);
                            i1.putExtras(bundle6);
                            i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i1);
                        }
                        break;
                    default:
                        Intent i2=new Intent(context, MainActivity.class);
                        i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i2);
                        break;
                }
            }else{
                // Any other role, or no role, just opens MainActivity.
                Intent i=new Intent(context, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private void processCustomMessage(Context context, Bundle bundle) {
    }
    // 打印所有的 intent extra 数据
    private String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Notification id and connection state are read with their typed getters. Every other key
        // is read as a string.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
