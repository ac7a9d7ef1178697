// Stand-in for the Play licensing library's checker, which no registry here serves. It stands for
// the licence server, which always refuses here: every check answers NOT_LICENSED.
package com.google.android.vending.licensing;

public class LicenseChecker {

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
