/*
 * Asks for one runtime permission and reports the answer to a PermListener.
 */
package com.sytara.permission;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermUtil {
    public static final int RC = 10;
    /**
     * A null manager, activity or listener returns with no callback at all. The listener is stored
     * first so a later result can reach it; below API 23 or when the permission is already held,
     * granted runs at once, otherwise the system dialog opens with code RC and the answer arrives
     * through PermCallbackManager.
     */
    public static void request(PermCallbackManager cbMgr, String perm, PermListener listener) {

        if (cbMgr == null || cbMgr.getActivity() == null || listener == null) {
            return;
        }

        cbMgr.setListener(listener);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            listener.granted();
            return;
        }

        int hasPermission = ContextCompat.checkSelfPermission(cbMgr.getActivity(), perm);

        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(cbMgr.getActivity(), new String[]{perm}, RC);
        } else {
            listener.granted();
        }
    }
}
