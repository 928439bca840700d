/*
 * Base activity callback handler: onCreate also initializes MWrapper, which records the activity
 * and reports initialization success at once. The other overridden callbacks only reach
 * SGActivityStubBase.
 */
package com.bririrex.game;

import android.app.Activity;

/**
 * Activity接口回调实现类
 *
 */
public class MActivityStubImpl extends SGActivityStubBase {

    private static MActivityStubImpl uniqueInstance = null;

    /**
     * Lazily creates a shared instance, kept apart from the subclass's own singleton field.
     */
    public static MActivityStubImpl instance() {
        if (uniqueInstance == null) {
            uniqueInstance = new MActivityStubImpl();
        }
        return uniqueInstance;
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        MWrapper.instance().init(activity);
    }


    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);

    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);

    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);

    }

    @Override
    public void onConfigurationChanged(Activity activity) {
        super.onConfigurationChanged(activity);

    }

}
