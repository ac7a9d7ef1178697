/*
 * Contract for picking one EGL configuration for a display; AbstractEglConfigChooser implements it
 * by querying matches and filtering them.
 */
package com.dalsaren.livecinemagraph.wallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

interface EglConfigChooser
{

   EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);

}
