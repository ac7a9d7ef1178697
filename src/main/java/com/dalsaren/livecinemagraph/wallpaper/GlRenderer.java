/*
 * All three calls come on the GL thread. onSurfaceChanged gets the size in pixels and never a
 * width of 0, because the thread waits for a positive width.
 */
package com.dalsaren.livecinemagraph.wallpaper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * What the GL thread of BaseGlEngine calls: once for each new context, on every surface size, and
 * for every frame while the wallpaper is visible.
 */
public interface GlRenderer
{
   void onSurfaceCreated(GL10 gl, EGLConfig config);

   void onSurfaceChanged(GL10 gl, int width, int height);

   void onDrawFrame(GL10 gl);
}
