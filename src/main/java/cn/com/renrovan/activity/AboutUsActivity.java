/*
 * Shows a static about screen whose two clickable views either close it or offer to phone a
 * support number through CommUtil.askToCall.
 */
package cn.com.renrovan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.base.CoreActivity;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.ViewUtil;

import java.util.Arrays;

/**
     * 关于我们
     *
     */
    public class AboutUsActivity extends CoreActivity implements View.OnClickListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.fragment_aboutus);
            // tv_close and ll_call are never assigned in this class, so ViewUtil.autoFind has to
            // fill them before setClickViews passes them on.
            ViewUtil.autoFind(this);
            setClickViews(Arrays.asList(
                    ll_call,
                    tv_close
            ), this);
        }
        private TextView tv_close;
        private LinearLayout ll_call;

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; any other id falls through with no action.
            switch (v.getId()){
                case R.id.tv_close:
                    finish();
                    break;
                case R.id.ll_call:
                    CommUtil.askToCall(this, "400-0123-456");
                    break;
            }
        }

    }
