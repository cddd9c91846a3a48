/*
 * Reuses one Toast for every call. The first call creates it with a long or short duration. Later
 * calls only replace its text and show it again, so a later longYn is ignored and a new message
 * replaces the one on screen.
 */
package com.calrorix.joonangdaily.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Toast toast;

    public static void showToast(Context context, String text, boolean longYn) {
        if (context == null) return;
        try {
            if (toast == null) {
                if (longYn) {
                    toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                }
            } else {
                toast.setText(text);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
