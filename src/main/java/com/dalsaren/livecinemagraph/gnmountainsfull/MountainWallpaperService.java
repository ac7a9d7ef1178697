/*
 * Supplies the parallax service with its engines, the app's package name and its licence check.
 * Every createEngine call pairs a new ParallaxEngine with a new MountainScene, so engines share no
 * scene.
 */
package com.dalsaren.livecinemagraph.gnmountainsfull;

import com.dalsaren.livecinemagraph.wallpaper.ParallaxEngine;
import com.dalsaren.livecinemagraph.wallpaper.ParallaxWallpaperService;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * The wallpaper service the manifest declares: each engine draws a MountainScene.
 */
public class MountainWallpaperService extends ParallaxWallpaperService {

    @Override
    public ParallaxEngine createEngine() {
        return new ParallaxEngine(this, new MountainScene(this));
    }

    @Override
    protected String getAppPackage() {
        return getPackageName();
    }

    @Override
    protected void initLicenseChecker(LicenseCheckerCallback callback) {
        // The result arrives through the callback passed in, not as a return value.
        new LicenseChecker().checkAccess(callback);
    }
}
