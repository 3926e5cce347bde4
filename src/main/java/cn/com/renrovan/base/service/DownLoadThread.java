/*
 * Streams the file at a URL into DownService.apkFile and reports through the given Handler. It
 * sends a DOWN_UPDATE message carrying the integer percentage whenever that changes, then
 * DOWN_OVER after the streams close; any exception is only printed, so no DOWN_OVER follows a
 * failure.
 */
package cn.com.renrovan.base.service;

import android.os.Handler;

import cn.com.renrovan.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到 DownService.apkFile
 */
public class DownLoadThread implements Runnable {
	private Handler mHandler;
	private String url;

	public DownLoadThread(Handler mHandler, String url) {
		this.mHandler = mHandler;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Constant.CONNECTION_TIMEOUT);
			conn.setReadTimeout(Constant.SOCKET_TIMEOUT);
			int length = conn.getContentLength();
			File file = new File(DownService.apkFile);
			file.getParentFile().mkdirs();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n, count = 0, last = -1;
			while ((n = is.read(buf)) != -1) {
				fos.write(buf, 0, n);
				count += n;
				// count*100L avoids int overflow; with length 10000, 4096 bytes read gives 40 and
				// 8192 gives 81, and an unknown length reports 0 once.
				int progress = length > 0 ? (int) (count * 100L / length) : 0;
				if (progress != last) {
					last = progress;
					mHandler.obtainMessage(DownService.DOWN_UPDATE, progress).sendToTarget();
				}
			}
			fos.close();
			is.close();
			mHandler.sendEmptyMessage(DownService.DOWN_OVER);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
