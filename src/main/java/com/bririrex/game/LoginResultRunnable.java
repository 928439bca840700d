/*
 * Handles one login check result for a SGGameProxyCommon proxy. On success it stores platform,
 * server and ip from the extras and completes the proxy callback. On failure it schedules a
 * delayed retry through RetryLoginRunnable, using the retry counter kept on the proxy.
 */
package com.bririrex.game;

import android.os.Bundle;
import android.text.TextUtils;

import com.bririrex.game.model.SGResult;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginResultRunnable implements Runnable {
    final SGGameProxyCommon proxy;
    private final SGResult fallbackResult;
    private final Bundle extras;
    private final SGResult loginResult;

    LoginResultRunnable(final SGGameProxyCommon proxy, final SGResult loginResult, final Bundle extras, final SGResult fallbackResult) {
        this.proxy = proxy;
        this.loginResult = loginResult;
        this.extras = extras;
        this.fallbackResult = fallbackResult;
    }

    public final void run() {
        if (this.loginResult.isOK()) {
            // saveUser runs after platform is set but before server and ip are read from the
            // extras.
            proxy.platform = this.extras.getString("platform");
            SGGameProxyCommon.saveUser(this.proxy);
            proxy.server = this.extras.getString("server");
            proxy.ip = this.extras.getString("ip");
            // A non-empty server is reported as code 1000 with a JSON message such as
            // {"server":"s1"}; otherwise the fallback result is passed on.
            if (!TextUtils.isEmpty(proxy.server)) {
                JSONObject json = new JSONObject();

                try {
                    json.put("server", proxy.server);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                proxy.callback.onComplete(SGResult.withCodeMsg(1000, json.toString()));
            } else {
                proxy.callback.onComplete(this.fallbackResult);
            }
        } else {
            // retry up to three times, three seconds apart
            ++proxy.retryCount;
            // Trace: the first failure sets the count to 1 and the second to 2, and each posts a
            // retry after 3000 ms. The third sets it to 3, resets it to 0 and reports the failing
            // result.
            if (proxy.retryCount < 3) {
                proxy.mHandler.postDelayed(new RetryLoginRunnable(this, this.fallbackResult), 3000L);
            } else {
                proxy.retryCount = 0;
                proxy.callback.onComplete(this.loginResult);
            }
        }

    }
}
