// Stand-in for com.facebook.login.LoginManager (Facebook login), which no registry serves
// usably. Sign-in is a plain stand-in with no screen: logInWithReadPermissions signs in the
// device's stand-in user (FacebookSdk.standInUserId(0)) with a new token made of the application
// id, the user id and a serial number, and returns the result to the activity's onActivityResult
// (request code REQUEST_CODE) on the main thread, as the real login screen would. The activity
// hands it to its CallbackManager, which calls the callback given to registerCallback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {

	public static final int REQUEST_CODE = 64206;
	public static final String EXTRA_TOKEN = "com.facebook.login.token";
	public static final String EXTRA_USER_ID = "com.facebook.login.user_id";

	private static LoginManager instance;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/** The stand-in signs in the same way whatever the behaviour asked for. */
	public void setLoginBehavior(LoginBehavior loginBehavior) {
	}

	public void registerCallback(CallbackManager callbackManager,
			FacebookCallback<LoginResult> callback) {
		callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler<LoginResult>(callback) {
			@Override
			protected LoginResult read(Intent data) {
				return new LoginResult(new AccessToken(data.getStringExtra(EXTRA_TOKEN),
						data.getStringExtra(EXTRA_USER_ID)));
			}
		});
	}

	/**
	 * permissions is ignored here, whereas the SDK asks the user to grant them.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		String applicationId = FacebookSdk.getApplicationId();
		String userId = FacebookSdk.standInUserId(0);
		Intent data = new Intent();
		data.putExtra(EXTRA_TOKEN, "standin." + applicationId + "." + userId + "."
				+ FacebookSdk.nextSerial());
		data.putExtra(EXTRA_USER_ID, userId);
		// Always RESULT_OK; the SDK's login can also report a cancel or an error.
		CallbackManager.deliverResult(activity, REQUEST_CODE, Activity.RESULT_OK, data);
	}

	public void logOut() {
		// the stand-in keeps no signed-in user between logins
	}
}
