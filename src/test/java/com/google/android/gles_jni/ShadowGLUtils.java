// Stand-in for the GL device under Robolectric: the texture upload tells GlDevice which bitmap's
// colour the bound texture holds.
package com.google.android.gles_jni;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowGLUtils {
    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        // Only the pixel at (0, 0) is kept as the texture's colour; target, level and border are
        // ignored, and a GlDevice must already exist.
        GlDevice.last.upload(bitmap.getPixel(0, 0));
    }
}
