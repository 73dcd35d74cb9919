/*
 * Static helpers that read values from org.json objects and arrays. They log the error and return
 * a default instead of throwing. Dotted paths such as "a.b.c" reach into nested objects, and the
 * list and map builders at the end apply them to each element.
 */
package com.bribetia.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {
	
	
	/**
	 * "a.b.c" walks getJSONObject("a"), then getJSONObject("b"), then getString("c"). A missing
	 * key or wrong type is logged, and "" is returned.
	 */
	public static String getAttrFromJson(JSONObject data,String attr){
		String s = "";
		try {
			if(attr.indexOf(".") == -1){
				s = data.getString(attr);
			} else {
				String[] aryAttr = attr.split("\\.");
				JSONObject tmpData = data;
				for(int i=0; i<aryAttr.length; i++){
					if(i == aryAttr.length - 1){
						s = tmpData.getString(aryAttr[i]);
					} else {
						tmpData = tmpData.getJSONObject(aryAttr[i]);		
					}
				}
			}
		} catch (Exception e) {
			Log.e("get json string", e.getMessage());		
		}
		return s;
	}
	
	/**
	 * Uses the same path walk and returns 0 on any failure, so the boxed result is never null.
	 */
	public static Integer getAttrFromJsonForInt(JSONObject data,String attr){
		int s = 0;
		try {
			if(attr.indexOf(".") == -1){
				s = data.getInt(attr);
			} else {
				String[] aryAttr = attr.split("\\.");
				JSONObject tmpData = data;
				for(int i=0; i<aryAttr.length; i++){
					if(i == aryAttr.length - 1){
						s = tmpData.getInt(aryAttr[i]);
					} else {
						tmpData = tmpData.getJSONObject(aryAttr[i]);		
					}
				}
			}
		} catch (Exception e) {
			Log.e("get json string", e.getMessage());		
		}
		return s;
	}
	
	/**
	 * The value is put into data in place. The return value is always null, whether or not the put
	 * succeeds.
	 */
	public static String setAttrIntoJson(JSONObject data,String key,String value){
		String s = null;
		try {
			data.put(key, value);
		} catch (Exception e) {
			Log.e("set json string", e.getMessage());		
		}
		return s;
	}
	
	
	
	/**
	 * Returns null when the index is bad, but "" when the element exists and the attribute does
	 * not, since getAttrFromJson handles that case.
	 */
	public static String getAttrFromJArray(JSONArray ary,int index,String attr){
		String str = null;
		try {
			str = getAttrFromJson(ary.getJSONObject(index), attr);
		} catch (Exception e) {
			Log.e("get json string", e.getMessage());
		}
		return str;
	}
	
	/**
	 * Appends in array order. If an element fails, the ones added before it stay in lst.
	 */
	public static void populateJAry2Lst(JSONArray ary,List<String> lst){
		try {
			for(int i=0; i<ary.length(); i++){
				lst.add(ary.getString(i));
			}
		} catch (Exception e) {
			Log.e("get json string", e.getMessage());
		}
	}
	
	/**
	 * Returns null when the text is not a JSON object or has no such key.
	 */
	public static String getAttrOfJSONStr(String jsonStr,String attr){
		String str = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			str = jsonObj.getString(attr);
		} catch (Exception e) {
			Log.e("get json string", e.getMessage());
		}
		return str;
	}
	
	
	public static JSONArray getJAryFrom(JSONArray ary,int index){
		JSONArray result = null; 
		try {
			result = ary.getJSONArray(index);
		} catch (Exception e) {
			Log.e("getJAryFrom",e.getMessage());
		}
		return result;
	}
	
	public static String getValueFrom(JSONArray ary,int index){
		String result = null; 
		try {
			result = ary.getString(index);
		} catch (Exception e) {
			Log.e("getValueFrom",e.getMessage());
		}
		return result;
	}
	
	
	
	public static JSONArray getJAryFrom(JSONObject obj,String attrName){
		JSONArray result = null; 
		try {
			result = obj.getJSONArray(attrName);
		} catch (Exception e) {
			Log.e("getJAryFrom(JSONObject obj, String attrName)",e.getMessage());
		}
		return result;
	}
		
	
	public static JSONObject getJObjFrom(JSONArray ary,int index){
		JSONObject result = null; 
		try {
			result = ary.getJSONObject(index);
		} catch (Exception e) {
			Log.e("getJAryFrom",e.getMessage());
		}
		return result;
	}
	
	
	/**
	 * Both ends are inclusive: start 2 and end 4 copy elements 2, 3 and 4.
	 */
	public static JSONArray getSubJSONArray (JSONArray ary,int startIndex, int endIndex){
		JSONArray result = new JSONArray(); 
		try {
			for(int i=startIndex; i<=endIndex; i++){
				result.put(getJObjFrom(ary, i));
			}
		} catch (Exception e) {
			Log.e("getJAryFrom",e.getMessage());
		}
		return result;		
	}
	
	
	
	/**
	 * JSONArray转换为List<Map<String, Object>>
	 * @param jsonArray
	 * @param item需要的字段
	 * @return
	 */
	public static List<Map<String, Object>> getDataWithJSONarray(JSONArray jsonArray,String[] item){  
        // Each array element becomes a map from every requested field to its string. A missing
        // field maps to "", and an element that is not an object maps every field to null.
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();  
        for (int i=0;i<jsonArray.length();i++){  
            Map<String, Object> map = new HashMap<String, Object>();  
      
            for(int j = 0;j<item.length;j++){
                String str=JSONUtil.getAttrFromJArray(jsonArray,i,item[j]);  
                map.put(item[j], str);
            }
            data.add(map);  
        }  
		return data;  
    }

	
	/**
	 * JSONObject转换为Map<String, String>
	 * @param jsonObject
	 * @param item需要的字段
	 * @return
	 */
	public static Map<String, String> getDataWithJSONObject(JSONObject jsonObject,String[] item){  
        // Keys are the requested path strings as given, so "a.b" is stored under "a.b" with the
        // nested value.
        Map<String, String> map = new HashMap<String, String>();  
      
            for(int j = 0;j<item.length;j++){
                String str=JSONUtil.getAttrFromJson(jsonObject, item[j]);  
                map.put(item[j], str);
            }
		return map;  
    }
	

}
