// Stand-in for the ShareSDK framework: a share target; sharing records the parameters in ShareSDK.SHARED.
package cn.sharesdk.framework;

import android.content.Context;

public abstract class Platform {
	public Platform(Context context) {
	}

	public abstract String getName();

	public boolean isValid() {
		return true;
	}

	/**
	 * Unlike ShareSDK, which hands the content to the target app or web API, this stub only
	 * records it in ShareSDK.SHARED.
	 */
	public void share(ShareParams sp) {
		doShare(sp);
	}

	protected void doShare(ShareParams sp) {
		ShareSDK.SHARED.add(sp);
	}

	public static class ShareParams {
		private String title, titleUrl, text, imageUrl, url, comment, site, siteUrl;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}
	}
}
