/*
 * Posted by LoginResultRunnable after a failed login; runs checkLogin again on the same proxy with
 * the same fallback result.
 */
package com.bririrex.game;

import com.bririrex.game.model.SGResult;

final class RetryLoginRunnable implements Runnable {
    final LoginResultRunnable loginRunnable;
    private final SGResult fallbackResult;

    RetryLoginRunnable(LoginResultRunnable loginRunnable, final SGResult fallbackResult) {
        this.loginRunnable = loginRunnable;
        this.fallbackResult = fallbackResult;
    }

    public final void run() {
        SGGameProxyCommon.checkLogin(loginRunnable.proxy, this.fallbackResult);
    }
}
