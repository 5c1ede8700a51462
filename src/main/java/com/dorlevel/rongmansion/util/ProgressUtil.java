/*
 * Keeps one progress dialog in a static field: show builds and displays it only for a running
 * activity when none is visible, and hide dismisses it and clears the field.
 */
package com.dorlevel.rongmansion.util;

import android.app.Activity;

public class ProgressUtil {
	private static CustomProgressDialog pd;
	
	public static void show(Activity context, int stringId){
		show(context, context.getResources().getString(stringId), true);
	}
	public static void show(Activity context, String msg, boolean cancelable){
		if(!context.isFinishing()){
			// A call while a dialog is showing leaves that dialog and its message unchanged.
			if(pd == null || !pd.isShowing()){
				pd = CustomProgressDialog.createDialog(context);
				if(!CommonUtil.isBlank(msg))
					pd.setMessage(msg);
				pd.setCancelable(cancelable);
				pd.show();
			}
		}
	}
	public static void hide(){
		if(pd != null && pd.isShowing()){
			pd.dismiss();
			pd = null;
		}else
			pd = null;
	}
}
