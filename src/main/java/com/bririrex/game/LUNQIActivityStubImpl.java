/*
 * Forwards every activity and application callback it overrides, unchanged, to its superclass, so
 * onCreate still ends in MWrapper.init through MActivityStubImpl. One instance is created lazily
 * on first request and shared by both accessors.
 */
package com.bririrex.game;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity接口回调实现类
 *
 */
public class LUNQIActivityStubImpl extends MActivityStubImpl {

    private static LUNQIActivityStubImpl uniqueInstance = null;

    /**
     * Returns the same object as instance_2, typed as the base class, so callers that expect
     * MActivityStubImpl receive this subclass instead.
     */
    public static MActivityStubImpl instance() {
        return instance_2();
    }

    /**
     * Creates the shared instance on the first call and returns that object on later calls. This
     * field is separate from the one MActivityStubImpl.instance uses, so the two accessors hand
     * out different objects.
     */
    public static LUNQIActivityStubImpl instance_2() {
        if (uniqueInstance == null) {
            uniqueInstance = new LUNQIActivityStubImpl();
        }
        return uniqueInstance;
    }

    @Override
    public void onCreate(Activity activity) {
        // The base onCreate records the activity in MWrapper and reports initialization success.
        super.onCreate(activity);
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

    @Override
    public void applicationDestroy(Activity activity) {
        super.applicationDestroy(activity);
    }

    @Override
    public void applicationInit(Activity activity) {
        super.applicationInit(activity);
    }

    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity,requestCode,resultCode,data);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
    }
}
