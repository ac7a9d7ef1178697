/*
 * Links the engine callbacks, which arrive on the main thread, to one GL thread that owns the EGL
 * display, context and window surface. The callbacks only change flags under lock and notify it.
 * The thread waits on the same lock until it may draw, copies the size while holding it, and
 * renders outside it. onSurfaceDestroyed blocks until the thread has destroyed its EGL surface,
 * and onDestroy joins the thread. setGLView and setGlVersion must come before the first surface,
 * because the thread reads both without the lock when it starts.
 */
package com.dalsaren.livecinemagraph.wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wallpaper engine that runs a GlRenderer on its own GL thread. The thread starts with the first
 * surface, keeps one EGL context for the engine's life, draws frames while the engine is visible
 * and has a surface, waits otherwise, and tears down when the engine is destroyed. Each time the
 * engine is shown the renderer hears the surface size again.
 */
public class BaseGlEngine extends WallpaperService.Engine
{
   private final Object lock = new Object();

   private GlRenderer renderer;
   private int glVersion;
   private GlThread glThread;

   // Guarded by lock.
   private boolean visible;
   private boolean hasSurface;
   /**
    * True from the first frame on a surface until releaseSurface destroys it; onSurfaceDestroyed
    * waits for it to clear.
    */
   private boolean surfaceHeld;
   private boolean sizeChanged;
   private boolean exit;
   private int width, height;


   public BaseGlEngine(WallpaperService service)
   {
      service.super();
   }


   public void setGLView(GlRenderer renderer)
   {
      this.renderer = renderer;
   }


   public void setGlVersion(int version)
   {
      glVersion = version;
   }


   public void onResume()
   {
      synchronized (lock)
      {
         visible = true;
         sizeChanged = true;
         lock.notifyAll();
      }
   }


   public void onPause()
   {
      synchronized (lock)
      {
         visible = false;
         lock.notifyAll();
      }
   }


   @Override
   public void onVisibilityChanged(boolean visible)
   {
      if (visible)
         onResume();
      else
         onPause();
   }


   @Override
   public void onSurfaceCreated(SurfaceHolder holder)
   {
      super.onSurfaceCreated(holder);

      synchronized (lock)
      {
         hasSurface = true;
         lock.notifyAll();
      }

      // The thread is made once per engine and keeps this holder. Later surfaces are picked up by
      // the thread making a new EGL surface for the same holder.
      if (glThread == null)
      {
         glThread = new GlThread(holder);
         glThread.start();
      }
   }


   @Override
   public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
   {
      super.onSurfaceChanged(holder, format, width, height);

      synchronized (lock)
      {
         // The thread draws only once width is above 0, so no frame comes before the first size.
         this.width = width;
         this.height = height;
         sizeChanged = true;
         lock.notifyAll();
      }
   }


   @Override
   public void onSurfaceDestroyed(SurfaceHolder holder)
   {
      // The surface may not be used once this returns, so wait for the GL thread to let it go.
      synchronized (lock)
      {
         hasSurface = false;
         lock.notifyAll();

         // The GL thread releases the surface only when it next reaches its wait loop, so this can
         // block until the current frame ends.
         while (surfaceHeld)
         {
            try
            {
               lock.wait();
            }
            catch (InterruptedException e)
            {
               // Restores the interrupt flag and stops waiting, which can return before the
               // surface is released.
               Thread.currentThread().interrupt();
               break;
            }
         }
      }

      super.onSurfaceDestroyed(holder);
   }


   @Override
   public void onDestroy()
   {
      super.onDestroy();

      synchronized (lock)
      {
         exit = true;
         lock.notifyAll();
      }

      if (glThread != null)
      {
         try
         {
            // Waits for the thread to leave its loop and free its EGL surface, context and
            // display; a frame already under way finishes first.
            glThread.join();
         }
         catch (InterruptedException e)
         {
            Thread.currentThread().interrupt();
         }
         glThread = null;
      }
   }


   private class GlThread extends Thread
   {
      private final SurfaceHolder holder;


      GlThread(SurfaceHolder holder)
      {
         super("GlThread");
         this.holder = holder;
      }


      @Override
      public void run()
      {
         EGL10 egl = (EGL10) EGLContext.getEGL();
         EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
         egl.eglInitialize(display, new int[2]);

         EGLConfig config = new SimpleEglConfigChooser().chooseConfig(egl, display);
         EglContextFactory contextFactory = new DefaultEglContextFactory(glVersion);
         EGLContext context = contextFactory.createContext(egl, display, config);
         EglSurfaceFactory surfaceFactory = new WindowSurfaceFactory();
         EGLSurface surface = null;
         GL10 gl = (GL10) context.getGL();

         // Called once per thread, and so once per engine, before any window surface exists.
         renderer.onSurfaceCreated(gl, config);

         try
         {
            while (true)
            {
               boolean changed;
               int w, h;

               synchronized (lock)
               {
                  // The thread draws only while the engine is visible, has a surface and knows its
                  // size. Otherwise it sleeps, after first releasing a surface the engine has
                  // lost, so that onSurfaceDestroyed can return.
                  while (!exit && !(visible && hasSurface && width > 0))
                  {
                     if (!hasSurface && surface != null)
                     {
                        releaseSurface(egl, display, surfaceFactory, surface);
                        surface = null;
                     }
                     lock.wait();
                  }

                  if (exit)
                     return;

                  // The surface is marked in use before the lock is left, so an onSurfaceDestroyed
                  // that comes in meanwhile waits for this frame.
                  surfaceHeld = true;
                  // Copied under lock, so the frame uses one consistent size while the callbacks
                  // stay free to change the fields.
                  changed = sizeChanged;
                  sizeChanged = false;
                  w = width;
                  h = height;
               }

               // With no EGL surface yet, or with the last one released, this makes one for the
               // holder, binds it and forces a size call for it.
               if (surface == null)
               {
                  surface = surfaceFactory.createWindowSurface(egl, display, config, holder);
                  egl.eglMakeCurrent(display, surface, surface, context);
                  changed = true;
               }

               if (changed)
                  renderer.onSurfaceChanged(gl, w, h);

               renderer.onDrawFrame(gl);
               egl.eglSwapBuffers(display, surface);
            }
         }
         catch (InterruptedException e)
         {
            // Ends the thread like exit does.
         }
         finally
         {
            // releaseSurface changes surfaceHeld and notifies, so it needs the lock here as well.
            synchronized (lock)
            {
               if (surface != null)
                  releaseSurface(egl, display, surfaceFactory, surface);
            }
            contextFactory.destroyContext(egl, display, context);
            egl.eglTerminate(display);
         }
      }


      // Called holding lock.
      private void releaseSurface(EGL10 egl, EGLDisplay display, EglSurfaceFactory surfaceFactory,
            EGLSurface surface)
      {
         // Unbinding first means the surface is no longer current when it is destroyed.
         egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
               EGL10.EGL_NO_CONTEXT);
         surfaceFactory.destroySurface(egl, display, surface);
         // Clearing the flag and notifying wakes onSurfaceDestroyed.
         surfaceHeld = false;
         lock.notifyAll();
      }
   }
}
