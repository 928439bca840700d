/*
 * Password field with an icon at its right edge that switches the text between hidden and visible.
 * onTouch checks each press against the icon's area. A press on the icon flips passwordShown, the
 * input type and the icon. Any other touch is passed on to the listener stored by the overridden
 * setOnTouchListener.
 */
package com.sytara.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.EditText;

public class PasswordEditText extends EditText implements OnTouchListener{
	private Drawable drawablePass;
	private Drawable drawableNormal;
	/**
	 * Snapshot of the four compound drawables taken at init. Only index 2, the right icon, is
	 * swapped on each toggle, and the other three are put back unchanged.
	 */
	private Drawable[] compoundDrawables;
	private Boolean passwordShown=false;
	private OnTouchListener mOnTouchListener;
	private Context context;

	public PasswordEditText(Context context) {
		super(context);
		init(context);
	}

	public PasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		
		this.context=context;

		drawablePass =ContextCompat.getDrawable(context, context.getResources().getIdentifier("gh_clear_p", "drawable", context.getPackageName()));
		drawableNormal =ContextCompat.getDrawable(context, context.getResources().getIdentifier("gh_clear_n", "drawable", context.getPackageName()));
		// setCompoundDrawables draws with each drawable's own bounds, so without these bounds the
		// icons would have zero size and not appear.
		drawableNormal.setBounds(0, 0,
				drawableNormal.getIntrinsicWidth(),
				drawableNormal.getIntrinsicHeight());
		drawablePass.setBounds(0, 0,
				drawablePass.getIntrinsicWidth(),
				drawablePass.getIntrinsicHeight());
		compoundDrawables = getCompoundDrawables();
		this.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1],
				drawableNormal, compoundDrawables[3]);
		
		// Calls the superclass directly because this class's own setOnTouchListener only stores
		// the listener, which onTouch hands the touches it does not consume.
		super.setOnTouchListener(this);

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int eventX = (int) event.getX();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// The hit area is every x past the width minus the right padding minus the icon width.
			// For example, with a width of 600, padding of 20 and an icon of 48, any x above 532
			// counts.
			if (eventX > this.getWidth()
					- this.getPaddingRight()
					- drawableNormal.getIntrinsicWidth() ) {
				// Focus is turned off so tapping the icon does not move the cursor. The next press
				// outside the icon turns focus back on.
				this.setCursorVisible(false);
				this.setFocusable(false);
				this.setFocusableInTouchMode(false);
				if (passwordShown) {
					this.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					this.setCompoundDrawables(compoundDrawables[0],
							compoundDrawables[1], drawableNormal,
							compoundDrawables[3]);
					Editable editable = this.getText();
					// Changing the input type can move the cursor, so it is put back at the end of
					// the text.
					Selection.setSelection(editable, editable.length());
					passwordShown = false;
				} else {
					System.out.println("TYPE_TEXT_VARIATION_PASSWORD");
					this.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					this.setCompoundDrawables(compoundDrawables[0],
							compoundDrawables[1], drawablePass,
							compoundDrawables[3]);

					Editable editable = this.getText();
					Selection.setSelection(editable, editable.length());
					passwordShown = true;
				}
				System.out.println(passwordShown);
				// Returning true consumes the press, so the stored listener never sees taps on the
				// icon.
				return true;
			}

			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
		}

		// Every other event, including moves and lifts, goes to the stored listener. With no
		// listener set this returns false, and EditText's own touch handling runs.
		return mOnTouchListener != null && mOnTouchListener.onTouch(v, event);
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		// Stored and called from onTouch for every touch outside the eye icon.
		mOnTouchListener = l;
	}

}
