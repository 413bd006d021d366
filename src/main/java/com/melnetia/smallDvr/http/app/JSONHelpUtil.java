/*
 * Wraps a JSONObject so that typed reads fall back to defaults instead of throwing JSONException.
 * Most getters check has() first and only print a conversion error rather than passing it on.
 * Callers get an empty string, 0 or an empty array, but the object and raw getters can still
 * return null.
 */
package com.melnetia.smallDvr.http.app;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject帮助类，主要目的是为解决Null问题
 *
 */
public class JSONHelpUtil {
	private static final String DEFAULT_STRING_VALUE = "";
	private static final int DEFAULT_INT_VALUE = 0;

	private JSONObject jo = null;

	public JSONHelpUtil(JSONObject obj)
	{
		jo = obj;
	}

	public JSONObject getJo() {
		return jo;
	}
	
	/**
	 * 获取JSONObject，默认为空对象
	 */
	public JSONObject getJSONObject(String strName)
	{
		// A null object or key gives null here, while a missing key or a value that is not an
		// object gives a new empty JSONObject, so callers must handle both results.
		if(jo == null || strName == null)
			return null;
		
		JSONObject tmpJo = new JSONObject();
		if(jo.has(strName))
		{
			try {
				tmpJo = jo.getJSONObject(strName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return tmpJo;
	}
	
	/**
	 * 获取JSONArray
	 */
	public JSONArray getJSONArray(String strName)
	{
		if(jo == null || strName == null)
			return new JSONArray();
		
		// Every failure path returns a new empty array, so a caller can iterate over the result
		// without a null check.
		JSONArray tmpJSONArray = new JSONArray();
		if(jo.has(strName))
		{
			try {
				tmpJSONArray = jo.getJSONArray(strName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return tmpJSONArray;
	}
	
	/**
	 * 通过key获取到数据，返回类型为Object
	 */
	public Object getObject(String strName)
	{
		// Unlike the other getters, this one does not check has(), so a missing key returns null
		// after the JSONException is printed.
		Object object = null;
		try {
			object = jo.get(strName);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	/**
	 * 通过key获取到数据，返回类型为String
	 */
	public String getString(String strName)
	{
		if(jo == null || strName == null)
			return DEFAULT_STRING_VALUE;
		
		String str = DEFAULT_STRING_VALUE;
		
		if(jo.has(strName))
		{
			try {
				str = jo.getString(strName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// A JSON null can come back as the text "null", so it is mapped to "" as well; e.g.
			// {"name":null} yields "", not "null".
			if(str == null || "null".equals(str))
				str = DEFAULT_STRING_VALUE;
		}
		
		return str;
	}
	
	/**
	 * 通过key获取到数据，返回类型为int
	 */
	public int getInt(String strName)
	{
		if(jo == null || strName == null)
			return DEFAULT_INT_VALUE;
		
		int iInt = DEFAULT_INT_VALUE;
		
		if(jo.has(strName))
		{
			try {
				// getInt converts numeric text and truncates doubles, e.g. "42" gives 42 and 3.9
				// gives 3; a value that is not numeric leaves the default 0.
				iInt = jo.getInt(strName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return iInt;
	}

	/**
	 * 通过key获取到数据，返回类型为boolean
	 */
	public boolean getBoolean(String strName)//TODO 没有做什么
	{
		if(jo == null)
			return false;
		
		boolean b = false;
		
		return b;
	}
}
