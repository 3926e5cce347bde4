/*
 * Provides image helpers that decode a raw resource with a smaller pixel format and list gallery
 * image paths newest first. They also shrink a photo for upload by downsampling it and re-encoding
 * it as JPEG under the app folder.
 */
package cn.com.renrovan.base.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import cn.com.renrovan.Constant;
import cn.com.renrovan.DTApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MyImageUtil {

	/** 省内存地读取资源图片 */
	public static Bitmap readBitMap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(DTApplication.getAppResources().openRawResource(resId), null, opt);
	}

	/** 相册中所有图片路径 */
	public static List<String> getlistAlldir(Context context) {
		List<String> list = new ArrayList<>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor yields an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
			cursor.close();
		}
		return list;
	}

	/** 压缩后待上传的图片路径，失败返回"" */
	public static String getUpLoadimage(String path) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opt);
			int sample = 1;
			while (opt.outWidth / sample > 1280 || opt.outHeight / sample > 1280) sample *= 2;
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
			if (bitmap == null) return "";
			// The copy keeps the source's file name, so a later photo with the same name
			// overwrites it.
			File file = new File(Environment.getExternalStorageDirectory(), Constant.APP_DIR + "/" + new File(path).getName());
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			bitmap.recycle();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
