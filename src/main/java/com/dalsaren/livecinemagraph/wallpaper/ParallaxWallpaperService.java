/*
 * Base wallpaper service whose engines are ParallaxEngine instances built by subclasses, which
 * also supply the package name for store links and start license checks with the engine's
 * callback.
 */
package com.dalsaren.livecinemagraph.wallpaper;

import android.service.wallpaper.WallpaperService;

import com.google.android.vending.licensing.LicenseCheckerCallback;

public abstract class ParallaxWallpaperService extends BaseGlWallpaperService
{

   @Override
   public WallpaperService.Engine onCreateEngine()
   {
      return createEngine();
   }

   public abstract ParallaxEngine createEngine();
   
   protected abstract String getAppPackage();
   
   protected abstract void initLicenseChecker(LicenseCheckerCallback callback);
}
