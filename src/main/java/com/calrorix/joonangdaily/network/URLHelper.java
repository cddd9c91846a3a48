/*
 * Small URL helpers: one appends a single query parameter, the other gives the current time in
 * milliseconds as a string.
 */
package com.calrorix.joonangdaily.network;

import android.net.Uri;

import com.calrorix.joonangdaily.util.LoggingUtils;
import com.calrorix.joonangdaily.util.StringUtils;

public class URLHelper {

    public static String TAG = URLHelper.class.getSimpleName();


    /**
     * 파라미터 추가
     */
    public static String addParam(String url, String param) {
        String ret = url;

        if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(param)) {
            Uri uri = Uri.parse(url);
            String query = uri.getQuery();
            LoggingUtils.error("uri query=" + query);
            if (StringUtils.isEmpty(query)) {
                ret += "?" + param;
            } else {
                ret += "&" + param;
            }
        }

        return ret;
    }

    /**
     * 현재 시각(ms)을 문자열로 반환
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
