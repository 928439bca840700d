/*
 * User, role and login entry point that forwards every call to MUserManagerImpl, where the
 * Sytara_SDK reporting and the role-creation bookkeeping live. Only roleCreate, submitExtendData
 * and handle add a log line before forwarding. The instance is shared through a static field that
 * the constructor also fills.
 */
package com.bririrex.game;

import android.app.Activity;
import android.os.Bundle;

import com.bririrex.game.interf.SGCallBackInf;
import com.bririrex.game.interf.SGUserListenerInf;
import com.bririrex.game.model.InterType;
import com.bririrex.game.model.SGRoleParam;
import com.bririrex.game.utils.SGLog;

/**
 * 用户接口实现类
 *
 */
public class LUNQIUserManagerImpl extends MUserManagerImpl {

	private static LUNQIUserManagerImpl uniqueInstance = null;

	/**
	 * Any construction replaces the shared instance. The implicit super constructor also stores
	 * this object as MUserManagerImpl's instance, so MUserManagerImpl.instance then returns this
	 * subclass.
	 */
	public LUNQIUserManagerImpl() {
		uniqueInstance = this;
	}

	public static MUserManagerImpl instance() {
		return instance_2();
	}

	/**
	 * Creates the instance only when none exists yet, whether that instance came from an earlier
	 * call or from a direct constructor call.
	 */
	public static LUNQIUserManagerImpl instance_2() {
		if (uniqueInstance == null) {
			uniqueInstance = new LUNQIUserManagerImpl();
		}
		return uniqueInstance;
	}

	@Override
	public void login(Activity activity, Bundle bundle) {
		super.login(activity, bundle);
	}

	@Override
	public void logout(Activity activity, Bundle bundle) {
		super.logout(activity, bundle);
	}

	@Override
	public void setUserListener(Activity activity, SGUserListenerInf sdkInf) {
		super.setUserListener(activity, sdkInf);
	}

	@Override
	public void userCenter(Activity activity) {
		super.userCenter(activity);
	}

	@Override
	public boolean isHasUserCenter() {
		return super.isHasUserCenter();
	}

	@Override
	public void changeAccount(Activity activity, Bundle bundle) {
		super.changeAccount(activity, bundle);
	}

	@Override
	public boolean isSupportChangeAccount() {
		return super.isSupportChangeAccount();
	}

	@Override
	public void roleUpgrade(Activity activity, SGRoleParam param) {
		super.roleUpgrade(activity, param);
	}

	@Override
	public void roleCreate(Activity activity, SGRoleParam param) {
		SGLog.e("MMMM====createRole==");
		// The base method fires the creation callback and may report the role creation at once,
		// depending on whether submitExtendData ran first.
		super.roleCreate(activity, param);
	}

	@Override
	public void reportOptData(Activity activity, SGRoleParam param) {
		super.reportOptData(activity, param);
	}

	@Override
	public void submitExtendData(Activity activity, Bundle bundle) {
		SGLog.e("MMMM====submitExtendData==");
		super.submitExtendData(activity, bundle);
	}

	@Override
	public void showFloatMenu(Activity activity) {
		super.showFloatMenu(activity);
	}

	@Override
	public void hideFloatMenu(Activity activity) {
		super.hideFloatMenu(activity);
	}

	@Override
	public void performFeature(Activity activity, String arg1, String arg2) {
		super.performFeature(activity, arg1, arg2);
	}

	@Override
	public void handle(Activity activity, InterType inter, Bundle bundle, SGCallBackInf callBack) {
		SGLog.e("==handle=");
		super.handle(activity, inter, bundle, callBack);
	}
}
