/*
 * Creates EGL window surfaces by retrying every 10 ms while eglCreateWindowSurface yields null,
 * swallowing exceptions and interrupts; destroying just forwards to EGL.
 */
package com.dalsaren.livecinemagraph.wallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class WindowSurfaceFactory implements EglSurfaceFactory
{
   @Override
   public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
         EGLConfig config, Object window)
   {
      EGLSurface result = null;
      
      try
      {
         // A null result or an exception both fall into the retry loop.
         result = egl.eglCreateWindowSurface(display, config, window, null);
      } 
      catch (Throwable t)
      {
      }
      
      // retry every 10 ms until the window surface can be created
      while (result == null)
      {
         try
         {
            // An interrupt is ignored and the thread keeps retrying.
            Thread.sleep(10);
         } catch (InterruptedException e)
         {
         }
         
         try
         {
            result = egl.eglCreateWindowSurface(display, config, window, null);
         } 
         
         catch (Throwable t)
         {
         }
      }
      
      return result;
   }


   @Override
   public void destroySurface(EGL10 egl, EGLDisplay display,
         EGLSurface surface)
   {
      egl.eglDestroySurface(display, surface);
   }
}
