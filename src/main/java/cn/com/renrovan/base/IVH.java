/*
 * Binding contract each CoreAdapter view holder must implement to receive its JSON.
 */
package cn.com.renrovan.base;

import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;

public interface IVH {
    int getType();
	/*必须实现这个方法*/

    void onBindViewHolder(RecyclerView.ViewHolder holder, JSONObject data);
}
