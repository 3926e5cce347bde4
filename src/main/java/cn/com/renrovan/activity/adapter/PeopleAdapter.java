/*
 * Lists contacts by name, each row with a share button that sends an invitation code by SMS. When
 * tapped, the button reads the stored user info and role through SpUtil and parses it as
 * MasterInfo for role "2" or as DriverInfo otherwise. The invitation code gets a one-letter role
 * prefix. It then opens the SMS composer addressed to that contact's phone with a prefilled
 * message, or shows a toast when no code is available.
 */
package cn.com.renrovan.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.beans.ContactBean;
import cn.com.renrovan.beans.DriverInfo;
import cn.com.renrovan.beans.MasterInfo;

import java.util.ArrayList;
import java.util.List;

public class PeopleAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Starts empty, and setBeans replaces null with an empty list, so getCount never sees null.
     */
    private List<ContactBean> beans = new ArrayList<ContactBean>();

    public PeopleAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public ContactBean getItem(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside the list.
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        ViewHolder mViewHolder;
        if (convertView != null) {
            view = convertView;
            mViewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_people_item, null);
            mViewHolder = new ViewHolder();
            ViewUtil.autoFind(mViewHolder, view);
            view.setTag(mViewHolder);
        }
        // Declared final so the click listener below can capture the contact bound to this row.
        final ContactBean item = this.getItem(position);
        mViewHolder.tv_name.setText(item.getName());
        // A new listener replaces the old one on each bind, so a recycled row always shares to the
        // contact it currently shows.
        mViewHolder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String invitation_code = "";
                String infos = SpUtil.get("userinfo");
                try {
                    // Role "2" is parsed as MasterInfo and prefixed "m"; any other role is parsed
                    // as DriverInfo and prefixed "d". For example, a master with code "1234" gets
                    // "m1234".
                    if (SpUtil.get("role").equals("2")) {
                        MasterInfo mMasterInfo = CommUtil.getObjByJson(infos, MasterInfo.class);
                        if (mMasterInfo != null) {
                            invitation_code = "m" + mMasterInfo.getInvitation_code();
                        }
                    } else {
                        DriverInfo mDriverInfo = CommUtil.getObjByJson(infos, DriverInfo.class);
                        if (mDriverInfo != null) {
                            invitation_code = "d" + mDriverInfo.getInvitation_code();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The code also stays empty when parsing returns null, because the prefix is added
                // only to a non-null object.
                if (CommUtil.isEmpty(invitation_code)) {
                    ToastUtils.show("您还没有邀请码!");
                } else {
                    String sms = "使用我的邀请码" + invitation_code + "登录机手代班，可以获取高达50元的代班现金劵或15元现金，在\u00a0 " + "http://t.cn/RyGjWOA\u00a0 " + "兑换";
                    // The "invited" toast appears before the SMS app opens; the code does not
                    // check whether a message is actually sent.
                    ToastUtils.show("已邀请！");
                    // An ACTION_SENDTO intent with an "smsto:" URI opens a messaging app addressed
                    // to the contact, and the "sms_body" extra prefills the text.
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.setData(Uri.parse("smsto:" + item.getPhone()));
                    sendIntent.putExtra("sms_body", sms);
                    mContext.startActivity(sendIntent);
                }
            }
        });

        return view;
    }

    public class ViewHolder {
        TextView tv_name;
        TextView tv_share;
    }

    /**
     * The caller's list is stored by reference, not copied, so later changes to it show up after
     * the next refresh.
     */
    public void setBeans(List<ContactBean> beans) {
        if (beans == null) {
            beans = new ArrayList<ContactBean>();
        }
        this.beans = beans;
        this.notifyDataSetChanged();
    }


}
