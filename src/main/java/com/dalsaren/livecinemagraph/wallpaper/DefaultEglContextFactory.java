/*
 * Creates and destroys EGL contexts, requesting the client version passed in, which comes from
 * BaseGlEngine's glVersion.
 */
package com.dalsaren.livecinemagraph.wallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates contexts of the OpenGL ES client version the engine asks for.
 */
class DefaultEglContextFactory implements EglContextFactory
{
   private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

   private final int version;


   DefaultEglContextFactory(int version)
   {
      this.version = version;
   }


   @Override
   public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
   {
      // Attribute list of key-value pairs closed by EGL_NONE, with 0x3098 as the
      // EGL_CONTEXT_CLIENT_VERSION key.
      int[] attributes = { EGL_CONTEXT_CLIENT_VERSION, version, EGL10.EGL_NONE };

      // EGL_NO_CONTEXT as the share context, so this context shares no objects with others.
      return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attributes);
   }


   @Override
   public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
   {
      egl.eglDestroyContext(display, context);
   }
}
