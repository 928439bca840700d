/*
 * Shows a draggable floating button in a sub-window of the host activity and ties it to this
 * service's lifecycle. startFloatButton binds the service from an activity, onCreate builds the
 * view through createView and publishes the static instance, and closeIfExistInstance cancels the
 * timer, unbinds and stops it. Touches drag the button, snap it to the nearer side on release and
 * restart a one-second timer task. That task posts messages to a main-thread handler, which hides
 * or shows the container by foreground state and, after six ticks, half-hides the button. A tap on
 * the main button opens JalveBexActivity.
 */
package com.jalvebex.service;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytara.view.SytaraGetView;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FxService extends Service implements View.OnClickListener, View.OnTouchListener{

	static final String TAG = "FxService";
	/**
	 * Message codes sent from the timer thread; the handler switches on them to pick a visibility
	 * change or the half-hide.
	 */
	private final static int HANDLER_TYPE_BACKGROUND = 0;
	private final static int HANDLER_TYPE_FOREGROUND = 1;
	private final static int HANDLER_TYPE_HALF_HIDE = 2;

	WindowManager mWindowManager;
	WindowManager.LayoutParams mWmParams;

	DisplayMetrics mDisplayMetrics;

	LinearLayout mLayFloatContainer;
	ImageView iv_main;

	/**
	 * Set when a touch ends, by which half of the screen the button landed on; read by the
	 * half-hide and by rotation handling.
	 */
	boolean isLeftSide = true;
	boolean isExpand = false;
	/**
	 * True after accessHideFloatUI, so the periodic foreground message does not show the container
	 * again until backHideFloatUI clears it.
	 */
	boolean isAccessHideFloatUI = false;

	int mTouchStartX, mTouchStartY;
	int mMainBtnWidth;
	ObjectAnimator mExpandAnimator;
	boolean isDraging;

	/**
	 * Counts timer ticks since the last touch or half-hide; reaching 5 triggers a half-hide on the
	 * next tick.
	 */
	int mHalfHideInterval = 0;

	/**
	 * TimerTask.run executes on the Timer's own thread, so it only posts messages and all view
	 * changes happen in mTimerHandler.
	 */
	Timer mTimer = new Timer();
	TimerTask mTimerTask = null;
	/**
	 * Created while the service is constructed, so messages are handled on the main looper where
	 * the views can be changed.
	 */
	Handler mTimerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_TYPE_BACKGROUND){
				if (mLayFloatContainer != null){
					mLayFloatContainer.setVisibility(View.GONE);
				}
			} else if (msg.what == HANDLER_TYPE_FOREGROUND){
				if (mLayFloatContainer != null && !isAccessHideFloatUI){
					mLayFloatContainer.setVisibility(View.VISIBLE);
				}
			}else if (msg.what == HANDLER_TYPE_HALF_HIDE){
				shrinkItemViews();
				halfHideMainBtnSize();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Static state shared by the static entry points: the activity that supplies context and
	 * window manager, the live service, and whether binding succeeded.
	 */
	private static Activity sActivity;
	private static FxService instance = null;
	private static boolean isBind;
	/**
	 * Both callbacks are empty; binding is used only so BIND_AUTO_CREATE creates the service.
	 */
	private static ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 已链接,暂为空实现
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// 已断开,暂为空实现
		}
	};

	/**
	 * 启动悬浮按钮
	 */
	public static void startFloatButton(Activity activity) {
		if (activity != null) {
			// instance is set in onCreate and cleared in onDestroy, so null means no service is alive
			// and a bind is needed. Otherwise the existing button is just shown again.
			if (instance == null){
				// Must be stored before binding, because onCreate and createView read sActivity to
				// build views and get the window manager.
				sActivity = activity;
				Intent intent = new Intent(activity, FxService.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				isBind = activity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
			} else {
				showIfExistInstance();
			}
		}
	}

	/**
	 * 关闭悬浮按钮
	 */
	public static void closeIfExistInstance() {
		// Order matters: the timer is cancelled first so no further messages are posted, then the
		// binding is dropped, and stopSelf leads to onDestroy removing the view.
		if (instance != null) {
			instance.removeTimer();
			instance.removeTimerTask();

			if (isBind && conn != null) {
				sActivity.unbindService(conn);
			}
			instance.stopSelf();
			instance = null;
		}
	}

	//region override
	@Override
	public IBinder onBind(Intent intent) {
		// No binder is offered; the binding only keeps the service created.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;

		// Removes the floating container from the activity's window manager so it does not stay
		// attached after the service ends.
		if (mWindowManager != null && mLayFloatContainer != null) {
			mWindowManager.removeView(mLayFloatContainer);
			if (mTimer != null){
				mTimer.cancel();
				mTimer = null;
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		createView();
		// Publishing instance lets later startFloatButton calls take the show-again path instead
		// of binding again.
		instance = this;
	}

	//endregion

	@SuppressLint("NewApi")
	private void createView() {
		try {
			mDisplayMetrics = getResources().getDisplayMetrics();
			mWmParams = new WindowManager.LayoutParams();
			//设置window type
			mWmParams.type = LayoutParams.LAST_SUB_WINDOW;
			//设置图片格式，效果为背景透明
			mWmParams.format = PixelFormat.RGBA_8888;
			//设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
			mWmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
			//调整悬浮窗口至左侧
			mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
			//以屏幕左上角为原点，设置初始位置
			mWmParams.x = 0;
			// Starts on the left edge with its top at half the screen height, for example y = 960
			// on a 1920-pixel-high screen.
			mWmParams.y = mDisplayMetrics.heightPixels / 2;
			//设置悬浮窗口长宽数据
			mWmParams.width = LayoutParams.WRAP_CONTENT;
			mWmParams.height = LayoutParams.WRAP_CONTENT;

			if (sActivity == null){
				instance.unbindService(conn);
				FxService.this.stopSelf();
			}

			mLayFloatContainer = new LinearLayout(sActivity);
			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mLayFloatContainer.setLayoutParams(containerParams);
			mLayFloatContainer.setClipChildren(false);
			mLayFloatContainer.setClipToPadding(false);
			mLayFloatContainer.setOrientation(LinearLayout.VERTICAL);

	        // 悬浮主按钮
			iv_main = new ImageView(sActivity);
			LinearLayout.LayoutParams mainBtnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			iv_main.setLayoutParams(mainBtnParams);
			// The id is looked up by resource name, and onClick compares against the same lookup
			// to recognise the main button.
			iv_main.setId(SytaraGetView.getViewId(this, "iv_main"));
			iv_main.setImageResource(SytaraGetView.findDrawableIdByName(sActivity, "floatbtn_main"));
			mLayFloatContainer.addView(iv_main);

			int size = getResources().getDimensionPixelOffset(SytaraGetView.findDimenIdByName(sActivity, "float_btn_size"));
			iv_main.getLayoutParams().height = size;
			iv_main.getLayoutParams().width = size;

			// Uses the activity's window manager so the sub-window type attaches to that
			// activity's window.
			mWindowManager = sActivity.getWindowManager();
			mWindowManager.addView(mLayFloatContainer, mWmParams);

			// Measuring now with unspecified sizes makes getMeasuredWidth usable for right-edge
			// snapping before any layout pass has run.
			mLayFloatContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			//为主控件设定事件监听
			iv_main.setOnTouchListener(this);
			iv_main.setOnClickListener(this);

			// The configured button size, kept as the reference for half-hiding and for restoring
			// the button.
			mMainBtnWidth = iv_main.getLayoutParams().width;

            isAccessHideFloatUI = false;

			//收起item按钮
			shrinkItemViews();

			//启动Timer 监听应用切换
			mTimerTask = createTimerTask();
			// First tick after one second, then one per second.
			mTimer.schedule(mTimerTask, 1000, 1000);

		} catch (Exception e) {
			e.printStackTrace();
			FxService.closeIfExistInstance();
		}

	}

	// 展开每个项
	private void expandItemViews() {
		Intent intent = new Intent(this, JalveBexActivity.class);
		sActivity.startActivity(intent);
	}

	//收起每个项
	private void shrinkItemViews(){
		isExpand = false;
	}

	// 点击事件
	public void onClick(View v){
		if (v.getId() == SytaraGetView.getViewId(this, "iv_main")){
			if (isExpand){
				shrinkItemViews();
			}else {
				expandItemViews();
			}
		} else if(v.getId() == SytaraGetView.getViewId(this, "lay_info")) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("type",	"INFO");
			startActivity(intent);
		} else if(v.getId() == SytaraGetView.getViewId(this, "lay_gift")) {
			Intent intent = new Intent(this, GiftActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if(v.getId() == SytaraGetView.getViewId(this, "lay_strategy")) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("type", "STRATEGY");
			startActivity(intent);
		} else if(v.getId() == SytaraGetView.getViewId(this, "lay_forum")) {
			ToastEx.show(this, "论坛功能待开发");
		} else if(v.getId() == SytaraGetView.getViewId(this, "lay_customer_service")) {
			SytaraSdk.showCustomerService(this);
			shrinkItemViews();
		} else if(v.getId() == SytaraGetView.getViewId(this, "lay_close")) {
			Intent intent = new Intent(this, FxServiceHelper.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("type", "closefloat");
			startActivity(intent);
		}
	}

	//按住view移动
	public boolean onTouch(View v, MotionEvent event) {
		// Cancels the pending task so the button cannot half-hide mid-touch; ACTION_UP schedules a
		// fresh one.
		removeTimerTask();
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// getX and getY are offsets inside the button, so later window positions keep the
			// finger on the same spot of the button.
			mTouchStartX = (int) event.getX();
			mTouchStartY = (int) event.getY();
			resetMainBtnSize();
			isDraging = false;
			break;

		case MotionEvent.ACTION_MOVE:
			float moveX = event.getX();
			float moveY = event.getY();
			// 如果移动量大于3才移动
			if (Math.abs(mTouchStartX - moveX) > 3
					|| Math.abs(mTouchStartY - moveY) > 3) {
				// 更新浮动窗口位置参数
				isDraging = true;

				// Only movement beyond 3 pixels counts as a drag, so a small jitter during a tap
				// still reaches onClick.
				shrinkItemViews();
				resetMainBtnSize();

				// Window origin is raw finger position minus the grab offset: touching 20 px into
				// the button at raw x 300 gives x = 280.
				mWmParams.x = x - mTouchStartX;
				mWmParams.y = y - mTouchStartY;

				mWindowManager.updateViewLayout(mLayFloatContainer, mWmParams); // 刷新
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 靠边缘
			if (mWmParams.x <= mDisplayMetrics.widthPixels / 2){
				mWmParams.x = 0;
				isLeftSide = true;
			}else{
				mWmParams.x = mDisplayMetrics.widthPixels - iv_main.getMeasuredWidth(); //把元素放在最右边
				isLeftSide = false;
			}
			mWindowManager.updateViewLayout(mLayFloatContainer, mWmParams);

			mTouchStartY = mTouchStartX = 0;

			// Restarting the count means the half-hide follows about six seconds after release:
			// one second delay plus five more ticks.
			mHalfHideInterval = 0;
			mTimerTask = createTimerTask();
			mTimer.schedule(mTimerTask, 1000, 1000);

			break;
		}
		// Returning true after a drag consumes the event so no click fires; false lets the click
		// listener handle a plain tap.
		return isDraging;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// A left-side button stays at x = 0 in any orientation, so only a right-side one is moved,
		// to the new screen width read from the display.
		if (!isLeftSide){
			DisplayMetrics dm = new DisplayMetrics();
			mWindowManager.getDefaultDisplay().getMetrics(dm);

			mWmParams.x = dm.widthPixels;
			mWindowManager.updateViewLayout(mLayFloatContainer, mWmParams);
		}
	}

	//timer
	private TimerTask createTimerTask(){
		return new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				// The counter is advanced here on the Timer thread and reset in onTouch on the
				// main thread.
				if (mHalfHideInterval > 4){//计时超过4次后最小化显示
					mHalfHideInterval = 0;
					message.what = HANDLER_TYPE_HALF_HIDE;
				}else{
					mHalfHideInterval ++;
					// Each tick before the half-hide reports foreground state, so the container is
					// hidden while the app is in the background and shown again when it returns.
					message.what = SystemTool.isForeground(FxService.this) ? HANDLER_TYPE_FOREGROUND : HANDLER_TYPE_BACKGROUND;
				}
				mTimerHandler.sendMessage(message);
			}
		};
	}

	//最小化显示
	private void halfHideMainBtnSize(){
		if (mWmParams != null && mWindowManager != null && iv_main != null){
			LinearLayout.LayoutParams vLayoutParams = (LinearLayout.LayoutParams) iv_main.getLayoutParams();
			// Integer division happens before the multiply. For a width of 100,
			// hiddenWidth = 33 * 2 = 66, so about two thirds of the button slides off screen.
			int hiddenWidth = mMainBtnWidth / 3 * 2;
			if (isLeftSide){
				// A negative left margin means the button is already half-hidden, so the margin is
				// applied only once.
				if (vLayoutParams.leftMargin >= 0){
					vLayoutParams.setMargins(-hiddenWidth, 0, 0, 0);
					iv_main.setLayoutParams(vLayoutParams);
				}
			}else {
				// Pushing x right by hiddenWidth, together with the negative right margin, leaves one
				// third of the button visible at the right edge.
				mWmParams.x = mDisplayMetrics.widthPixels - iv_main.getMeasuredWidth() + hiddenWidth;
				vLayoutParams.setMargins(0, 0, -hiddenWidth, 0);
				iv_main.setLayoutParams(vLayoutParams);
			}

			// 屏幕翻转和移除view的时候，mWindowManager里可能已没有这个view对象的引用
			try{
				// Dimming to 70% marks the half-hidden state; resetMainBtnSize restores full
				// opacity.
				mWmParams.alpha = 0.7f;
				//刷新
				mWindowManager.updateViewLayout(mLayFloatContainer, mWmParams);
			}catch (Exception e){
				Log.e(TAG, "WindowManager对已脱离的View操作产生异常，已捕获");
				e.printStackTrace();
			}
		}
	}

	//把主按钮图标恢复正常
	private void resetMainBtnSize(){
		if (mWmParams != null && mWindowManager != null && iv_main != null){
			LinearLayout.LayoutParams vLayoutParams = (LinearLayout.LayoutParams) iv_main.getLayoutParams();
			// Called on touch down and during drags, so a half-hidden button is whole and opaque
			// while the user moves it.
			vLayoutParams.width = mMainBtnWidth;
			vLayoutParams.setMargins(0, 0, 0, 0);
			iv_main.setLayoutParams(vLayoutParams);

			mWmParams.alpha = 1f;
			mWindowManager.updateViewLayout(mLayFloatContainer, mWmParams);
		}
	}

	public void removeTimerTask(){
		if (mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * Cancels the whole Timer thread and clears the field, whereas removeTimerTask cancels only
	 * the current task.
	 */
	public void removeTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Clears the hide flag as well as showing the container, so later foreground messages may show
	 * it again.
	 */
	public void backHideFloatUI(){
		if (mLayFloatContainer != null){
			mLayFloatContainer.setVisibility(android.view.View.VISIBLE);
			isAccessHideFloatUI = false;
		}
	}

	public void accessHideFloatUI(){
		if (mLayFloatContainer != null){
			mLayFloatContainer.setVisibility(android.view.View.GONE);
			isAccessHideFloatUI = true;
		}
	}

	/**
	 * Shows the existing button again and marks the items collapsed; nothing happens if no service
	 * is running.
	 */
	public static void showIfExistInstance(){
		if (instance != null){
			instance.backHideFloatUI();
			instance.shrinkItemViews();
		}
	}

	public static void hideIfExistInstance(){
		if (instance != null){
			instance.accessHideFloatUI();
			instance.shrinkItemViews();
		}
	}


	/**
	 * Rotates the main button once from 0 to toDegrees around its centre over 1000 ms with
	 * ease-in-out timing.
	 */
	public void startRotateAnim(float toDegrees){
		if (iv_main != null){
			RotateAnimation rotaAnimation = new RotateAnimation(0, toDegrees,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			rotaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			rotaAnimation.setRepeatCount(0);
			rotaAnimation.setDuration(1000);

			rotaAnimation.setRepeatMode(0);

			iv_main.startAnimation(rotaAnimation);
		}
	}

}
