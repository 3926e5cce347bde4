package cn.com.renrovan.thrid.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自定义Logo
 */
public class CustomerLogo {
	/** 标签 */
	public String label;
	/** 点击后的事件 */
	public View.OnClickListener listener;
	/** 可用状态的图片 */
	public Bitmap enableLogo;
	/** 禁用状态的图片 */
	public Bitmap disableLogo;
}
