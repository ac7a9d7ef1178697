/*
 * Base OpenGL ES 1 renderer for parallax scenes. Subclasses supply GL setup, portrait and
 * landscape layout and drawing, and read translations that combine page scroll and gyro offset
 * inside a margin around the screen. A new GL context gets initGl and fixed GL state; a size
 * change recomputes minSide, maxOffset and margin, resets sensor offsets and chooses a layout.
 * onDrawFrame clears, draws when enabled, then sleeps to hold the frame interval. Preferences set
 * the sensor scale and frame rate.
 */
package com.dalsaren.livecinemagraph.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class ParallaxRenderer implements GlRenderer
{
   /**
    * Holds defaults until the first surface size arrives: a 600x800 size, 20 fps and horizontal
    * paging only.
    */
   public ParallaxRenderer(Context context, float density)
   {
      this.context = context;
      this.density = density;

      updateSize(600, 800);

      setFrameRate(20);

      sensorScale = 1.0f;

      verticalEnabled = false;
      horizontalEnabled = true;
      drawEnabled = true;
      
      horizontalPageOffset = 1;
   }


   protected abstract void initGl(GL10 gl);

   protected abstract void onLandscapeLayout();

   protected abstract void onPortraitLayout();
   
   protected abstract void drawFrame(GL10 gl);

   public abstract void release();
   

   @Override
   public void onSurfaceCreated(GL10 gl, EGLConfig config)
   {
   }


   /**
    * Compares references and records the new object, so a call returns true only when the previous
    * call saw the same GL object; calling it changes state.
    */
   public boolean isSameGlContext(GL10 gl)
   {

      if (gl != lastGl)
      {
         lastGl = gl;
         return false;
      }
      else
      {
         return true;
      }
   }


   @Override
   public void onSurfaceChanged(GL10 gl, int width, int height)
   {
      // Runs once per GL context, so a recreated context gets initGl and the fixed state again.
      if (!isSameGlContext(gl))
      {
         initGl(gl);
         gl.glEnable(GL10.GL_TEXTURE_2D);
         // Enable Smooth Shading, default not really needed.
         gl.glShadeModel(GL10.GL_SMOOTH);
         // Black background
         gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
         // Depth buffer setup.
         gl.glClearDepthf(1.0f);
         // Enables depth testing.
         gl.glEnable(GL10.GL_DEPTH_TEST);
         // The type of depth testing to do.
         gl.glDepthFunc(GL10.GL_LEQUAL);
         // Really nice perspective calculations.
         gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

      }

      gl.glViewport(0, 0, width, height);

      gl.glMatrixMode(GL10.GL_PROJECTION);
      gl.glLoadIdentity();

      // Orthographic projection with the origin at the top left and y pointing down, so drawing
      // uses pixel coordinates.
      gl.glOrthof(0, width, height, 0, 0, 1);

      // Replaces the earlier clear colour with the subclass's clear fields on every call.
      gl.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);

      // Left set for subclasses to read until the next onSurfaceChanged.
      sizeChanged = width != this.width || height != this.height;

      if (sizeChanged)
      {
         // resize

         this.width = width;
         this.height = height;

         // Old sensor offsets may exceed the new maxOffset, so both restart at zero.
         this.horizontalSensorOffset = 0;
         this.verticalSensorOffset = 0;

         // Avoid division by zero
         if (this.height == 0)
         {
            this.height = 1;
         }
         
         // Uses the raw arguments, so a zero height still gives a minSide of 0.
         updateSize(width, height);

         // A square surface counts as landscape.
         if (this.width < this.height)
            onPortraitLayout();
         else
            onLandscapeLayout();
      }

   }


   /**
    * For example, 1080x1920 at density 3 gives minSide 1080, maxOffset 108 and margin 36.
    */
   private void updateSize(float width, float height)
   {
      minSide = Math.min(height, width);
      maxOffset = minSide * 0.1f;
      margin = maxOffset / density;
   }


   /**
    * 20 fps gives a 50 ms interval and fpsScale 1; 30 fps gives 33 ms and fpsScale about 0.67.
    */
   public void setFrameRate(float fps)
   {
      frameIntervalMs = (int) (1000 / fps);
      fpsScale = 20 / fps;
   }


   @Override
   public void onDrawFrame(GL10 gl)
   {
      
      // Clears the screen and depth buffer.
      gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
      
      // The screen is still cleared when drawing is off, so an unlicensed wallpaper shows only the
      // clear colour.
      if (drawEnabled)
         drawFrame(gl);

      // Time since the previous frame's end, including this frame's drawing. The first frame
      // compares against 0, so it never sleeps.
      long delay = System.currentTimeMillis() - lastFrameTime;

      if (delay < frameIntervalMs)
      {
         try
         {
            Thread.sleep(frameIntervalMs - delay);
         }
         catch (InterruptedException e)
         {
            e.printStackTrace();
         }
      }
      lastFrameTime = System.currentTimeMillis();

   }


   public void setSensorScale(float scale)
   {
      this.sensorScale = scale;
   }


   public void addHorizontalOffset(float offset)
   {
      // A running sum clamped to ±maxOffset; with maxOffset 108 it cannot exceed 108 however many
      // events arrive.
      horizontalSensorOffset += sensorScale * offset;

      if (horizontalSensorOffset < -maxOffset)
         horizontalSensorOffset = -maxOffset;

      if (horizontalSensorOffset > maxOffset)
         horizontalSensorOffset = maxOffset;
   }


   public void addVerticalOffset(float offset)
   {
      verticalSensorOffset += sensorScale * offset;
      if (verticalSensorOffset < -maxOffset)
         verticalSensorOffset = -maxOffset;

      if (verticalSensorOffset > maxOffset)
         verticalSensorOffset = maxOffset;

   }
   
   public float getScrollableWidth()
   {
      // For example, width 1080, minSide 1080 and margin 36 give 2232 with horizontal paging, and
      // 1152 without it.
      return horizontalEnabled ? width + minSide + margin * 2 : width + margin * 2;
   }

   /**
    * Starts at -margin and adds the page term, clamped to ±minSide/2 and shifted by -minSide/2, so
    * paging spans -margin down to -margin-minSide. The sensor term is divided by scale and clamped
    * to maxOffset/scale. Example: minSide 1080, margin 36, scale 1: offset 0 gives -36 and offset
    * 1 gives -1116.
    */
   public float getHorizontalTranslation(float scale)
   {
      float tr = -margin;

      if (horizontalEnabled)
      {
         float pageT = horizontalPageOffset * scale;

         float limit = 0.5f * minSide;

         if (pageT < -limit)
            pageT = -limit;

         if (pageT > limit)
            pageT = limit;

         tr += -limit + pageT;
      }

      if (parallaxEnabled)
      {
         float t = horizontalSensorOffset / scale;
         float limit = maxOffset / scale;
         if (t < -limit)
            t = -limit;
         if (t > limit)
            t = limit;

         tr += t;

      }
      return tr;
   }
   
   public float getScrollableHeight()
   {
      return verticalEnabled ? height + minSide + margin * 2 : height + margin * 2;
   }
   
   /**
    * Mirror of getHorizontalTranslation on the vertical axis, where the page term applies only
    * when verticalEnabled.
    */
   public float getVerticalTranslation(float scale)
   {
      float tr = -margin;

      if (verticalEnabled)
      {
         float pageT = verticalPageOffset * scale;
         float limit = 0.5f * minSide;

         if (pageT < -limit)
            pageT = -limit;

         if (pageT > limit)
            pageT = limit;

         tr += -limit + pageT;
      }

      if (parallaxEnabled)
      {
         float t = verticalSensorOffset / scale;
         float limit = maxOffset / scale;
         if (t < -limit)
            t = -limit;
         if (t > limit)
            t = limit;

         tr += t;

      }
      
      return tr;
   }
   
   public void applyPageOffset(float offset)
   {
      // Maps 0..1 to pixels: 0 gives +minSide/2, 0.5 gives 0 and 1 gives -minSide/2. minSide is
      // read at call time, so a later resize does not rescale a stored value.
      horizontalPageOffset = (0.5f - offset) * minSide;
   }
   
   public void setParallaxEnabled(boolean parallaxEnabled)
   {
      this.parallaxEnabled = parallaxEnabled;
   }
   
   public void setDrawEnabled(boolean drawEnabled)
   {
      this.drawEnabled = drawEnabled;
   }
   
   
   public void applyPreference(SharedPreferences preferences, String key)
   {
      
      // acceleration is a percentage, so 100 gives a scale of 1.0 and 50 gives 0.5.
      if (key.equals("acceleration"))
      {
         setSensorScale(preferences.getInt(key, 100) * 0.01f);
      } 
      
      if (key.equals("fps"))
         setFrameRate(preferences.getInt(key, 10) + 20);
   }
   
   public void loadPreferences(SharedPreferences preferences)
   {
      applyPreference(preferences, "acceleration");
      applyPreference(preferences, "fps");
   }
   

   
   protected float minSide;
   protected float height, width;
   /**
    * The largest sensor offset, 10% of minSide.
    */
   protected float maxOffset;

   protected float density;

   protected float clearRed, clearGreen, clearBlue, clearAlpha;
   protected float horizontalSensorOffset;
   protected float verticalSensorOffset;
   protected float horizontalPageOffset;

   /**
    * maxOffset divided by density; added on each side in the scrollable sizes.
    */
   protected float margin;

   protected float sensorScale;
   

   private boolean parallaxEnabled;
   private boolean drawEnabled;
   
   private GL10 lastGl;
   protected boolean sizeChanged;
   
   
   /**
    * Starts at 0, so the first frame never sleeps.
    */
   private long lastFrameTime;
   
   protected Context context;
   
   
   protected float fpsScale; // scale number depending on the fps

   private int frameIntervalMs; // number of milliseconds between two
                                // consecutive frames

   private boolean horizontalEnabled;
   private boolean verticalEnabled;

   protected float verticalPageOffset;
}
