package com.jalvebex.service;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sytara.view.SytaraGetView;

/**
 * Alert dialog drawn from the SDK's own layout "cad_custom_dialog", so it looks the same on every
 * device. It is built through {@link Builder} the way an AlertDialog is: a title, a message and up
 * to two buttons. Pressing a button runs its listener, if any, and then closes the dialog.
 */
public class CustomAlertDialog extends Dialog {

	public CustomAlertDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private Context context;
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveButtonText;
		private CharSequence negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Like an AlertDialog, the dialog can be closed with the back key unless a caller says
		 * otherwise.
		 */
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The int setters turn the resource id into text at once, not at show().
		 */
		public Builder setTitle(int title) {
			this.title = context.getText(title);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getText(message);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getText(textId);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getText(textId);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * Builds the dialog from what was set and shows it. A button whose text was never set is
		 * hidden, and so is the title when it has none.
		 */
		public CustomAlertDialog show() {
			final CustomAlertDialog dialog = new CustomAlertDialog(context);
			// FEATURE_NO_TITLE must be requested before setContentView, which comes further down.
			// The title is drawn by the layout instead.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// With a null parent, the root's layout_ attributes are not applied, and the dialog
			// window sizes the view.
			View layout = LayoutInflater.from(context).inflate(SytaraGetView.getLayoutId(context, "cad_custom_dialog"), null);

			TextView tv_title = (TextView) layout.findViewById(SytaraGetView.getViewId(context, "title_message"));
			if (title != null) {
				tv_title.setText(title);
			} else {
				tv_title.setVisibility(View.GONE);
			}

			TextView tv_message = (TextView) layout.findViewById(SytaraGetView.getViewId(context, "message"));
			if (message != null) {
				tv_message.setText(message);
			} else {
				tv_message.setVisibility(View.GONE);
			}

			Button btn_positive = (Button) layout.findViewById(SytaraGetView.getViewId(context, "button1"));
			if (positiveButtonText != null) {
				btn_positive.setText(positiveButtonText);
				btn_positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener gets the dialog and BUTTON_POSITIVE, as with an
						// AlertDialog. It runs before dismiss, so the dialog is still showing when
						// it is called.
						if (positiveButtonClickListener != null) {
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
						dialog.dismiss();
					}
				});
			} else {
				btn_positive.setVisibility(View.GONE);
			}

			Button btn_negative = (Button) layout.findViewById(SytaraGetView.getViewId(context, "button2"));
			if (negativeButtonText != null) {
				btn_negative.setText(negativeButtonText);
				btn_negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
						dialog.dismiss();
					}
				});
			} else {
				btn_negative.setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			// With false, the back key does not close the dialog; only a button does.
			dialog.setCancelable(cancelable);
			dialog.show();
			// The returned dialog is already showing, and callers may dismiss it themselves.
			return dialog;
		}
	}
}
