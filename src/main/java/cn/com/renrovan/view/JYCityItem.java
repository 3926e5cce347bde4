/*
 * A city list row that inflates layout_activity_city_item into itself and exposes its head, name
 * and state views through setters. Selection is a boolean kept in step with the state view's
 * visibility, and the head line can be shown or hidden on its own.
 */
package cn.com.renrovan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.R;

/***
 * @description 城市列表项
 */

public class JYCityItem extends LinearLayout {

    private boolean isSelect = false;

    private LayoutInflater inflater;
    private View layout;
    private TextView head;
    private TextView name;
    private TextView state;

    public JYCityItem(Context context) {
        super(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the XML root's layout params are dropped; that is why
        // match-parent width and wrap-content height are set by hand next.
        layout = inflater.inflate(R.layout.layout_activity_city_item, null);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        head = (TextView) layout.findViewById(R.id.city_head);
        name = (TextView) layout.findViewById(R.id.city_name);
        state = (TextView) layout.findViewById(R.id.state);
        addView(layout);
    }

    /**
     * A null argument leaves the previous text in place rather than clearing it.
     */
    public void setHead(String str) {
        if (str != null) {
            head.setText(str.toString());
        }
    }

    public void setSelect() {
        isSelect = true;
        state.setVisibility(View.VISIBLE);
    }

    public void setUnSelect() {
        isSelect = false;
        state.setVisibility(View.GONE);
    }

    public boolean isSelceted() {
        return isSelect;
    }

    public void setName(String str) {
        if (str != null) {
            name.setText(str.toString());
        }
    }

    public String getHead() {
        return head.getText().toString();
    }

    public void displayHead() {
        head.setVisibility(View.VISIBLE);
    }

    public void hintHead() {
        head.setVisibility(View.GONE);
    }

}
