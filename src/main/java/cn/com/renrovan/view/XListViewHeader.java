/*
 * A pull-to-refresh header whose visible height is the height of an inner container, which starts
 * at 0 and is changed by the list through setVisiableHeight. setState shows the arrow for pulling,
 * turns it over when a release would refresh, and swaps it for a progress bar while refreshing.
 * getContentHeight gives the list its refresh threshold. The content is expected to sit at the
 * bottom of the container, so it comes into view as the container grows.
 */
package cn.com.renrovan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.R;

/**
 * Pull-to-refresh header of XListView: its visible height follows the finger, the content sits at
 * its bottom.
 */
public class XListViewHeader extends LinearLayout {
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    /**
     * Three states only; any other value shows the normal hint with the arrow upright.
     */
    public final static int STATE_REFRESHING = 2;

    private LinearLayout mContainer;
    private View mContent, mArrow, mProgressBar;
    private TextView mHintTextView, mTimeView;

    public XListViewHeader(Context context) {
        super(context);
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        // Added with height 0, so the header takes no space until it is pulled.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mContent = findViewById(R.id.xlistview_header_content);
        mArrow = findViewById(R.id.xlistview_header_arrow);
        mProgressBar = findViewById(R.id.xlistview_header_progressbar);
        mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        mTimeView = (TextView) findViewById(R.id.xlistview_header_time);
    }

    public void setState(int state) {
        // INVISIBLE keeps the arrow's and the progress bar's space, so the hint does not shift
        // when they swap.
        mArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
        mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
        // Turned over by 180 degrees in the ready state to show that releasing will refresh.
        mArrow.setRotation(state == STATE_READY ? 180 : 0);
        mHintTextView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
                : state == STATE_REFRESHING ? R.string.xlistview_header_hint_loading : R.string.xlistview_header_hint_normal);
    }

    /** Height of the header content, the pull needed to refresh. */
    public int getContentHeight() {
        // This is the layout param, not a measured size, so it is a real height only when the
        // layout gives the content a fixed value.
        return mContent.getLayoutParams().height;
    }

    public void setContentVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the header keeps its layout when pull-to-refresh is
        // turned off.
        mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTime(String time) {
        mTimeView.setText(time);
    }

    public void setVisiableHeight(int height) {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        // Clamped at 0, so collapsing drags cannot make the height negative.
        lp.height = Math.max(height, 0);
        mContainer.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Read from the layout params, so it reports the last value set even before a new layout
        // pass.
        return mContainer.getLayoutParams().height;
    }
}
