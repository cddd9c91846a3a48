/*
 * Turns a String map into either a URL query string or a Bundle. Only values are URL-encoded as
 * UTF-8, and keys go in as they are. Pairs follow the map's key iteration order. For example, {q:
 * "a b"} gives "q=a+b". A null value is concatenated as "key=null". getBundleFromMap copies each
 * entry as a string.
 */
package com.calrorix.joonangdaily.util;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class UrlDataParseUtil {

	public static String TAG = UrlDataParseUtil.class.getSimpleName();

	public static String getURLParamsFromMap(Map<String, String> params) {
		if(params == null) return "";
		String result = "";
		String value = "";
		for(String key: params.keySet())
		{
			value = params.get(key);
			try {
				value = StringUtils.isNotEmpty(value) ? URLEncoder.encode(value, "utf-8") : value;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(result.equals("")){
				result = key + "=" + value;
			}else{
				result += "&" + key + "=" + value;
			}
		}
		return result;
	}

	public static Bundle getBundleFromMap(Map<String, String> map)
	{
		String key = "";
		
		Bundle url_params = new Bundle();
		
		for(Iterator<String> iter = map.keySet().iterator(); iter.hasNext();)
		{
			key = iter.next();
			
			url_params.putString(key, map.get(key));
		}
		
		return url_params;
	}


}
