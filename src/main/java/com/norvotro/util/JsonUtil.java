package com.norvotro.util;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {
	/**
	 * java对象直接转换成JSON字符串
	 * 
	 * @param bean
	 * @return
	 */
	public static String bean2json(Object bean) {
		// 使用真正的java对象作为参数
		return JSON.toJSONString(bean);
	}

	/**
	 * json字符串转换成java List类型对象
	 * 
	 * @param json json字符串
	 * @param type bean类型
	 * @return List类型
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> json2BeanArray(String json, Class<?> type) {

		List<T> beans = null;

		// A JSON array routes to parseArray; otherwise the single object is wrapped in a
		// one-element list. json must not be null.
		if (!json.trim().startsWith("[")) {
			beans = new ArrayList<T>();
			beans.add((T) JSON.parseObject(json, type));
		} else {
			beans = (List) JSON.parseArray(json, type);
		}

		return beans;
	}

	/**
	 * json字符串转换成java的Bean类型对象
	 * 
	 * @param json json字符串
	 * @param type bean类型
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T json2Bean(String json, Class<?> type) {
		return (T) JSON.parseObject(json, type);
	}

}
