// Stand-in for the GL device under Robolectric: the platform's EGL context class, which EGL10's own
// constants build with 0 and whose original needs the native GL library. It has no GL.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    /**
     * The handle is ignored, so every instance is alike whatever value built it.
     */
    public EGLContextImpl(long handle) {
    }

    @Override
    public GL getGL() {
        // With no GL, nothing can draw through such a context; contexts that draw come from
        // EGLImpl.eglCreateContext.
        return null;
    }
}
