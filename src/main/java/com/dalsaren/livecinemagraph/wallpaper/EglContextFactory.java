/*
 * Contract for creating an EGL context from a display and chosen config, and for destroying that
 * context later, so the two calls bracket a context's lifetime.
 */
package com.dalsaren.livecinemagraph.wallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

interface EglContextFactory
{
   EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig);
   void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
}
