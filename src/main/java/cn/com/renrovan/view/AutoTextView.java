/*
 * A single-line text ticker built on TextSwitcher, which needs a factory and in/out animations
 * before its first setText. The constructor registers this view as the factory, so makeView
 * supplies the two TextViews the switcher alternates. Each switch moves the incoming one up from
 * below while the outgoing one leaves upward.
 */
package cn.com.renrovan.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * One-line ticker: each setText slides the new text in from below and the old one out at the top.
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
        // Offsets are fractions of the view's own height: 1 starts the new line one full height
        // below, and 0 ends it in place.
        setInAnimation(slide(1, 0));
        // Moves the old line from 0 to -1, one full height up, in step with the incoming line.
        setOutAnimation(slide(0, -1));
    }

    private Animation slide(float fromY, float toY) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        // Both directions last 500 ms, so the two lines move together.
        a.setDuration(500);
        return a;
    }

    @Override
    public View makeView() {
        TextView tv = new TextView(getContext());
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextColor(Color.parseColor("#333333"));
        // The float overload counts in scaled pixels, so this follows the user's font size.
        tv.setTextSize(14);
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return tv;
    }
}
