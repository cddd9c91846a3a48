/*
 * Static string helpers for emptiness checks, number formatting, HTML and %u escapes. Most
 * emptiness checks share isStringEmpty, where null, "" and "NoData" in any letter case count as
 * empty. isNullOrEmpty and NullOrEmptyToString apply their own rules instead.
 */
package com.calrorix.joonangdaily.util;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static String getString(String str, String defaultStr) {
        return isNotEmpty(str) ? str : defaultStr;
    }

    public static String removeAllSpace(String str) {
        // \s matches spaces, tabs and line breaks, and all of them are removed.
        return str.replaceAll("\\s", "");
    }

    public static String replaceAll(String str, String regex, String replacement) {
        // The added backslash makes a one-character pattern literal, so replaceAll("1.2", ".", "")
        // gives "12" rather than "".
        return isEmpty(str) ? str : str.replaceAll("\\" + regex, replacement);
    }

    public static String[] split(String str, String regex) {
        // Uses the same escaping as replaceAll, e.g. split("a|b", "|") gives ["a", "b"]; a null
        // str throws.
        return str.split("\\" + regex);
    }

    public static String convertStreamToString(InputStream inputStream) throws IOException {
        if (inputStream != null) {
            Writer writer = new StringWriter();

            // Reads UTF-8 text in 1024-character chunks. The stream is closed even when reading
            // fails, and a null stream gives "".
            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                inputStream.close();
            }

            return writer.toString();
        } else {
            return "";
        }
    }

    /**
     * True only when every argument is non-empty; with no arguments it returns true.
     */
    public static boolean isNotEmpty(String... str) {
        for (String s : str) {
            if (isStringEmpty(s)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every argument is empty; it is also true with no arguments.
     */
    public static boolean isEmpty(String... str) {
        for (String s : str) {
            if (!isStringEmpty(s)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when at least one argument is empty; false with no arguments.
     */
    public static boolean containsEmpty(String... str) {
        for (String s : str) {
            if (isStringEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isStringEmpty(String s) {
        return s == null || s.length() == 0 || s.equalsIgnoreCase("NoData");
    }

    public static boolean isNullOrEmpty(String a) {

        // Whitespace-only text counts as empty here, but "NoData" does not.
        return !(a != null && a.trim().length() > 0);
    }

    // 문자열이 null이거나 빈문자열이면 기본값을 반환한다
    public static String NullOrEmptyToString(String str, String defaultStr) {
        // Unlike getString, this keeps whitespace-only text and "NoData".
        if (str == null || str.length() == 0) {
            str = defaultStr;
        }

        return str;
    }

    public static String getImageExtenstion(String image_file) {
        if (isNullOrEmpty(image_file)) {
            return null;
        }

        else if (image_file.lastIndexOf(".") > 0) {
            // Requiring an index above 0 rules out a name whose only dot comes first, so "a.jpg"
            // gives "jpg" while ".jpg" and "jpg" give null.
            return image_file.substring(image_file.lastIndexOf(".") + 1);
        }

        return null;
    }

    public static String getNumberToMoney(String number) {
        String rtn = "0";
        if (isNullOrEmpty(number)) {
            return rtn;
        }
        try {
            DecimalFormat decFormat = new DecimalFormat("###,###,###,###");
            // Groups thousands and prints no decimals, e.g. "1234567" gives "1,234,567"; text that
            // does not parse as a number gives "0".
            rtn = decFormat.format(Double.parseDouble(number));
        }catch (Exception e){}
        return rtn;
    }

    public static String changeSap(String str, String target, String sap){
        String rtn = "";
        // The target becomes "___" before splitting, then blank pieces are dropped and the rest
        // joined by sap, e.g. ("a,,b", ",", "/") gives "a/b". Text that already holds "___" is
        // split there too.
        str = str.replace(target,"___");
        String[] strArr = str.split("___");
        for(int i = 0 ; i < strArr.length; i++){
            if(!isNullOrEmpty(strArr[i])){
                if(!isNullOrEmpty(rtn)){
                    rtn+=sap;
                }
                rtn+=strArr[i];
            }
        }
        return rtn;
    }

    public static String addZero(String string){
        // Empty or blank input counts as 0, and non-numeric text throws NumberFormatException; "7"
        // gives "07" and "123" stays "123".
        return addZero(Integer.valueOf(isNullOrEmpty(string) ? "0" : string).intValue());
    }

    public static String addZero(int num){
        return String.format(Locale.KOREA, "%02d", num);
    }

    public static String limit(String str, int num, String limiter){
        if(StringUtils.isNotEmpty(str)) {
            // Cuts to num characters and appends limiter only when the text is longer, e.g.
            // ("abcdef", 3, "...") gives "abc..."; empty input, including "NoData", gives "".
            if(str.length() > num) str = str.substring(0, num)+limiter;
        } else str = "";
        return str;
    }

    public static String removeHtml(String str){
        if(str == null) return "";
        // The lazy match removes each tag from "<" to the nearest ">", e.g. "<b>hi</b>" gives
        // "hi"; null gives "".
        return str.replaceAll("\\<.*?\\>", "");
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html){

        // Below Android N the one-argument form is used; from N on, the legacy mode gives the same
        // paragraph handling.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Html.fromHtml(html);
        }
        else {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
    }

    public static String toString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();

        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                // Each entry is written as "key"="value" followed by ", ", including after the
                // last one; a null bundle gives "".
                sb.append('"')
                        .append(key)
                        .append("\"=\"")
                        .append(bundle.get(key))
                        .append("\", ");
            }
        }
        return sb.toString();
    }

    public static String decode(String str) {
        String regex = "%u([0-9a-f]{4})";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        StringBuffer sb = new StringBuffer(str.length());
        while(m.find()) {
            // Each %uXXXX escape, with hex digits in either case, becomes its single UTF-16
            // character, e.g. "%u0041" gives "A". quoteReplacement keeps a "$" or "\" in the
            // result from being read as group syntax.
            int i = Integer.parseInt(m.group(1),16);
            m.appendReplacement(sb, Matcher.quoteReplacement(Character.toString((char) i)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The private constructor prevents instances; all members are used statically.
     */
    private StringUtils(){}
}
