package cn.com.renrovan.base.util;

import com.google.gson.Gson;

public class JsonUtil {

	public static String object2Json(Object obj) {
		return new Gson().toJson(obj);
	}
}
