/*
 * Binds one post from a JSON feed into a list row. It picks a text-only, single-image or
 * three-image layout from the image count carried in litpic, then fills the title, body, counters
 * and relative time, and wires the click handlers. Tapping the row opens the article screen.
 * Delete asks for confirmation, calls the delJiyouquan API and then posts the row position on
 * RxBus. Share builds a link and an image for CommUtil.share. The author block shows only when
 * AppMgr's current activity is MainActivity, and the delete/share box only when the row's context
 * is TabListActivity.
 */
package cn.com.renrovan.activity.adapter.viewholder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.AppMgr;
import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;
import cn.com.renrovan.DataServer;
import cn.com.renrovan.R;
import cn.com.renrovan.activity.ArticleInfoActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.master.TabListActivity;
import cn.com.renrovan.base.Api;
import cn.com.renrovan.base.IVH;
import cn.com.renrovan.base.ParamBuild;
import cn.com.renrovan.base.Task;
import cn.com.renrovan.base.rxandroid.RxBus;
import cn.com.renrovan.base.service.Actions;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ToastUtils;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.view.RoundImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import rx.functions.Action1;

public class FriendsViewHolder extends RecyclerView.ViewHolder implements IVH{

    TextView tv_title;
    ImageView im_1;
    ImageView im_2;
    ImageView im_3;
    ImageView im_oneimg;
    TextView one_tv_title;
    TextView one_tvdes;
    RoundImageView iv_photo;
    TextView tv_name;
    TextView tv_role;
    TextView tv_rank;
    TextView tv_time;
    TextView tv_see;
    TextView tv_up;
    TextView tv_cnum;
    TextView tv_add;
    LinearLayout ll_userinfo;
    LinearLayout ll_threeimg;
    LinearLayout ll_imgbox;
    LinearLayout ll_oneimg;
    LinearLayout ll_edit_box;
    TextView tv_del;
    TextView tv_share;

    View comment_line;
    TextView tv_comment_list;
    /**
     * onBindViewHolder uses these view fields without null checks, so it relies on
     * ViewUtil.autoFind having set them from the row view in the constructor.
     */
    public FriendsViewHolder(View v) {
        super(v);
        ViewUtil.autoFind(this,v);
    }

    @Override
    public int getType() {
        // Returns the row's layout resource id as this holder's IVH type.
        return R.layout.list_friends_item;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final JSONObject item) {
            String mimgarr=item.optString("litpic");
        // litpic is "<path prefix>#<image count>"
        final String imgarr=(CommUtil.isEmpty(mimgarr))?"0#0":mimgarr;
            final String urlHeader=Constant.DOMAIN+imgarr.split("#")[0];
            // The part after '#' must parse as an int, so a value without '#' or with a
            // non-numeric count throws here. For "abc/#3" the header is DOMAIN+"abc/" and length
            // is 3.
            final int length=Integer.parseInt(imgarr.split("#")[1]);
            if(imgarr!=null){
                switch(length){
                    // With no images the three-image container stays visible for its text, but its
                    // image row is hidden.
                    case 0:
                        ll_threeimg.setVisibility(View.VISIBLE);
                        ll_imgbox.setVisibility(View.GONE);
                        ll_oneimg.setVisibility(View.GONE);
                        break;
                    // One or two images both use the single-image layout, which shows only 0.png
                    // under the prefix.
                    case 1:
                    case 2:
                        ll_threeimg.setVisibility(View.GONE);
                        ll_oneimg.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(urlHeader+"0.png", im_oneimg, DTApplication.options);
                        break;
                    // Three or more images show 0.png, 1.png and 2.png, so a count of 5 still
                    // loads just those three files.
                    default:
                        ll_threeimg.setVisibility(View.VISIBLE);
                        ll_imgbox.setVisibility(View.VISIBLE);
                        ll_oneimg.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(urlHeader+"0.png", im_1, DTApplication.options);
                        ImageLoader.getInstance().displayImage(urlHeader+"1.png", im_2, DTApplication.options);
                        ImageLoader.getInstance().displayImage(urlHeader+"2.png", im_3, DTApplication.options);
                        break;
                }
            }
            String tag=CommUtil.getTagById(item.optString("tag_id"));
            // Both titles are set because either layout may be the visible one. The tag name comes
            // first, coloured orange through an HTML font tag.
            tv_title.setText(Html.fromHtml("<font color='"+"#ff7200"+"'>"+tag+"</font>"+item.optString("title")));
            one_tv_title.setText(Html.fromHtml("<font color='"+"#ff7200"+"'>"+tag+"</font>"+item.optString("title")));
            one_tvdes.setText(item.optString("content"));
            // create_time is in seconds, and appending "000" as text turns it into milliseconds,
            // so "1500000000" becomes 1500000000000. A missing value parses as "000", which is 0.
            tv_time.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(item.optString("create_time")+"000")));
            tv_up.setText(item.optString("praise"));
            tv_see.setText(item.optString("show_num"));
            tv_cnum.setText(item.optString("comment_count"));

        // The whole item is passed as a JSON string alongside its id, so the detail screen
        // receives the full post.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it=new Intent(v.getContext(),ArticleInfoActivity.class);
                it.putExtra("jyq_id",item.optString("id"));
                it.putExtra("data",item.toString());
                v.getContext().startActivity(it);
            }
        });

        // Compares the canonical class names of MainActivity and AppMgr's current activity. The
        // author block is filled only on a match and hidden otherwise.
        if(MainActivity.class.getCanonicalName()
                .equals(AppMgr.getInstance().currentApp().getClass().getCanonicalName())) {

            ll_userinfo.setVisibility(View.VISIBLE);
            Actions.getAction().setDbUserInfo(item.optString("role"), item.optString("memberid"),
                    item.optString("user_info"), iv_photo, tv_name);
            // The role is shifted down by 2 and clamped at 0 to index mRoles, so role 1 or 2 maps
            // to index 0 and role 4 to index 2.
            int role = item.optInt("role") - 2;
            role = (role < 0) ? 0 : role;
            tv_role.setText(DataServer.mRoles[role]);
            tv_rank.setVisibility(View.VISIBLE);
            CommUtil.setRank(tv_rank, tv_role, item);

        }else{
            ll_userinfo.setVisibility(View.GONE);
        }
        String comment= CommUtil.getCommentList(item.optJSONArray("commentList"));
        tv_comment_list.setText(comment);
        // The divider and the comment preview are hidden together when the formatted comment list
        // is empty.
        comment_line.setVisibility(CommUtil.isEmpty(comment) ? View.GONE : View.VISIBLE);
        tv_comment_list.setVisibility(CommUtil.isEmpty(comment)?View.GONE:View.VISIBLE);

        // The address view is hidden and cleared when the address is empty, so a recycled row
        // shows no stale text.
        tv_add.setVisibility(CommUtil.isEmpty(item.optString("address"))?View.GONE:View.VISIBLE);
        tv_add.setText(CommUtil.isEmpty(item.optString("address"))?"":item.optString("address"));

        // The delete and share controls show only when the row's context class is TabListActivity.
        ll_edit_box.setVisibility(TabListActivity.class.getCanonicalName()
                .equals(holder.itemView.getContext().getClass().getCanonicalName())?View.VISIBLE:View.GONE);
        tv_del.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                CommUtil.askToDo(v.getContext(),"确认删除？", new Task() {
                    @Override
                    public void onDo() {
                        // Runs only after the user confirms, and sends the author's memberid
                        // together with the post id.
                        Api.fetch("delJiyouquan", new ParamBuild()
                                .add("memberid",item.optString("memberid"))
                                .add("id",item.optString("id")).build())
                                .subscribe(new Action1<JSONObject>() {
                                    @Override
                                    public void call(JSONObject obj) {
                                        ToastUtils.show("操作成功!");
                                        // The position is read when the response arrives, not at
                                        // click time, and is posted under "delete_item" to
                                        // whatever subscribes to that key.
                                        RxBus.$().post("delete_item",holder.getPosition());
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // A failed delete is only printed, so the row stays and no
                                        // message is shown.
                                        throwable.printStackTrace();
                                    }
                                });
                    }
                });

            }
        });
        tv_share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The share link carries the post id as its circle parameter.
                String url = "http://wx.portal.example/FxJiyouquan/circleDetail.html?appid=1" +
                        "&circle=" + item.optString("id");
                // The share image is the first picture under the litpic prefix, falling back to
                // the app logo when imgarr is empty.
                String shareImage = CommUtil.isEmpty(imgarr) ? "http://wx.portal.example/Public/Home/images/applogo.png" : Constant.DOMAIN + imgarr.split("#")[0] + "0.png";
                CommUtil.share(v.getContext(), CommUtil.getTagById(item.optString("tag_id")) + item.optString("title")
                        , item.optString("content"), url, shareImage);
            }
        });


    }
}
