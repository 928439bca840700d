package com.sytara.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The wait dialog shown while a request runs: the loading_dialog layout in the loading_dialog
 * style, both found by name.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, SytaraGetView.findStyleIdByName(context, "loading_dialog"));
		setContentView(SytaraGetView.getLayoutId(context, "loading_dialog"));
	}
}
