/*
 * Adds a stretchable header and footer to a ListView. Dragging at the top grows the header, and
 * letting go past its content height starts a refresh. Dragging at the bottom grows the footer's
 * bottom margin, and letting go past 50 px, or tapping the footer, starts a load. Both report to
 * the IXListViewListener. Releases animate the header or footer back through a Scroller driven by
 * computeScroll. The caller ends each phase with stopRefresh, stopLoadMore or setNoMoreData. The
 * flags mPullRefreshing, mPullLoading and mNoMoreData keep the phases from overlapping or
 * repeating.
 */
package cn.com.renrovan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * ListView with pull-down refresh and pull-up (or footer tap) load-more.
 */
public class XListView extends ListView {
    private final static int SCROLLBACK_HEADER = 0;
    private final static int SCROLLBACK_FOOTER = 1;
    private final static int SCROLL_DURATION = 400;
    /**
     * Bottom margin in px the footer must exceed at release to trigger loading.
     */
    private final static int PULL_LOAD_MORE_DELTA = 50;
    /**
     * Finger movement is divided by this, so a 90 px drag grows the header or footer by 50 px.
     */
    private final static float OFFSET_RADIO = 1.8f;

    /**
     * -1 means no gesture is being tracked; it is reset on every release.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    /**
     * Tells computeScroll whether the running Scroller animation drives the header height or the
     * footer margin.
     */
    private int mScrollBack;
    private IXListViewListener mListViewListener;

    private XListViewHeader mHeaderView;
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private XListViewFooter mFooterView;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    /**
     * Blocks load-more until setPullLoadEnable or a refresh clears it.
     */
    private boolean mNoMoreData;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mHeaderView = new XListViewHeader(context);
        // Read from the content's layout params, so the layout must give the content a fixed
        // height for the refresh threshold to be meaningful.
        mHeaderViewHeight = mHeaderView.getContentHeight();
        // Not selectable, so the header never takes clicks or selection as a data row.
        addHeaderView(mHeaderView, null, false);
        mFooterView = new XListViewFooter(context);
        mFooterView.hide();
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Also unselectable; the footer is always in the list and only its content is hidden or
        // shown.
        addFooterView(mFooterView, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Uses INVISIBLE, so the header still stretches when dragged, but release never starts a
        // refresh.
        mHeaderView.setContentVisible(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Clears the loading and no-more flags, so the footer starts over in the normal state.
        mPullLoading = false;
        mNoMoreData = false;
        if (enable) {
            mFooterView.show();
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        } else {
            mFooterView.hide();
        }
    }

    /** The list is exhausted: load-more stays off until the next refresh. */
    public void setNoMoreData() {
        mNoMoreData = true;
        // Clearing mPullLoading here makes a later stopLoadMore a no-op, so the no-more text is
        // not overwritten.
        mPullLoading = false;
        mFooterView.show();
        mFooterView.setState(XListViewFooter.STATE_NOMORE);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            // Cleared before resetHeaderHeight, so the header collapses to 0 instead of staying at
            // content height.
            mPullRefreshing = false;
            mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderView.setTime(time);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    private void updateHeaderHeight(float delta) {
        // Adds the scaled drag to the current height; a negative drag shrinks it, and the header
        // clamps at 0.
        mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            // Flips between the pull and release hints as the height crosses the content height,
            // and leaves the refreshing state alone.
            mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderViewHeight
                    ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
        }
        // Keeps the list pinned to the top while the header grows, so the drag stretches the
        // header instead of scrolling rows.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = mHeaderView.getVisiableHeight();
        // Nothing to animate if the header is already closed. A refreshing header that is no
        // taller than its content is left as it is.
        if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
            return;
        }
        // Example: released at 150 px with content 100 while refreshing, it scrolls from 150 to
        // 100 over 400 ms; when not refreshing, it goes to 0.
        int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
        mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = mFooterView.getBottomMargin() + (int) delta;
        // Hints only change while a load is possible; during loading or after no-more data, the
        // text stays.
        if (mEnablePullLoad && !mPullLoading && !mNoMoreData) {
            mFooterView.setState(height > PULL_LOAD_MORE_DELTA
                    ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
        }
        mFooterView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        // Animates the margin back to 0 only if the footer was pulled up.
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
        // A refresh starts again from the first page, so loading more is possible again.
        if (mEnablePullLoad) {
            setPullLoadEnable(true);
        }
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // A single gate for both pull-up and footer taps: no load while one is running, after
        // no-more data, or during a refresh.
        if (!mEnablePullLoad || mPullLoading || mNoMoreData || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        // With no listener, the footer still shows loading until stopLoadMore is called.
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose down event never reached this method, so the first move gives a
        // delta of 0 instead of a jump.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header takes the drag at the top when it is already open or the finger moves
                // down. Otherwise, at the last row, the footer takes it when already raised or the
                // finger moves up.
                if (getFirstVisiblePosition() == 0 && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (getLastVisiblePosition() == getCount() - 1 && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // Negated because an upward move has a negative delta but should raise the
                    // margin.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                mLastY = -1;
                // startRefresh runs before resetHeaderHeight, so the reset sees mPullRefreshing
                // and settles the header at content height instead of closing it.
                if (getFirstVisiblePosition() == 0) {
                    if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == getCount() - 1) {
                    // The load starts first; then the margin springs back to 0 while the footer
                    // shows loading.
                    if (mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // Always hands the event on, so normal scrolling and clicks still work alongside the
        // pulls.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current value, and postInvalidate asks for the next
        // frame until the animation ends.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * onRefresh fires when a pull is released past the header; onLoadMore fires on a pull past the
     * footer or a footer tap. Both must be answered with the matching stop call.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
