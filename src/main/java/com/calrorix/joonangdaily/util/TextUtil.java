/*
 * Static helpers that put text into Android text views, wrap it to a width, and color or highlight
 * part of it. Line wrapping works in two ways. applyNewLineCharacter queues getNewLineCharacter on
 * the view, so it measures against the view's laid-out width and writes the result back.
 * shrinkWithWordUnit breaks at spaces against a width the caller passes in, using one shared
 * measuring paint that is set up again from the given view on each call. The span helpers mark the
 * first occurrence of a substring.
 */
package com.calrorix.joonangdaily.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class TextUtil {

    /**
     * A null view is ignored, and a string that StringUtils reports as empty is written as "".
     */
    public static void setText(TextView textView, String str) {
        if (textView != null) {
            str = StringUtils.isEmpty(str) ? "" : str;
            textView.setText(str);
        }
    }

    /**
     * 텍스트 커서 앞에 문자열 붙이기
     */
    public static void insertText(EditText editText, String textToInsert) {
        // getSelectionStart and getSelectionEnd return -1 when there is no cursor, so both are
        // clamped to 0. min and max handle a selection made backwards. If a range is selected, the
        // inserted text replaces it.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), textToInsert, 0, textToInsert.length());
    }

    public static String replaceDoubleQuotes(String str) {
        // Replaces curly opening and closing double quotes with straight ones. An empty or null
        // string comes back unchanged.
        return StringUtils.isNotEmpty(str) ? str.replaceAll("“", "\"").replaceAll("”", "\"") : str;
    }

    /**
     * 텍스트 글자줄 처리
     *
     * @param tv      - 보여줄 텍스트뷰
     * @param saveStr - 글자줄을 만들 string 값
     * @param maxLine - 몇줄까지 글자줄 처리를 할지
     */
    public static String getNewLineCharacter(TextView tv, String saveStr, int maxLine) throws Exception {
        // Each line is as many characters as breakText says fit in the view width. If a newline
        // falls inside that chunk after its first character, the line ends there and that newline
        // is dropped. Lines are joined with "\n". For example, if five characters fit,
        // "abcdefghij" with maxLine 0 gives "abcde\nfghij". With maxLine 1 it gives "abc...". A
        // null view or empty text returns "".
        if (tv == null) return "";
        Paint pt = tv.getPaint();
        int index;
        String temp;
        if (StringUtils.isNotEmpty(saveStr)) {
            int line = 0;
            String newStr = "";
            // The whole view width is the measuring limit, so padding is not subtracted.
            int frameWidth = tv.getWidth();
            LoggingUtils.error("frameWidth=" + frameWidth);
            float cWidth = frameWidth;

            // At least one character a line, so a view narrower than one character (or not yet
            // laid out, width 0) still moves through the text.
            index = Math.max(1, pt.breakText(saveStr, true, cWidth, null));
            temp = saveStr.substring(0, index);
            int breakIndex = temp.indexOf("\n");
            // replaceFirst removes exactly the newline that indexOf found, because it is the first
            // one. The next line then starts with the character after it.
            if (breakIndex > 0) {
                index = breakIndex;
                temp = saveStr.replaceFirst("\n", "");
                saveStr = temp;
            }

            newStr = saveStr.substring(0, index);
            line++;
            while (true) {
                // Drops the characters already placed on a line. The loop ends when nothing is
                // left.
                temp = saveStr.substring(index, saveStr.length());
                saveStr = temp;
                if (saveStr.length() == 0) {
                    break;
                }
                line++;
                // A maxLine of 0 or less means no line limit.
                if (maxLine > 0 && line == maxLine + 1) {
                    // The last two characters are swapped for "...". For example, a last line
                    // "abcdef" becomes "abcd..."; shorter text becomes just "...".
                    newStr = newStr.substring(0, Math.max(0, newStr.length() - 2)) + "...";
                    LoggingUtils.error("save=" + newStr);
                    break;
                }
                index = Math.max(1, pt.breakText(saveStr, true, cWidth, null));
                temp = saveStr.substring(0, index);
                int br2 = temp.indexOf("\n");
                // The line is cut just before the newline, and that newline is removed from the
                // remaining text.
                if (br2 > 0) {
                    index = br2;
                    temp = saveStr.substring(0, index);
                    saveStr = saveStr.replaceFirst("\n", "");
                }
                newStr = newStr + "\n" + temp;
                LoggingUtils.error("save=" + newStr);
            }
            return newStr;
        }
        return "";

    }

    /**
     * Running inside post lets the view be laid out first, so getWidth is no longer 0. If the
     * measurement throws, newStr stays "" and the view is cleared.
     */
    public static void applyNewLineCharacter(final TextView textView, final String str, final int maxLine) {
        if (textView == null) return;
        // TextView 의 높이가정해질때 무조건하고 개행처리한다.
        textView.post(new Runnable() {
            @Override
            public void run() {
                String newStr = "";
                try {
                    newStr = getNewLineCharacter(textView, str, maxLine);
                    LoggingUtils.warning("newStr=" + newStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                textView.setText(newStr);
            }
        });
    }

    /**
     * Created lazily on the first call and shared by every later call. Text size and typeface are
     * overwritten from each caller's view.
     */
    private static Paint mStaticMeasurePaint;

    /**
     * Newlines are removed first and words are split on single spaces. A word that is wider than
     * max on its own still gets its own line and is not broken. Example with max 100, each word 40
     * wide and each space plus word 50: "aa" gives 40, " bb" gives 90 and stays, " cc" would make
     * 140, so the result is "aa bb\ncc".
     */
    public static String shrinkWithWordUnit(TextView textView, String text, float max) {

        if (mStaticMeasurePaint == null) {
            mStaticMeasurePaint = new TextPaint();
        }
        mStaticMeasurePaint.setTextSize(textView.getTextSize());
        mStaticMeasurePaint.setTypeface(textView.getTypeface());

        String[] spaces = text.replace("\n", "").split(" ");
        int totalSize = 0;

        String result = "";
        for (String space : spaces) {
            if (totalSize + mStaticMeasurePaint.measureText(" " + space) > max) {
                result += "\n" + space;
                totalSize = (int) mStaticMeasurePaint.measureText(space);
            } else {
                if(result.equals("")) {
                    result += space;
                    totalSize = (int) mStaticMeasurePaint.measureText(space);
                }else {
                    result += " " + space;
                    totalSize += mStaticMeasurePaint.measureText(" " + space);
                }
            }
        }

        return result;
    }

    /**
     * Colors the first occurrence of colorTxt. Example: source "hello world" with colorTxt "world"
     * colors 6 to 11. If colorTxt is not found, the span starts at 0 and covers colorTxt.length()
     * characters. If setSpan throws, the exception is caught and the text is shown without color.
     * Only the colored branch makes the view visible.
     */
    public static void inputSpanColorText(TextView att_txt_val, String source, String colorTxt, int selectedColor) {
        LoggingUtils.warning("colorTxt=" + colorTxt);
        if (StringUtils.isNotEmpty(colorTxt)) {
            int startIndex = source.indexOf(colorTxt);
            startIndex = startIndex >= 0 ? startIndex : 0;
            int endIndex = startIndex + colorTxt.length();
            endIndex = endIndex >= 0 ? endIndex : 0;
            SpannableStringBuilder spannable = new SpannableStringBuilder(source);
            ForegroundColorSpan span = null;
            try {
                span = new ForegroundColorSpan(selectedColor);
                spannable.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            att_txt_val.setVisibility(View.VISIBLE);
            att_txt_val.setText(spannable);
        } else {
            att_txt_val.setText(source);
        }
    }

    /**
     * Only the first match gets the fixed background color. If either string is empty or the
     * keyword is absent, the view's text is left untouched.
     */
    public static void highlightTextPart(TextView textView, String fullText, String keyword) {
        LoggingUtils.error("keyword=" + keyword + ", fulltext=" + fullText);
        if (StringUtils.isNotEmpty(fullText) && StringUtils.isNotEmpty(keyword)) {
            int startIndex = fullText.indexOf(keyword);
            LoggingUtils.error("startIndex=" + startIndex);
            if (startIndex < 0) return;
            int endIndex = startIndex + keyword.length();

            Spannable spanText = new SpannableString(fullText);
            spanText.setSpan(new BackgroundColorSpan(Color.parseColor("#F9E5B2")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spanText);
        }
    }

}
