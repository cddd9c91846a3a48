package com.calrorix.joonangdaily.network;

public class APIHelper {

    /**
     * The click action of the last push, kept for the process.
     */
    private static String clickAction;

    public static void setclickAction(String clickAction) {
        APIHelper.clickAction = clickAction;
    }
}
