/*
 * Passes a list asking for at least 16 bits of depth to the parent constructor and overrides
 * selectConfig to take index 0.
 */
package com.dalsaren.livecinemagraph.wallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Asks for a depth buffer, which the renderer's depth test needs, and takes EGL's first match:
 * eglChooseConfig sorts the matches best first.
 */
class SimpleEglConfigChooser extends AbstractEglConfigChooser
{
   SimpleEglConfigChooser()
   {
      super(new int[] { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE });
   }


   @Override
   EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
   {
      // An empty array makes this throw ArrayIndexOutOfBoundsException.
      return configs[0];
   }
}
