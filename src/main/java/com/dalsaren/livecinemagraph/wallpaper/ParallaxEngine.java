/*
 * Drives a parallax live-wallpaper engine by feeding gyroscope rotation and home-screen paging
 * into a ParallaxRenderer, and keeps both in step with preferences and license state. onCreate
 * sets up the sensor, preferences, preview offset and license callback before calling the base
 * onCreate. onResume restarts the license check, sensor, preference listener and axis mapping, and
 * onPause undoes those registrations. Gyro rates are integrated into clamped angles, smoothed, and
 * remapped to screen axes for the current display rotation before being added as renderer offsets.
 * The page offset comes from launcher offsets or, while the launcher reports only 0 or 0.5, from
 * horizontal touch drags.
 */
package com.dalsaren.livecinemagraph.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

public class ParallaxEngine extends BaseGlEngine implements
      SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener
{
   final ParallaxWallpaperService service;



   /**
    * The scene is stored before being passed to setGLView, and GL version 1 matches the GL10 calls
    * that ParallaxRenderer makes.
    */
   public ParallaxEngine(ParallaxWallpaperService s, ParallaxRenderer scene)
   {
      super(s);
      service = s;

      this.scene = scene;

      setGLView(this.scene);

      setGlVersion(1);

   }

   /**
    * Maps gyro axes to screen axes for the current rotation. xIndex and yIndex choose which
    * parallaxValues entry (0 from rotation about device y, 1 about device x) drives the horizontal
    * and vertical offset, and xDir and yDir set the signs. For example, at ROTATION_90 the
    * vertical offset uses parallaxValues[0] with sign +1.
    */
   private void updateAxes()
   {
      WindowManager w = (WindowManager) service
            .getSystemService(Context.WINDOW_SERVICE);

      switch (w.getDefaultDisplay().getRotation())
      {
         case Surface.ROTATION_0:
         {
            xIndex = 0;
            yIndex = 1;
            xDir = -1;
            yDir = -1;
            break;
         }

         case Surface.ROTATION_90:
         {
            xIndex = 1;
            yIndex = 0;
            xDir = -1;
            yDir = 1;
            break;
         }

         case Surface.ROTATION_180:
         {
            xIndex = 0;
            yIndex = 1;
            xDir = 1;
            yDir = 1;
            break;
         }

         case Surface.ROTATION_270:
         {
            xIndex = 1;
            yIndex = 0;
            xDir = 1;
            yDir = -1;
            break;
         }

      }
   }

   private void updateSensorRegistration()
   {
      // Registers only when a gyroscope exists and parallax is on; sensorRegistered keeps register
      // and unregister from repeating.
      if (!sensorRegistered && gyroscopeAvailable && parallaxEnabled)
      {
         sensorManager.registerListener(this, gyroscope,
               SensorManager.SENSOR_DELAY_GAME);
         sensorRegistered = true;
      }
      else if (sensorRegistered && gyroscopeAvailable && !parallaxEnabled)
      {
         // Reached only when the preference turned parallax off while registered; onPause
         // unregisters without this check.
         sensorManager.unregisterListener(this);
         sensorRegistered = false;
      }

   }

   /**
    * Set when the engine is built, so a first sensor event more than a second later takes the
    * 0.025 s fallback in onSensorChanged.
    */
   private long lastSensorTime = System.currentTimeMillis();
   SensorManager sensorManager;
   private Sensor gyroscope;
   /**
    * Integrated rotation about device x, y and z in degrees; lastAngles holds the previous event's
    * values and stays null until the first event arrives.
    */
   private float[] angles;
   private float[] lastAngles;

   private float xRot, yRot, zRot;
   /**
    * Previous smoothed outputs, passed back into AngleMath.smooth on the next event.
    */
   private float lastYrot = 0, lastXrot = 0;

   private boolean gyroscopeAvailable;
   private boolean sensorRegistered;
   /**
    * Entry 0 comes from the y rotation and entry 1 from the x rotation; updateAxes chooses which
    * entry feeds which screen axis.
    */
   private float[] parallaxValues;

   private SharedPreferences preferences;

   private int touchStartX;
   /**
    * Drag distance in pixels that spans the whole 0..1 page range, set in onSurfaceChanged to four
    * times the surface width.
    */
   private float touchSensitivity;

   private float pageOffset;

   /**
    * Becomes true once the launcher reports an offset other than 0 or 0.5. From then on touch
    * paging is skipped and launcher offsets are applied directly; only onCreate resets it.
    */
   private boolean pageOffsetsChangedOutsideTouch;

   private int xIndex, yIndex;
   private int xDir, yDir;

   private boolean parallaxEnabled;
   private ParallaxRenderer scene;

   /**
    * Both fields are package-private so LicenseCallback can write them; licensed is read by
    * applyLicense.
    */
   boolean licenseCheckDisabled;
   boolean licensed;
   private LicenseCallback licenseCallback;

   /**
    * The scene is null after onDestroy, so a license reply arriving later does nothing.
    */
   final void applyLicense()
   {
      if (scene != null)
         scene.setDrawEnabled(licensed);
   }

   /**
    * Replays parallax_checkBox through the listener to sync parallaxEnabled and sensor
    * registration, then loads acceleration and fps into the scene; preferences must already be
    * assigned.
    */
   private void applyPreferences()
   {
      onSharedPreferenceChanged(preferences, "parallax_checkBox");
      scene.loadPreferences(preferences);
   }


   @Override
   public void onResume()
   {
      super.onResume();
      
      // Runs on every resume until a NOT_LICENSED reply sets licenseCheckDisabled.
      if (!licenseCheckDisabled)
         service.initLicenseChecker(licenseCallback);
      
      updateSensorRegistration();
      
      preferences.registerOnSharedPreferenceChangeListener(this);
      
      // The display may have rotated while paused, so the axis mapping is read again.
      updateAxes();
      
      applyPreferences();
     
   }


   @Override
   public void onPause()
   {
      super.onPause();
      // Unregisters unconditionally and clears the flag, so the next onResume registers afresh.
      sensorManager.unregisterListener(this);
      sensorRegistered = false;
      preferences.unregisterOnSharedPreferenceChangeListener(this);
   }

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy)
   {

   }

   @Override
   public void onCreate(SurfaceHolder surfaceHolder)
   {
      sensorManager = (SensorManager) service
            .getSystemService(Context.SENSOR_SERVICE);

      gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

      gyroscopeAvailable = gyroscope != null;

      // The renderer applies parallax only when a gyroscope exists; the preference controls sensor
      // registration separately.
      scene.setParallaxEnabled(gyroscopeAvailable);

      angles = new float[3];
      parallaxValues = new float[2];
      preferences = PreferenceManager.getDefaultSharedPreferences(service);

      applyPreferences();

      pageOffsetsChangedOutsideTouch = false;

      // onOffsetsChanged ignores previews, so the preview is fixed at the centre offset 0.5.
      if (isPreview())
      {
         scene.applyPageOffset(0.5f);
         pageOffset = 0.5f;
      }

      // Starts licensed, so drawing stays on until a check denies it.
      licensed = true;
      licenseCheckDisabled = false;
      licenseCallback = new LicenseCallback(ParallaxEngine.this);

      // The base onCreate runs last, after sensor, preference, scene and license state are in
      // place.
      super.onCreate(surfaceHolder);
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
      
      if (scene != null)
         scene.release();
      // Cleared so the sensor and license paths, which check scene for null, stop using the
      // released renderer.
      scene = null;
   }

   @Override
   public void onOffsetsChanged(float xOffset, float yOffset,
         float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
   {
      if (!isPreview())
      {
         if (!pageOffsetsChangedOutsideTouch)
         {
            pageOffset = xOffset;
            scene.applyPageOffset(xOffset);

            // Offsets of exactly 0 or 0.5 keep touch-driven paging. Any other value means the
            // launcher scrolls pages itself, which switches this engine to launcher offsets.
            if (xOffset != 0 && xOffset != 0.5f)
               pageOffsetsChangedOutsideTouch = true;
         }
         else
         {
            // pageOffset is not updated here because touch paging no longer reads it.
            scene.applyPageOffset(xOffset);
         }
      }
   }

   @Override
   public void onSensorChanged(SensorEvent event)
   {

      float Wx = event.values[0];
      float Wy = event.values[1];
      float Wz = event.values[2] * 0.96f;

      long time = System.currentTimeMillis();

      // Elapsed time in seconds; with a rate of 2 rad/s and dt 0.025 the angle grows by 0.05 rad.
      float dt = (time - lastSensorTime) / 1000.0f;

      lastSensorTime = time;

      // Gaps over a second, such as the first event or one after a pause, would make the angle
      // jump, so dt is replaced by 0.025 s.
      if (dt > 1)
         dt = 0.025f;

      xRot += Wx * dt;

      // Clamped to ±0.5 rad, which is about ±28.6 degrees; yRot gets the same limit below.
      if (xRot > 0.5f)
         xRot = 0.5f;
      else if (xRot < -0.5f)
         xRot = -0.5f;

      yRot += Wy * dt;

      if (yRot > 0.5f)
         yRot = 0.5f;
      else if (yRot < -0.5f)
         yRot = -0.5f;

      zRot += Wz * dt;

      angles[0] = (float) Math.toDegrees(xRot);
      angles[1] = (float) Math.toDegrees(yRot);
      angles[2] = (float) Math.toDegrees(zRot);

      // The first event copies the current angles, so its differences are zero.
      if (lastAngles == null)
      {
         lastAngles = new float[3];
         lastAngles[0] = angles[0];
         lastAngles[1] = angles[1];
         lastAngles[2] = angles[2];
      }

      float diff;

      // px follows the change in y rotation and py the change in x rotation, each smoothed against
      // its previous output.
      diff = AngleMath.difference(lastAngles[1], angles[1]);

      float px = AngleMath.smooth(lastYrot, diff);

      diff = AngleMath.difference(lastAngles[0], angles[0]);

      float py = AngleMath.smooth(lastXrot, diff);

      lastYrot = px;
      lastXrot = py;

      parallaxValues[0] = px;
      parallaxValues[1] = py;

      if (scene != null)
      {
         // scene is cleared in onDestroy
         scene.addHorizontalOffset(parallaxValues[xIndex] * xDir * 2.0f);
         // Values are doubled and signed for the rotation; the renderer then scales them by
         // sensorScale and clamps to ±maxOffset. For example, px 0.5 at ROTATION_0 adds 0.5 × -1 ×
         // 2 = -1 horizontally.
         scene.addVerticalOffset(parallaxValues[yIndex] * yDir * 2.0f);
      }

      // Stored for the next event's differences.
      lastAngles[0] = angles[0];
      lastAngles[1] = angles[1];
      lastAngles[2] = angles[2];

   }


   @Override
   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
         String key)
   {
    
      if (scene!=null)
         scene.applyPreference(sharedPreferences, key);

      if (key.equals("parallax_checkBox"))
      {
         // Read through the engine's preferences field, not the argument.
         parallaxEnabled = preferences.getBoolean("parallax_checkBox", true);
         updateSensorRegistration();
      }
   }

   @Override
   public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
         int height)
   {
      super.onSurfaceChanged(holder, format, width, height);

      // For a width of 1080 this is 4320, so a full-width drag moves the offset by 0.25.
      touchSensitivity = width * 4;

      updateAxes();
   }

   @Override
   public void onTouchEvent(MotionEvent event)
   {
      super.onTouchEvent(event);

      // Once the launcher drives offsets, touches leave paging alone.
      if (!pageOffsetsChangedOutsideTouch)
      {
         int x = (int) event.getX();

         switch (event.getAction())
         {

            case MotionEvent.ACTION_DOWN:
            {
               touchStartX = x;
               break;
            }

            case MotionEvent.ACTION_MOVE:
            {
               // A leftward drag gives a positive delta and raises the offset. For example,
               // pageOffset 0.5 and a 1080 px drag at width 1080 gives 0.75, which is shown but
               // not stored.
               float p = pageOffset + (float) (touchStartX - x)
                     / touchSensitivity;

               p = p < 0 ? 0 : p;
               p = p > 1 ? 1 : p;

               scene.applyPageOffset(p);

               break;
            }

            case MotionEvent.ACTION_UP:
            {
               float p = pageOffset + (float) (touchStartX - x)
                     / touchSensitivity;

               p = p < 0 ? 0 : p;
               p = p > 1 ? 1 : p;

               scene.applyPageOffset(p);

               // Committed only on release, so the next drag starts from here.
               pageOffset = p;

               break;
            }
         }
      }
   }

}
