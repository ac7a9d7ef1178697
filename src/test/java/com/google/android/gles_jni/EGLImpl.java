// Stand-in for the GL device under Robolectric, which has no EGL: the platform's EGL10 class, found
// before android-all on the test class path. It answers as a display with one config would; each
// context it makes hands out a new GlDevice's recording GL10.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public class EGLImpl implements EGL10 {
    /**
     * Reports one match whatever the spec asks for; configs[0] is filled only when an array with
     * room is given, so a counting call with null configs still gets 1.
     */
    public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] configs, int size, int[] count) {
        count[0] = 1;
        if (configs != null && size > 0) configs[0] = new EGLConfig() { };
        return true;
    }
    public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attributes) {
        // Robolectric loads this class outside its sandbox, so the device is made in the sandbox,
        // where the tests and ShadowGLUtils see it.
        try {
            // Loaded through the thread's context class loader, so the GlDevice made is the class
            // the tests and ShadowGLUtils see, not one loaded beside this class.
            Object device = Class.forName("com.google.android.gles_jni.GlDevice", true,
                    Thread.currentThread().getContextClassLoader()).getConstructor().newInstance();
            // Read reflectively, since naming GlDevice here would bind it to this class's own
            // loader.
            final GL gl = (GL) device.getClass().getField("gl").get(device);
            // Every getGL on this context returns the same device's recording GL.
            return new EGLContext() {
                @Override
                public GL getGL() {
                    return gl;
                }
            };
        } catch (ReflectiveOperationException e) {
            // A missing class, constructor or field ends context creation with an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }
    /**
     * The window is ignored; any surface works, since drawing only goes to the recording GL.
     */
    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] attributes) {
        return new EGLSurface() { };
    }
    public EGLDisplay eglGetDisplay(Object id) { return new EGLDisplay() { }; }
    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
    public boolean eglTerminate(EGLDisplay d) { return true; }
    public boolean eglInitialize(EGLDisplay d, int[] version) { return true; }
    public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return true; }
    public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
    public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object pixmap) { return true; }
    /**
     * Pbuffer and pixmap surfaces are never made, and both calls return null.
     */
    public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) { return true; }
    /**
     * Returns true without touching count, unlike eglChooseConfig.
     */
    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] count) { return true; }
    public EGLContext eglGetCurrentContext() { return null; }
    public EGLDisplay eglGetCurrentDisplay() { return null; }
    public EGLSurface eglGetCurrentSurface(int which) { return null; }
    /**
     * Never reports an error.
     */
    public int eglGetError() { return EGL_SUCCESS; }
    public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { return true; }
    public String eglQueryString(EGLDisplay d, int name) { return ""; }
    public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { return true; }
    public boolean eglReleaseThread() { return true; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
