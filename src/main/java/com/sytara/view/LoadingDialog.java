package com.sytara.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Small progress dialog shown while a request runs. It draws itself in code (a spinning
 * ProgressBar on a transparent window), so it needs no layout resource. show and dismiss may be
 * called any number of times, also after the owning activity has finished.
 */
public class LoadingDialog extends Dialog {

	private Context mContext;

	public LoadingDialog(Context context) {
		super(context);
		this.mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout content = new FrameLayout(context);
		ProgressBar progressBar = new ProgressBar(context);
		content.addView(progressBar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(content);
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// Only the request's answer closes it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		// A finished activity has no window left to show on.
		if (mContext instanceof Activity
				&& (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed())) {
			return;
		}
		if (!isShowing()) {
			super.show();
		}
	}

	@Override
	public void dismiss() {
		if (isShowing()) {
			try {
				super.dismiss();
			} catch (IllegalArgumentException e) {
				// The window was already removed with its activity.
				e.printStackTrace();
			}
		}
	}
}
