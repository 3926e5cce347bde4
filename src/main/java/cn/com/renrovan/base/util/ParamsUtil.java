/*
 * Builds request parameters from a bean by reflection and validates bean fields. getParamsFromObj
 * reads each declared field's value through its getter, adds the stored session and a checksum,
 * and appends JsonParam fields last. isAllParamsFull checks the same getter values against
 * ParamType rules.
 */
package cn.com.renrovan.base.util;

import android.annotation.SuppressLint;
import android.util.Log;

import cn.com.renrovan.base.JsonParam;
import cn.com.renrovan.base.NotParam;
import cn.com.renrovan.base.ParamType;
import cn.com.renrovan.beans.Param;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ParamsUtil {
	/**
	 * 
	 * @Description: 通过反射获取获取key-value队
	 * @param obj
	 * @return
	 */
	public static List<Param> getParamsFromObj(Object obj) {
		List<Param> params = new ArrayList<Param>();
		try {
			Class<?> clazz = obj.getClass();// 获取这个类
			Field[] fields = clazz.getDeclaredFields();// 获取改类所有类成员
			for (Field field : fields) {

				// Plain fields go first because only they, plus usersession, feed the chdata
				// checksum.
				if (!field.isAnnotationPresent(NotParam.class) && !field.isAnnotationPresent(JsonParam.class)) {
					params.add(new Param(field.getName(), getFieldValueByName(field.getName(), obj)));
				}
			}
			boolean isHasusersession = false;
			for (Param p : params) {
				if (p.getName().equals("usersession")) {
					isHasusersession = true;
					break;
				}
			}
			// A bean's own usersession field wins; otherwise the saved session value is added,
			// which is "" when none is saved.
			if (!isHasusersession) {
				params.add(new Param("usersession", SpUtil.get("session")));
			}
			// Computed before JsonParam fields are appended, so those fields never enter the
			// checksum.
			params.add(new Param("chdata", MD5Tools.GetMD5(params)));

			for (Field field : fields) {
				if (field.isAnnotationPresent(JsonParam.class)) {
					params.add(new Param(field.getName(), getFieldValueByName(field.getName(), obj)));
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * 
	 * @Description: 根据成员名取数据
	 * @param fieldName
	 * @param o
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	static public String getFieldValueByName(String fieldName, Object o) {
		try {
			// Builds a getter name, e.g. "phone" gives "getPhone"; getMethod finds only public
			// getters.
			String firstLetter = fieldName.substring(0, 1).toUpperCase();
			String getter = "get" + firstLetter + fieldName.substring(1);
			Method method = o.getClass().getMethod(getter);
			// Any failure, including a missing getter or a getter returning a non-String, falls to
			// the catch and yields "".
			String value = (String) method.invoke(o);
			if (CommUtil.isEmpty(value)) {
				value = "";
			}
			return value;
		} catch (Exception e) {
			System.out.println(fieldName + "属性不存在");
			return "";
		}
	}

	public static String stringFilter(String str) {
		String regEx = "[`~!@#$%^&*+=|{}''\\[\\]<>/?~@#￥%……&*（）——+|{}【】‘”“’、？|]";
		// Deletes every character listed in the class and leaves all other characters in place.
		str = str.replaceAll(regEx, "");
		return str;
	}

	/**
	 * 
	 * @Description: 反射判断对象的属性都是不是空的。
	 * @param obj
	 * @return
	 */
	public static boolean isAllParamsFull(Object obj, String NotCareFieldsString) {
		boolean isfull = true;
		try {
			Class<?> clazz = obj.getClass();// 获取这个类
			Field[] fields = clazz.getDeclaredFields();// 获取改类所有类成员
			for (Field field : fields) {

				// NotCareFieldsString is matched by substring, so "phone,code" also skips a field
				// named "one".
				if (!field.isAnnotationPresent(NotParam.class) && !NotCareFieldsString.contains(field.getName())) {
					String fieldValue = getFieldValueByName(field.getName(), obj);
					if (field.isAnnotationPresent(ParamType.class)) {
						ParamType.Type mType = field.getAnnotation(ParamType.class).type();
						String name = field.getAnnotation(ParamType.class).name();
						// Annotated fields fail with a toast naming the ParamType name; ParamType
						// types other than PHONE and STRING pass unchecked.
						if (mType == ParamType.Type.PHONE) {
							if (!CommUtil.isMobileNO(fieldValue)) {
								ToastUtils.show(name + "格式不对！");
								return false;
							}
						} else if (mType == ParamType.Type.STRING) {
							if (CommUtil.isEmpty(fieldValue)) {
								ToastUtils.show(name + "不能为空！");
								return false;
							}
						}
					}else{
						// 注释段的意思是如果是必选的没有注释参数 字符串不为空。
						if (CommUtil.isEmpty(fieldValue)) {
							// Unannotated empty fields stop the scan and return false without a
							// toast, only logging the field name.
							isfull = false;
							Log.e("Empty", field.getName() + ":" + getFieldValueByName(field.getName(), obj));
							break;
						}
					}
				}

			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return isfull;
	}
}
