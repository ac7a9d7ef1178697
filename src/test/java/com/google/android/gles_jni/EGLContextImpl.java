// Stand-in for the GL device under Robolectric: the platform's EGL context class (EGL10's own
// constants build it with 0), whose GL is a GlDevice.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    private GlDevice device;

    public EGLContextImpl(long handle) {
    }

    @Override
    public synchronized GL getGL() {
        if (device == null) device = new GlDevice();
        return device.gl;
    }
}
