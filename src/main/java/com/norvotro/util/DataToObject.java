/*
 * Converts between plain Java objects and org.json or map data by reflection on public getters and
 * setters. ToJSONObject reads each getter into a JSONObject, recursing for nested beans and lists.
 * Each ToObj variant wraps its source in an IValidate lookup that prefixes every property name
 * with the type string. It then hands that lookup to _setObjectValue, which walks the setters and
 * converts each found value to the parameter type. Nested objects and lists recurse back through
 * ToObj, and no state is shared between calls.
 */
package com.norvotro.util;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataToObject {

	/**
	 * Hides whether values come from a HashMap or a JSONObject, so _setObjectValue has a single
	 * code path; both implementations prepend the caller's type prefix to the property name.
	 */
	private interface IValidate {
		boolean containsKey(String key);

		Object getValue(String key) throws Exception;
	}

	public static JSONObject ToJSONObject(Object inObj) {
		JSONObject obj = new JSONObject();
		if (inObj != null) {
			// Keys are property names taken from getter names, for example getUserName becomes
			// userName; getClass is excluded so the bean's Class is not serialized.
			HashMap<String, Method> map = new HashMap<String, Method>();
			Method[] ms = inObj.getClass().getMethods();
			String method;
			for (Method m : ms) {
				method = m.getName();
				if (method.startsWith("get") && m.getParameterTypes().length == 0 && !method.equals("getClass")) {
					// Only the fourth character is lowercased, so getURL becomes the key uRL.
					method = method.substring(3, 4).toLowerCase() + method.substring(4);
					map.put(method, m);
				}
			}
			Class<?> _class;
			List<?> rets;
			for (String key : map.keySet()) {
				Method m = map.get(key);
				_class = m.getReturnType();
				try {
					// List getters become JSONArrays, and the array is put only when the list is
					// non-null, so a null list leaves the key absent.
					if (List.class.isAssignableFrom(_class)) {
						JSONArray array = new JSONArray();
						rets = (List) m.invoke(inObj);
						if (rets != null) {
							obj.put(key, array);
							for (Object item : rets) {
								_class = item.getClass();
								// Here the element's runtime class decides: strings, boxed
								// numbers, booleans, Calendar and Date go in as they are, and any
								// other element is converted recursively into a nested JSONObject.
								if (_class == String.class || _class == int.class || _class == Integer.class
										|| _class == long.class || _class == Long.class || _class == double.class
										|| _class == Double.class || _class == float.class || _class == Float.class
										|| _class == boolean.class || _class == Boolean.class || _class == Calendar.class
										|| _class == Date.class) {
									array.put(item);
								} else {
									array.put(ToJSONObject(item));
								}
							}
						}
					} else {
						// Here the getter's declared return type decides; for any other type the
						// value recurses, and a null value becomes an empty JSONObject because
						// ToJSONObject returns an empty object for null input.
						if (_class == String.class || _class == int.class || _class == Integer.class
								|| _class == long.class || _class == Long.class || _class == Double.class
								|| _class == double.class || _class == Float.class || _class == float.class
								|| _class == Boolean.class || _class == boolean.class || _class == Calendar.class
								|| _class == Date.class) {
							obj.put(key, m.invoke(inObj));
						} else {
							obj.put(key, ToJSONObject(m.invoke(inObj)));
						}
					}
				} catch (Exception e) {
					// A failing getter is printed and its key skipped; the remaining keys are
					// still processed.
					e.printStackTrace();
				}
			}
		}
		return obj;
	}

	public static <T> T ToObj(HashMap<String, Object> map, T inObj) throws Exception {
		// An empty prefix means map keys must equal the property names exactly.
		return ToObj(map, inObj, "");
	}

	/**
	 * The prefix is prepended to every property name, so with type "user_" the setter setName
	 * reads the key "user_name"; the filled inObj itself is returned.
	 */
	public static <T> T ToObj(final HashMap<String, Object> map, T inObj, final String type) throws Exception {
		return _setObjectValue(inObj, new IValidate() {

			@Override
			public boolean containsKey(String key) {
				return map.containsKey(type + key);
			}

			@Override
			public Object getValue(String key) throws Exception {
				return map.get(type + key);
			}
		});
	}

	public static <T> T ToObj(JSONObject obj, T inObj) throws Exception {
		return ToObj(obj, inObj, "");
	}

	public static <T> T ToObj(final JSONObject obj, T inObj, final String type) throws Exception {
		return _setObjectValue(inObj, new IValidate() {

			@Override
			public boolean containsKey(String key) {
				return obj.has(type + key);
			}

			@Override
			public Object getValue(String key) throws Exception {
				return obj.get(type + key);
			}
		});
	}

	public static <T> ArrayList<T> ToObj(JSONArray obj, Class<T> _class) throws Exception {
		return ToObj(obj, _class, "");
	}

	public static <T> ArrayList<T> ToObj(JSONArray obj, Class<T> _class, String type) throws Exception {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < obj.length(); i++) {
			// Every element must be a JSONObject, and _class needs a public no-argument
			// constructor because one instance is created per element; the same prefix applies to
			// each.
			list.add(ToObj(obj.getJSONObject(i), _class.newInstance(), type));
		}
		return list;
	}

	private static <T> T _setObjectValue(T inObj, IValidate validate) throws Exception {
		// Overloaded setters share one name: map keeps the last one found, while methods lists the
		// name once per overload.
		HashMap<String, Method> map = new HashMap<String, Method>();
		Method[] ms = inObj.getClass().getMethods();
		ArrayList<String> methods = new ArrayList<String>();
		String method;
		for (Method m : ms) {
			method = m.getName();
			if (method.startsWith("set") && m.getParameterTypes().length == 1) {
				method = method.substring(3, 4).toLowerCase() + method.substring(4);
				map.put(method, m);
				methods.add(method);
			}
		}
		Method setter;
		Object value;
		for (String key : methods) {
			// Absent keys and null values leave the property untouched, so values already set on
			// inObj survive.
			if (validate.containsKey(key)) {
				value = validate.getValue(key);
				if (value != null) {
					setter = map.get(key);
					// A failed conversion or invoke is printed and only that property is skipped.
					try {
						Class<?> paramClass = setter.getParameterTypes()[0];
						// Matching classes, boxed integers bound for int or long parameters and
						// boxed booleans or doubles bound for their primitives pass straight
						// through (an Integer for a Long parameter is widened first); strings are
						// parsed into the parameter type.
						if (value.getClass() == paramClass) {
							setter.invoke(inObj, value);
						} else if (value.getClass() == Integer.class && paramClass == int.class) {
							setter.invoke(inObj, value);
						} else if (paramClass == Integer.class && value.getClass() == int.class) {
							setter.invoke(inObj, value);
						} else if ((value.getClass() == Long.class || value.getClass() == Integer.class || value
								.getClass() == int.class) && paramClass == long.class) {
							setter.invoke(inObj, value);
						} else if (paramClass == Long.class && (value.getClass() == long.class
								|| value.getClass() == Integer.class || value.getClass() == int.class)) {
							setter.invoke(inObj, ((Number) value).longValue());
						} else if ((value.getClass() == Boolean.class && paramClass == boolean.class)
								|| (value.getClass() == Double.class && paramClass == double.class)) {
							setter.invoke(inObj, value);
						} else if (value.getClass() == String.class) {
							String valueStr = (String) value;
							if (paramClass == String.class) {
								setter.invoke(inObj, valueStr);
							} else if (paramClass == Integer.class || paramClass == int.class) {
								setter.invoke(inObj, Integer.parseInt(valueStr));
							} else if (paramClass == Calendar.class) {
								setter.invoke(inObj, _getStringToCalendar(valueStr));
							} else if (paramClass == Date.class) {
								setter.invoke(inObj, _getStringToCalendar(valueStr).getTime());
							} else if (paramClass == Long.class || paramClass == long.class) {
								setter.invoke(inObj, Long.valueOf(valueStr));
							} else if (paramClass == Float.class || paramClass == float.class) {
								setter.invoke(inObj, Float.valueOf(valueStr));
							} else if (paramClass == Double.class || paramClass == double.class) {
								setter.invoke(inObj, Double.valueOf(valueStr));
							} else if (paramClass == Boolean.class || paramClass == boolean.class) {
								setter.invoke(inObj, Boolean.valueOf(valueStr));
							}
						} else if (value.getClass() == JSONObject.class) {
							// The parameter type needs a public no-argument constructor, and the
							// nested object is filled without the prefix, because the prefix is
							// not passed down.
							Object obj = paramClass.newInstance();
							ToObj((JSONObject) value, obj);
							setter.invoke(inObj, obj);
						} else if (List.class.isAssignableFrom(paramClass)
								&& (value.getClass() == JSONArray.class || List.class.isAssignableFrom(value.getClass()))) {
							Object obj = paramClass.newInstance();
							// The new list is passed to the setter before it is filled, and later
							// elements are added to that same instance.
							setter.invoke(inObj, obj);
							Method addMethod = null;
							// The first public one-parameter add method found supplies the
							// fallback element type.
							for (Method m : obj.getClass().getMethods()) {
								if (m.getName().equals("add") && m.getParameterTypes().length == 1) {
									addMethod = m;
									break;
								}
							}
							Class<?> elementClass;
							
							// element type is taken from the setter's generic signature when present
							String signature = setter.toGenericString();
							if(signature.indexOf("<") != -1  && signature.indexOf(">") != -1)
							{
								// For example, "public void
								// Foo.setItems(java.util.List<com.x.Item>)" yields "com.x.Item",
								// which Class.forName loads.
								elementClass = Class.forName(signature.split("<")[1].split(">")[0]);
							}
							else
								elementClass = addMethod.getParameterTypes()[0];
							Object element;
							if (value.getClass() == JSONArray.class) {
								JSONArray array = (JSONArray) value;
								for (int i = 0; i < array.length(); i++) {
									Object item = array.get(i);
									// Items whose class equals elementClass exactly are added
									// unchanged, JSONObjects are converted into new elementClass
									// instances, and items of any other class are dropped.
									if (item.getClass() == elementClass) {
										addMethod.invoke(obj, item);
									} else if (item.getClass() == JSONObject.class) {
										element = elementClass.newInstance();
										ToObj((JSONObject) item, element);
										addMethod.invoke(obj, element);
									}
								}
							} else {
								for (Object item : (List) value) {
									if (item.getClass() == elementClass) {
										addMethod.invoke(obj, item);
									} else if (item.getClass() == JSONObject.class) {
										element = elementClass.newInstance();
										ToObj((JSONObject) item, element);
										addMethod.invoke(obj, element);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return inObj;
	}

	private static Calendar _getStringToCalendar(String date) throws Exception {
		Calendar time = Calendar.getInstance();
		// A value of 10 characters or fewer is taken as a date alone and gets " 00:00:00"
		// appended, so the single pattern below parses it as midnight in the default time zone.
		if (date.length() <= 10) {
			date = date.trim() + " 00:00:00";
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		time.setTime(sDateFormat.parse(date));
		return time;
	}
}
