/*
 * Converts a string map into a URL query string or into an Android Bundle.
 */
package com.calrorix.joonangdaily.util;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class DataUtil {

    public static String TAG = DataUtil.class.getSimpleName();

    /**
     * Map to URL query string
     */
    public static String getURLParamsFromMap(Map<String, String> params) {
        // Values are URL-encoded as UTF-8, so a space becomes "+", but keys are not encoded.
        // Values that are empty by StringUtils rules are written raw, so null becomes "null".
        // Pairs follow the map's iteration order, e.g. {q:"a b"} gives "q=a+b", and a null map
        // gives "".
        String join = "";
        if (params == null) return join;
        for (String key : params.keySet()) {
            String v = params.get(key);
            try {
                v = StringUtils.isNotEmpty(v) ? URLEncoder.encode(v, "utf-8") : v;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (join.equals("")) {
                join = key + "=" + v;
            } else {
                join += "&" + key + "=" + v;
            }
        }
        return join;
    }

    public static Bundle getBundleFromMap(Map<String, String> params) {
        // Copies every entry as a string extra; a null map throws a NullPointerException.
        Bundle bundle = new Bundle();
        for (String key : params.keySet()) {
            bundle.putString(key, params.get(key));
        }
        return bundle;
    }
}
