/*
 * Demo screen that drives the SDK from seven buttons. Each button is wired in onCreate by looking
 * up its view id by name, and onClick dispatches on that id. A successful login sets loggedIn,
 * which a later role login needs before it starts the floating menu. floatShown keeps the menu
 * from being started twice, and onDestroy stops it. The role fields are fixed sample values,
 * except roleLevel, which the level-up button raises by one before each report.
 */
package com.example.sglunqi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sytara.entity.SytaraLoginInfo;
import com.sytara.listener.SytaraExchangeListener;
import com.sytara.listener.SytaraLoginListener;
import com.sytara.tool.Sytara_SDK;
import com.sytara.view.SytaraGetView;

/**
 * Demo game: one button per SDK call. Resources are found by name, as the SDK does.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	static final String TAG = "MainActivity";

	/**
	 * Names of the button views in the layout. A name added here is wired to onClick, but onClick
	 * does nothing for it until a branch compares its id.
	 */
	private static final String[] BUTTONS = { "btn_login", "btn_exchange",
			"btn_roleCreate", "btn_rolelogin", "btn_tutorialCompletion",
			"btn_upLevel", "btn_bangding" };

	// 游戏自己的数据
	private String itemCode = "demo_item_001";
	/**
	 * Sent as the server code with the exchange, role-creation, role-login and tutorial calls.
	 */
	private String serverCode = "fxqj1";
	private String roleId = "10001";
	private String roleName = "DemoRole";
	/**
	 * Starts at 1 and is raised before each upLevel call, so the first report says 2. Exchange and
	 * roleLogin send the current value as a string.
	 */
	private int roleLevel = 1;

	private TextView tv_result;
	/**
	 * loggedIn turns true only on a RESULT_OK login and is never reset here. floatShown turns true
	 * the first time the floating menu is started.
	 */
	private boolean loggedIn, floatShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SytaraGetView.getLayoutId(this, "activity_main_hehe"));
		for (String name : BUTTONS) {
			// Every button shares this activity as its listener, and onClick tells them apart by
			// id.
			findViewById(SytaraGetView.getViewId(this, name)).setOnClickListener(this);
		}
		tv_result = (TextView) findViewById(SytaraGetView.getViewId(this, "tv_result"));
		// The SDK instance is obtained here first; onClick and onDestroy ask for it again by the
		// same call.
		Sytara_SDK.getInstance(this);
	}

	/**
	 * Every result goes to the log, the result text view and a short toast at once.
	 */
	private void showResult(String msg) {
		Log.d(TAG, msg);
		tv_result.setText(msg);
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		Sytara_SDK sdk = Sytara_SDK.getInstance(this);
		int id = v.getId();
		// Each branch compares the tapped id with an id looked up by name, so the ids are resolved
		// again on every tap.
		if (id == SytaraGetView.getViewId(this, "btn_login")) {
			sdk.sytaraLogin(new SytaraLoginListener() {
				@Override
				public void SytaraLoginInfo(SytaraLoginInfo info) {
					// Only RESULT_OK marks the user as logged in; a cancel or any other code
					// leaves loggedIn as it was.
					if (info.getResultCode() == SytaraLoginInfo.RESULT_OK) {
						showResult("login success, passport: " + info.getPassport());
						loggedIn = true;
					} else if (info.getResultCode() == SytaraLoginInfo.RESULT_CANCELED) {
						showResult("login cancelled");
					} else {
						showResult("login result: " + info.getResultCode());
					}
				}
			});
		} else if (id == SytaraGetView.getViewId(this, "btn_exchange")) {
			// The last argument is built fresh on each tap, as demo_ followed by the current
			// milliseconds, so two taps send different values.
			sdk.sytaraExchange(itemCode, serverCode, String.valueOf(roleLevel),
					"demo_" + System.currentTimeMillis(), new SytaraExchangeListener() {
						@Override
						public void paymentSucces() {
							showResult("exchange success: " + itemCode);
						}

						@Override
						public void paymentFailure() {
							showResult("exchange failure: " + itemCode);
						}
					});
		} else if (id == SytaraGetView.getViewId(this, "btn_roleCreate")) {
			sdk.appflyerCreateRole(this, roleId, serverCode);
			showResult("sent appflyerCreateRole: " + roleId);
		} else if (id == SytaraGetView.getViewId(this, "btn_rolelogin")) {
			sdk.roleLogin(this, roleId, roleName, String.valueOf(roleLevel), serverCode);
			showResult("sent roleLogin: " + roleName);
			// 进入游戏后显示悬浮窗: the menu's query needs the role's server
			if (loggedIn && !floatShown) {
				// Set before startFloat so a second role login never starts the menu again.
				// Without a successful login, the menu waits for a later role login.
				floatShown = true;
				sdk.startFloat(this);
			}
		} else if (id == SytaraGetView.getViewId(this, "btn_tutorialCompletion")) {
			sdk.appflyerXinShouTongguo(this, roleId, serverCode);
			showResult("sent appflyerXinShouTongguo: " + roleId);
		} else if (id == SytaraGetView.getViewId(this, "btn_upLevel")) {
			// Raised first, so from level 1 the first tap sends "2" and shows "sent upLevel: 2".
			roleLevel++;
			sdk.upLevel(this, String.valueOf(roleLevel));
			showResult("sent upLevel: " + roleLevel);
		} else if (id == SytaraGetView.getViewId(this, "btn_bangding")) {
			sdk.bindPhone(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, including when floatShown is still false.
		Sytara_SDK.getInstance(this).stopFloat(this);
	}
}
