/*
 * Builds a check string from the Param values concatenated in list order with no separator, then
 * Constant.KEY. The result is hashed with MD5 over UTF-8 and written as 32 lowercase hex digits,
 * or "" on failure.
 */
package cn.com.renrovan.base.util;

import cn.com.renrovan.Constant;
import cn.com.renrovan.beans.Param;

import java.security.MessageDigest;
import java.util.List;

public class MD5Tools {

	/** 参数校验串 chdata */
	public static String GetMD5(List<Param> params) {
		StringBuilder sb = new StringBuilder();
		for (Param p : params) {
			sb.append(p.getValue());
		}
		sb.append(Constant.KEY);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
