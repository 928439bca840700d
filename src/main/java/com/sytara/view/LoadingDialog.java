package com.sytara.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The wait dialog shown while a request runs: the loading_dialog layout in the loading_dialog
 * style, both found by name.
 */
public class LoadingDialog extends Dialog {

	private boolean dismissed;

	public LoadingDialog(Context context) {
		super(context, SytaraGetView.findStyleIdByName(context, "loading_dialog"));
		setContentView(SytaraGetView.getLayoutId(context, "loading_dialog"));
	}

	@Override
	public void dismiss() {
		// Set even when the dialog was never shown, so a load that ends before the first show
		// still counts as dismissed.
		dismissed = true;
		super.dismiss();
	}

	/**
	 * Whether dismiss has run since this dialog was made: a screen that shows the dialog on its
	 * first focus skips it when the load it waits for has already ended.
	 */
	public boolean wasDismissed() {
		return dismissed;
	}
}
