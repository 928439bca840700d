/*
 * Holds the activity and the pending listener for one runtime permission request, and turns the
 * activity's result callback into granted or denied.
 */
package com.sytara.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermCallbackManager  {

    private Activity mActivity = null;
    private PermListener mPermListener;

    public PermCallbackManager(Activity activity) {
        mActivity = activity;
    }

    public void setListener(PermListener listener) {
        mPermListener = listener;
    }

    public Activity getActivity() {
        return mActivity;
    }
    
    /**
     * Must be fed from the activity's own onRequestPermissionsResult. It acts only when a listener
     * is set, the results are non-empty and the code is PermUtil.RC (10); only grantResults[0]
     * decides, so any further entries are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (mPermListener != null) {
            if (grantResults != null && grantResults.length > 0) {
                if (requestCode == PermUtil.RC) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    	mPermListener.granted();
                    } else {
                    	mPermListener.denied();
                    }
                }
            }
        }
    }
}
