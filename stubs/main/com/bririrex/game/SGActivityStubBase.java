// Stand-in for the game aggregator's framework (not available), which loads the channel adapter com.bririrex.game.
package com.bririrex.game;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity 生命周期回调基类：聚合框架把游戏主 activity 的生命周期转给渠道，渠道按需覆盖
 */
public class SGActivityStubBase {

    public void applicationInit(Activity activity) {
    }

    public void applicationDestroy(Activity activity) {
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onConfigurationChanged(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
