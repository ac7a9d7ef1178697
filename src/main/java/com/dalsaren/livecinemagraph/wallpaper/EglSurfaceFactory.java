/*
 * Contract for making an EGL window surface from a display, config and native window object, and
 * for destroying it; WindowSurfaceFactory implements it and retries creation until it gets a
 * result.
 */
package com.dalsaren.livecinemagraph.wallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

interface EglSurfaceFactory
{
   EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
         EGLConfig config, Object nativeWindow);

   void destroySurface(EGL10 egl, EGLDisplay display,
         EGLSurface surface);
}
