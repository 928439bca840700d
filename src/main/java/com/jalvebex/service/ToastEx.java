/*
 * Shows toasts: show and showSuccess append a caller tag taken from the stack trace and use the
 * long duration, while the resource variants resolve a string and show it briefly. ExInfo relies
 * on getTargetStackTraceElement finding the first frame outside ToastEx, so it must be reached
 * from inside a ToastEx method to tag the right caller. A null context always skips the toast.
 */
package com.jalvebex.service;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.sytara.view.SytaraGetView;

public class ToastEx {
	
	public static void show(Context context,String msg) {
		if(context!=null){
			// Appends the caller tag straight after the message with no separator, e.g. the
			// message followed by "Sl123".
			Toast.makeText(context, msg+ExInfo(), Toast.LENGTH_LONG).show();
		}
	}
	
	public static void showRes(Context context, int strResId) {
		if(context!=null){
			// Short duration; the id must name a valid string resource for getString.
			Toast.makeText(context, context.getString(strResId), Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void showRes(Context context, String strResName) {
		if(context!=null){
			int strResId=SytaraGetView.findStringIdByName(context,strResName);
			showRes(context,strResId);
		}
	}
	
	public static void showCommFailure(Context context) {
		// Each of these fixed messages is looked up by resource name on every call, then shown
		// through showRes.
		showRes(context,SytaraGetView.findStringIdByName(context,"toast_communication_failure"));
	}
	
	public static void showParseError(Context context) {
		showRes(context,SytaraGetView.findStringIdByName(context,"toast_parse_error"));
	}
	
	public static void showNoMoreData(Context context) {
		showRes(context,SytaraGetView.findStringIdByName(context,"toast_no_more_data"));
	}
	
	public static void showNoData(Context context) {
		showRes(context,SytaraGetView.findStringIdByName(context,"toast_no_data"));
	}
	
	public static void showGetDataFailure(Context context) {
		showRes(context,SytaraGetView.findStringIdByName(context,"toast_get_data_failure"));
	}
	
	public static String ExInfo(){
		StackTraceElement targetStackTraceElement = getTargetStackTraceElement();
		// Uses the caller's source file name, which can be null when debug info is absent; that
		// yields an empty tag.
		String className = targetStackTraceElement.getFileName();
		if(TextUtils.isEmpty(className)){
			return "";
		}else{
			// Strips "sytara" from the file name. For "sytaraSystemTool.java" this leaves
			// "SystemTool.java", and the tag becomes 'S' (first char) + 'l' (char before the dot)
			// + line number.
			className=className.replace("sytara", "");
			String classflag=String.valueOf(className.charAt(0))+String.valueOf(className.charAt(className.lastIndexOf(".")-1));
			return classflag+targetStackTraceElement.getLineNumber();
		}
	}
	
/**
 * Walks the current thread's stack from innermost outward; shouldTrace turns true on a ToastEx
 * frame, and the first non-ToastEx frame after one is returned, which is the code that called into
 * ToastEx, or null if none follows.
 */
private static StackTraceElement getTargetStackTraceElement() {
        StackTraceElement targetStackTrace = null;
        boolean shouldTrace = false;
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTrace) {
            boolean isLogMethod=stackTraceElement.getClassName().equals(ToastEx.class.getName());
            if (shouldTrace && !isLogMethod){
                targetStackTrace = stackTraceElement;
                break;
            }
            shouldTrace = isLogMethod;
        }
        return targetStackTrace;
    }

public static void showSuccess(Context context,String msg) {
	if(context!=null){
		// Same as show: long duration with the caller tag appended.
		Toast.makeText(context, msg+ExInfo(), Toast.LENGTH_LONG).show();
	}
}

}
