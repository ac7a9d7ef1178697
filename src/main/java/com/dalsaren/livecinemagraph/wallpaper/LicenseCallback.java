/*
 * Receives Play licensing verdicts and applies them to the owning ParallaxEngine. An allow with
 * reason LICENSED sets licensed and calls applyLicense, which turns drawing back on. A dontAllow
 * with reason NOT_LICENSED turns drawing off, sets licenseCheckDisabled so onResume stops starting
 * checks, shows a toast and opens the app's store page. It tries a market: URI first and a web URL
 * when no activity handles that. Other reasons and applicationError change nothing.
 */
package com.dalsaren.livecinemagraph.wallpaper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

/**
 * Class to process policy decision replies.
 */
class LicenseCallback implements LicenseCheckerCallback
{
   final ParallaxEngine engine;
   

   LicenseCallback(ParallaxEngine engine)
   {
      this.engine = engine;
   }
   

   @Override
   public void allow(int reason)
   {
      // Only Policy.LICENSED counts; any other reason passed to allow leaves licensed as it was.
      boolean allow = reason == Policy.LICENSED;

      if (allow)
      {
         engine.licensed = true;
         engine.applyLicense();
      }
   }

   @Override
   public void dontAllow(int reason)
   {
      boolean licenseInvalid = reason == Policy.NOT_LICENSED;

      if (licenseInvalid)
      {
         engine.licensed = false;

         engine.applyLicense();

         // Stops onResume from calling initLicenseChecker again; the flag stays set until onCreate
         // clears it.
         engine.licenseCheckDisabled = true;

         Toast.makeText(
               engine.service.getBaseContext(),
               "Wallpaper failed to complete Google Play License Check. If you think this was a mistake contact as at contact@mail.example",
               Toast.LENGTH_LONG).show();

         // The subclass supplies the package name, which goes into both store URIs.
         String appPackage = engine.service.getAppPackage();

         String marketUri = "market://details?id=" + appPackage;

         try
         {
            Intent getLatestVersionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
            
            // NEW_TASK is needed because the activity is started from a service context, not from
            // an activity.
            getLatestVersionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            engine.service.startActivity(getLatestVersionIntent);
         }
         catch (ActivityNotFoundException e1)
         {
            // Reached only when no installed app handles market: URIs; the same listing is opened
            // through the web store instead.
            String httpUri = "http://play.google.com/store/apps/details?id=" + appPackage;

            Intent getLatestVersionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUri));
            getLatestVersionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            engine.service.startActivity(getLatestVersionIntent);

         }

      }


   }

   /**
    * Application errors are ignored, so the licensed state stays as it was.
    */
   @Override
   public void applicationError(int reason)
   {

   }


}
