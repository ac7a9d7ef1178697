/*
 * Picks an EGL configuration in two passes: eglChooseConfig first reports only how many configs
 * match configSpec, then a second call fills an array of that size, which the subclass's
 * selectConfig narrows to one. A count of zero or less, or a null choice from selectConfig, ends
 * in IllegalArgumentException, so callers always get a non-null config or an exception.
 */
package com.dalsaren.livecinemagraph.wallpaper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class AbstractEglConfigChooser implements EglConfigChooser
{
   /**
    * Attribute list for eglChooseConfig, held as given and shared with subclasses.
    */
   protected int[] configSpec;


   public AbstractEglConfigChooser(int [] configSpec)
   {
      this.configSpec = configSpec;
   }


   abstract EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);


   @Override
   public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
   {
      int[] num_config = new int[1];
      
      // A null array with size 0 makes EGL write only the match count into num_config.
      egl.eglChooseConfig(display, configSpec, null, 0, num_config);

      int numConfigs = num_config[0];

      if (numConfigs <= 0)
      {
         throw new IllegalArgumentException(
               "No configs match configSpec");
      }

      EGLConfig[] configs = new EGLConfig[numConfigs];
      
      // The array is sized from the first call, so this call can fill every matching slot.
      egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
      
      EGLConfig config = selectConfig(egl, display, configs);
      
      if (config == null)
      {
         throw new IllegalArgumentException("No config chosen");
      }
      return config;
   }
}
