// Stand-in for the Play licensing library, which no registry here serves: the callback a licence
// check answers through.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
