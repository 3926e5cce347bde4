/*
 * Shows a dialog at the bottom-right that lists strings in a WheelView set up as a menu, and
 * passes the picked string to a listener. builder creates the Dialog and its content, so it has to
 * run before show(). The listener is read only when an item is picked, so it may be set before or
 * after builder, but it must be set by then.
 */
package cn.com.renrovan.layout;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renrovan.R;
import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.DpUtils;
import cn.com.renrovan.view.WheelView;

import java.util.List;

public class RightMenuDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout ll_content;
	private TextView tv_title;
	private Display display;
	private onDataPicListener mOnDataPicListener;

	public RightMenuDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The display is captured once here; builder uses its height to size the content view.
		display = windowManager.getDefaultDisplay();
	}

	public RightMenuDialog builder(String title, final List<String> mdata) {
		LayoutAnimationController anim = AnimationUtils.loadLayoutAnimation(
				context, R.anim.list_item_right_anim);
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_rightmenu_dialog, null);
		// The minimum height is the display height minus dipToPx(48) and the status bar height.
		// For example, a 1920px display, a 144px result from dipToPx(48) and a 72px status bar
		// give at least 1704px.
		view.setMinimumHeight(display.getHeight() - DpUtils.dipToPx(48) - CommUtil.getStatusBarHeight(context));
		ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(title);
		WheelView mWheelView = new WheelView(context);
		mWheelView.isMune(true);
		mWheelView.setDividerHeight(1);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mWheelView.setLayoutParams(lp);
		mWheelView.setVerticalScrollBarEnabled(false);
		// The layout animation from list_item_right_anim is set on the wheel, so its child items
		// animate as they are laid out.
		mWheelView.setLayoutAnimation(anim);

		ll_content.addView(mWheelView);
		mWheelView.setData(context, mdata);
		mWheelView.setOnChangeListener(new WheelView.onChangeListener() {
			@Override
			public void onChange(int i) {
				// The index from the wheel is looked up in the same mdata list captured here, so
				// it has to lie within that list. The dialog is dismissed after the listener
				// returns.
				mOnDataPicListener.onDataPic(mdata.get(i));
				dialog.dismiss();
			}
		});
		// Each builder call inflates a fresh view and creates a new Dialog, so a second call
		// replaces the first dialog in this object.
		dialog = new Dialog(context, R.style.RightMenuDialogStyle);
		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		// Bottom|right gravity with x and y at 0 places the window flush in the bottom-right
		// corner.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		WindowManager.LayoutParams mlp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		mlp.x = 0; // 新位置X坐标
		mlp.y = 0; // 新位置Y坐标
		dialogWindow.setAttributes(mlp);
		return this;
	}

	public RightMenuDialog setonDataPicListener(onDataPicListener mOnDataPicListener){
		this.mOnDataPicListener = mOnDataPicListener;
		return this;
	}
	
	/**
	 * dialog stays null until builder has run, so show() needs builder first.
	 */
	public void show() {
		dialog.show();
	}

	public interface onDataPicListener {
		public void onDataPic(String data);
	}
}
