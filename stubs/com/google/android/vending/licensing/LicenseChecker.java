// Stand-in for the Play licensing library's checker, which no registry here serves. It stands for
// the licence server, which always refuses here: every check answers NOT_LICENSED, later on the
// main thread, as a server's answer comes after the check has started.
package com.google.android.vending.licensing;

import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    /**
     * Unlike the library's checker, contacts no licensing service or Policy.
     */
    public void checkAccess(final LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }
}
