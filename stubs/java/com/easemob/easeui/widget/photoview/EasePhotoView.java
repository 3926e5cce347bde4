// Stand-in for EaseUI's zoomable photo view: a plain ImageView (no zoom).
package com.easemob.easeui.widget.photoview;

import android.content.Context;
import android.widget.ImageView;

public class EasePhotoView extends ImageView {
	public EasePhotoView(Context context) {
		super(context);
	}
}
