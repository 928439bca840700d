/*
 * Adds a 50dp square image button to a caller's layout and runs it as a draggable, edge-docking
 * handle that opens JalveBexActivity when tapped. The static init, show and hide methods forward
 * to one shared instance, which init replaces only when called with a different activity. onTouch
 * moves the button with the finger, keeping it inside the screen height. On release it snaps the
 * button to the nearer side edge and schedules mHalfHideRunnable, which four seconds later slides
 * the button half off that edge at half opacity. resetMainBtnSize undoes this on show and on the
 * next touch.
 */
package com.jalvebex.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sytara.view.SytaraGetView;

/**
 * 可拖动的悬浮按钮，挂载在传入的布局上，点击打开悬浮窗界面
 */
@SuppressLint("NewApi")
public class FloatButtonManager implements View.OnTouchListener, View.OnClickListener {
	/**
	 * Singleton draggable button attached to the given layout. An init call from another activity
	 * puts a new button on that activity's layout.
	 */
	static final String TAG = "FloatButtonManager";
	private Activity mActivity;
	private ViewGroup mLayoutView;
	private static FloatButtonManager instance = null;

	private ImageView mFloatButton;
	private DisplayMetrics mDisplayMetrics;
	/**
	 * Reset on each touch-down, set once a move passes the 3-pixel threshold, and returned by
	 * onTouch; a true result consumes the event, so a drag that ends in ACTION_UP does not also
	 * fire onClick.
	 */
	boolean isDraging;
	/**
	 * Button size in pixels, measured from its bounds on the first touch and reused by every later
	 * layout calculation.
	 */
	private int mWidth = 0, mHeight = 0;
	/**
	 * Finger position inside the button at ACTION_DOWN; since the button moves with the finger,
	 * later local positions stay near it and their difference is the step to move.
	 */
	private int mTouchStartX, mTouchStartY;

	public static void init(Activity activity, ViewGroup layoutView) {
		if (activity == null || layoutView == null) {
			Log.v(TAG, "传入参数activity或layoutView为null");
			return;
		}

		// Later calls from the same activity are ignored; another activity gets its own button.
		if (instance == null || instance.mActivity != activity)
			instance = new FloatButtonManager(activity, layoutView);
	}

	public static void showFloatButton() {
		if (instance != null)
			instance.show();
	}

	public static void hideFloatButton() {
		if (instance != null)
			instance.hide();
	}

	/**
	 * addView runs before the size is set because getLayoutParams is only non-null once the view
	 * has a parent; the button starts GONE until showFloatButton.
	 */
	private FloatButtonManager(Activity activity, ViewGroup layoutView) {
		mActivity = activity;
		mLayoutView = layoutView;
		mDisplayMetrics = activity.getResources().getDisplayMetrics();
		mFloatButton = new ImageView(activity);
		mLayoutView.addView(mFloatButton);
		mFloatButton.getLayoutParams().width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, mDisplayMetrics);
		mFloatButton.getLayoutParams().height = mFloatButton.getLayoutParams().width;
		mFloatButton.setBackgroundResource(SytaraGetView.findDrawableIdByName(activity,
				"floatbtn_main"));
		mFloatButton.setOnTouchListener(this);
		mFloatButton.setOnClickListener(this);
		mFloatButton.setVisibility(View.GONE);
	}

	private void show() {
		mFloatButton.setVisibility(View.VISIBLE);
		resetMainBtnSize();
	}

	private void hide() {
		mFloatButton.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mWidth == 0)
			mWidth = mFloatButton.getRight() - mFloatButton.getLeft();
		if (mHeight == 0)
			mHeight = mFloatButton.getBottom() - mFloatButton.getTop();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchStartX = (int) event.getX();
			mTouchStartY = (int) event.getY();
			resetMainBtnSize();
			isDraging = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			float moveX = event.getX();
			float moveY = event.getY();
			// 如果移动量大于3才移动
			if (Math.abs(mTouchStartX - moveX) > 3
					|| Math.abs(mTouchStartY - moveY) > 3) {
				resetMainBtnSize();
				// 不断地更新imageView的位置
				int l = v.getLeft();
				int t = v.getTop();
				int r = v.getRight();
				int b = v.getBottom();
				int dx = (int) moveX - mTouchStartX;
				int dy = (int) moveY - mTouchStartY;
				l = l + dx;
				r = l + mWidth;
				t = t + dy;
				b = t + mHeight;
				// While dragging, only the vertical position is clamped and sideways overshoot
				// waits for release. Example: with a screen height of 1920 and a 150px button,
				// dragging to a top of 1800 is held at 1770..1920.
				if (t < 0) {
					t = 0;
					b = mHeight;
				}
				if (t > mDisplayMetrics.heightPixels - mHeight) {
					t = mDisplayMetrics.heightPixels - mHeight;
					b = mDisplayMetrics.heightPixels;
				}
				v.layout(l, t, r, b);
				isDraging = true;
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			int l = v.getLeft();
			int t = v.getTop();
			int r = v.getRight();
			int b = v.getBottom();
			if (t < 0) {
				t = 0;
				b = mHeight;
			} else if (t > mDisplayMetrics.heightPixels - mHeight) {
				t = mDisplayMetrics.heightPixels - mHeight;
				b = mDisplayMetrics.heightPixels;
			}
			// Docks to whichever side the button's centre is nearer. Example: screen width 1080,
			// button 150, left 400 gives a centre of 475, which is <= 540, so the button docks at
			// 0..150.
			if (l + mWidth / 2 <= mDisplayMetrics.widthPixels / 2) {
				l = 0;
				r = mWidth;
			} else {
				l = mDisplayMetrics.widthPixels - mWidth;
				r = mDisplayMetrics.widthPixels;
			}
			v.layout(l, t, r, b);
			// 定时半隐藏mFloatButton
			v.removeCallbacks(mHalfHideRunnable);
			v.postDelayed(mHalfHideRunnable, 4000);
			break;
		}
		}
		return isDraging;
	}

	/**
	 * Pulls a half-hidden button fully back on the side it overflows and restores full opacity.
	 */
	private void resetMainBtnSize() {
		if (mFloatButton.getLeft() < 0) {
			mFloatButton.layout(0, mFloatButton.getTop(), mWidth,
					mFloatButton.getBottom());
		}
		if (mFloatButton.getRight() > mDisplayMetrics.widthPixels) {
			mFloatButton.layout(
					mDisplayMetrics.widthPixels - mWidth,
					mFloatButton.getTop(),
					mDisplayMetrics.widthPixels,
					mFloatButton.getBottom());
		}
		mFloatButton.setAlpha(1f);
	}

	private Runnable mHalfHideRunnable = new Runnable() {
		@Override
		public void run() {
			halfHideMainBtnSize();
		}
	};

	/**
	 * A button already past an edge is already half hidden, so it is left as it is. Example: a
	 * 150px button docked left moves to -75..75, leaving half its width visible.
	 */
	private void halfHideMainBtnSize() {
		if (mFloatButton.getLeft() < 0
				|| mFloatButton.getRight() > mDisplayMetrics.widthPixels) {
			return;
		}
		int halfWidth = mWidth / 2;
		if (mFloatButton.getLeft() + mWidth / 2 <= mDisplayMetrics.widthPixels / 2) {
			mFloatButton.layout(-halfWidth, mFloatButton.getTop(), halfWidth,
					mFloatButton.getBottom());
		} else {
			mFloatButton.layout(mDisplayMetrics.widthPixels - halfWidth,
					mFloatButton.getTop(), mDisplayMetrics.widthPixels + halfWidth,
					mFloatButton.getBottom());
		}
		mFloatButton.setAlpha(0.5f);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mActivity,JalveBexActivity.class);
		mActivity.startActivity(intent);
	
	}

}
