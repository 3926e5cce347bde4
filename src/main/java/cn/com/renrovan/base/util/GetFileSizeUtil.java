/*
 * Sums the bytes of a file or, recursively, of every file under a folder, and formats the total
 * with one decimal in B, KB, MB or GB.
 */
package cn.com.renrovan.base.util;

import java.io.File;
import java.text.DecimalFormat;

public class GetFileSizeUtil {

	/** 文件或文件夹大小，自动换算单位 */
	public static String getAutoFileOrFilesSize(String path) {
		long size = getSize(new File(path));
		DecimalFormat df = new DecimalFormat("0.0");
		if (size < 1024) return size + "B";
		// Example: 1536 bytes gives 1.5KB.
		if (size < 1024 * 1024) return df.format(size / 1024.0) + "KB";
		if (size < 1024 * 1024 * 1024) return df.format(size / 1048576.0) + "MB";
		return df.format(size / 1073741824.0) + "GB";
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) return file.length();
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) size += getSize(f);
		}
		return size;
	}
}
