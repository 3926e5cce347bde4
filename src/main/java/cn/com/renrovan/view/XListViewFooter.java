/*
 * A footer view for the list: it inflates its layout into itself and exposes the inner content
 * view's bottom margin as the pull-up distance. setState switches between the hint text and the
 * progress bar for the four states. hide and show only toggle the content, so the footer itself
 * stays in the list. The content's parent in the layout must be a LinearLayout, because the margin
 * is read and written through LinearLayout.LayoutParams.
 */
package cn.com.renrovan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.R;

/**
 * Load-more footer of XListView; pulling up past the list end raises its bottom margin.
 */
public class XListViewFooter extends LinearLayout {
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;
    /**
     * Shown when the list has no more data; it keeps the hint visible with its own text.
     */
    public final static int STATE_NOMORE = 3;

    private View mContent, mProgressBar;
    private TextView mHintView;

    public XListViewFooter(Context context) {
        super(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        // Inflated without a parent and then added with full width and wrapped height, so the
        // footer grows with its content.
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContent = findViewById(R.id.xlistview_footer_content);
        mProgressBar = findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
    }

    public void setState(int state) {
        // Only the loading state shows the progress bar; every other state shows the hint instead.
        mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        mHintView.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
        // Ready and no-more have their own texts; normal and any unknown value share the normal
        // hint.
        mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                : state == STATE_NOMORE ? R.string.xlistview_footer_hint_nomore : R.string.xlistview_footer_hint_normal);
    }

    public void setBottomMargin(int height) {
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        // Clamped at 0, so pulling back down past the start cannot give a negative margin.
        lp.bottomMargin = Math.max(height, 0);
        // Setting the params again is what makes the view lay itself out with the new margin.
        mContent.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        return ((LayoutParams) mContent.getLayoutParams()).bottomMargin;
    }

    public void hide() {
        // GONE also drops the content's space, so a hidden footer takes no room at the end of the
        // list.
        mContent.setVisibility(View.GONE);
    }

    public void show() {
        mContent.setVisibility(View.VISIBLE);
    }
}
