/*
 * Collects share content into one ShareParams through its setters, then show() lists the share
 * platforms in a dialog and shares that content to the chosen one. The list is ShareSDK's
 * platforms followed by a People platform, and the labels map some platform names to Chinese
 * display names. Setters may be called in any order before the user taps an item.
 */
package cn.com.renrovan.thrid.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 一键分享：列出分享平台（含通讯录），点击后分享设置的内容 */
public class OnekeyShare {
	/**
	 * One instance is shared by every setter and by the click handler, so whatever is set when the
	 * user taps is what gets shared.
	 */
	private Platform.ShareParams sp = new Platform.ShareParams();

	/** 分享面板不经过授权页，无需关闭SSO */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		sp.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		sp.setTitleUrl(titleUrl);
	}

	public void setText(String text) {
		sp.setText(text);
	}

	public void setImageUrl(String imageUrl) {
		sp.setImageUrl(imageUrl);
	}

	public void setUrl(String url) {
		sp.setUrl(url);
	}

	public void setComment(String comment) {
		sp.setComment(comment);
	}

	public void setSite(String site) {
		sp.setSite(site);
	}

	public void setSiteUrl(String siteUrl) {
		sp.setSiteUrl(siteUrl);
	}

	public void show(Context context) {
		// Copied into an ArrayList because the list from Arrays.asList cannot grow, and the People
		// entry must be appended.
		final List<Platform> platforms = new ArrayList<Platform>(Arrays.asList(ShareSDK.getPlatformList(context)));
		platforms.add(new People(context));
		// labels[i] names platforms.get(i), so the dialog's item index doubles as the platform
		// index in onClick.
		String[] labels = new String[platforms.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = getLabel(platforms.get(i).getName());
		}
		new AlertDialog.Builder(context).setTitle("分享到").setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				platforms.get(which).share(sp);
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * Falls back to the platform's own name for any platform not matched here.
	 */
	private static String getLabel(String name) {
		if ("Wechat".equals(name))
			return "微信好友";
		if ("WechatMoments".equals(name))
			return "微信朋友圈";
		if (People.NAME.equals(name))
			return "通讯录";
		return name;
	}
}
