/*
 * A Dialog in the CustomProgressDialog style that shows the myprogress layout; createDialog builds
 * it and setMessage changes its loading text.
 */
package com.dorlevel.rongmansion.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dorlevel.rongmansion.R;

/**
 * 加载中的对话框，布局为myprogress
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.myprogress);
		return dialog;
	}

	/**
	 * Relies on the content view set by createDialog, since the message TextView comes from that
	 * layout.
	 */
	public void setMessage(String msg) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(msg);
	}
}
