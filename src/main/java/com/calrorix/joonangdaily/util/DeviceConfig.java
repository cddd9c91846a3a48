/*
 * Caches the application context and display metrics in static fields that INIT fills once, and
 * adds device, storage, keyboard and status-bar helpers. INIT must run before traceInfo, which
 * reads appContext, and before any code reads the size fields, which stay zero until then. Later
 * INIT calls return at once, so the values always describe the display at the first call.
 */
package com.calrorix.joonangdaily.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class DeviceConfig {

	private final static String TAG = DeviceConfig.class.getSimpleName();

	/**
	 * Set only by the first INIT; a non-null value also marks the class as already initialized.
	 */
	public static Context appContext = null; // Application Context
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int widthPixels = 0;
	public static int heightPixels = 0;
	public static int densityDpi = 0;
	public static float density = 0;
	public static float widthRatioByResolution = 0;

	public static void INIT(Context context){

		LoggingUtils.debug("context : "+context);
		// Returning here skips reading the display, so the metrics are never refreshed after the
		// first call, not even after a rotation.
		if(appContext != null ) return;

		appContext = context;

		// 1. Display Size
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// The display's own width and height, and the metrics' pixel sizes, are both kept, each
		// read from the same default display.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		densityDpi = dm.densityDpi;
		density = dm.density;

		// Width relative to a 320-pixel baseline, e.g. a screen 1080 pixels wide gives 3.375.
		widthRatioByResolution = screenWidth/320F;

	}

	/*******************************************************************
	 * 정보 가져오기
	 *******************************************************************/

	public static void traceInfo(){

		// Id, orientation, pixel format and refresh rate are read from the display again, but the
		// sizes come from the values INIT cached. The report is logged at error level and only
		// when LoggingUtils is in dev mode.
		Display display = ((WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		String append = new StringBuffer()
							.append("\n===================================\n")
							.append("Window display id=" + display.getDisplayId() +"\n")
							.append("Window orientation=" + display.getOrientation() +"\n")
							.append("Window pixel format=" + display.getPixelFormat() +"\n")
							.append("Window refresh rate=" + display.getRefreshRate() +"\n")
							.append("Window width:height=" + screenWidth +":"+ screenHeight+"\n")
							.append("Window width:height pixels=" + widthPixels + " : "+ heightPixels +"\n")
							.append("density=" + density + "  densityDpi=" +densityDpi+"\n")
							.append("widthRatioByResolution="+widthRatioByResolution +"\n")
							.append("===================================\n")
							.append("NativeHeapSize size="+Debug.getNativeHeapSize()+"\n")
							.append("NativeHeapFreeSize size="+Debug.getNativeHeapFreeSize()+"\n")
							.append("NativeHeapAllocatedSize size="+Debug.getNativeHeapAllocatedSize()+"\n").toString();

		LoggingUtils.error(append);
	}


	public static int getDeviceVersionCode(){
		return Build.VERSION.SDK_INT;
	}
	public static String getDeviceOS(){
		// Prefixes the user-visible release string, e.g. release "10" gives "android_10".
		return "android_" + Build.VERSION.RELEASE;
	}
	public static boolean isSDcardMounted(){
		// True only for the fully mounted read-write state; a read-only mount gives false here and
		// true in isExternalStorageReadOnly.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 읽기 전용 확인
	 */
	public static boolean isExternalStorageReadOnly(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
	}

	//===============================================================
	// Keyboard
	//===============================================================

	/**
	 *  소프트 키보드 삭제
	 *  hide SoftKeyboard
	 */
	public static void hideSoftKeyboard(Activity activity)
    {
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        if (activity.getCurrentFocus() != null)
        {
        	InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

	/**
	 * 소프트 키보드 나오게 하기.
	 */
	public static void showSoftKeyboard(View view){
		InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The view takes focus first, so the input method has a view to attach to.
		view.requestFocus();
		imm.showSoftInput(view, 0);
	}

	//===============================================================
	// statusbar
	//===============================================================

	public static int getStatusBarHeight(Context context){
		int result = 0;
		try {
			// Reflection finds the framework's internal dimen class and reads the resource id of
			// status_bar_height, then converts that dimension to pixels. Any failure on the way,
			// such as a missing class or field or refused access, leaves the result at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			result = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
