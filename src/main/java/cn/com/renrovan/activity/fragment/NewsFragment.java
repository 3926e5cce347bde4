package cn.com.renrovan.activity.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.adapter.viewholder.NewsViewHolder;
import cn.com.renrovan.base.CoreFragment;
import cn.com.renrovan.base.util.ViewUtil;
import cn.com.renrovan.view.XRecyclerView;

import java.util.Arrays;

import rx.functions.Action1;

/**
 * 新闻
 */
public class NewsFragment extends CoreFragment implements View.OnClickListener {

    /**
     * Single shared instance, reset on "FragmentClear" and in onDestroy so getInstance creates a
     * new one.
     */
    private static NewsFragment mInstance;

    private XRecyclerView xrecyclerview;
    private TextView tv_back;

    public static Fragment getInstance() {
        if (mInstance == null) mInstance = new NewsFragment();
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_activitys, container, false);
        ViewUtil.autoFind(this, v);
        init(v);
        initRxBus();
        return v;
    }

    private void initRxBus() {
        on("FragmentClear", new Action1<Object>() {
            @Override
            public void call(Object event) {
                mInstance = null;
            }
        });
    }

    private void init(View v) {
        // Click views must be bound by autoFind before this runs.
        setClickViews(Arrays.asList(tv_back), this);
        // The list fetches pages from this URL; the page number is appended to the trailing
        // "page=" parameter.
        xrecyclerview.setView(NewsViewHolder.class)
                .to("http://ts.newsfeed.example/db_cms/trunk/Article/faxian.html?app_id=2&page=")
                .fetch();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // Back is handled by MainActivity through the bus rather than by this fragment.
                post(MainActivity.class.getName(), "fragmentBack");
                break;
        }
    }
}
