package cn.com.renrovan.base.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

	/** Writes the object's bean properties, through its getters, as JSON. */
	public static String object2Json(Object obj) {
		// Uses fastjson with no extra serializer features.
		return JSON.toJSONString(obj);
	}
}
