// Stand-in for the GL device under Robolectric: a GL10 that draws nothing and records each quad
// drawn (texture, rectangle, colour, alpha). glClear ends one frame and starts the next.
package com.google.android.gles_jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class GlDevice implements InvocationHandler {
    /**
     * Each constructor overwrites this, so ShadowGLUtils sends uploads only to the most recently
     * built device; volatile lets the test thread see the device the GL thread made.
     */
    public static volatile GlDevice last;

    /** One quad: its texture's GL name and the colour of the bitmap uploaded to it, its rectangle, its colour. */
    public static class Quad {
        public final int texture, bitmapColour;
        public final float x, y, width, height, red, green, blue, alpha;

        Quad(int texture, int bitmapColour, float[] at, float[] c) {
            this.texture = texture;
            this.bitmapColour = bitmapColour;
            x = at[0]; y = at[1]; width = at[2]; height = at[3];
            red = c[0]; green = c[1]; blue = c[2]; alpha = c[3];
        }

        @Override
        public String toString() {
            return String.format("texture %d #%06x at (%.1f, %.1f) size %.1f x %.1f colour (%.2f, %.2f, %.2f) alpha %.2f",
                    texture, bitmapColour & 0xffffff, x, y, width, height, red, green, blue, alpha);
        }
    }

    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
    private final Map<Integer, Integer> bitmapColours = new HashMap<>();
    private final float[] at = new float[4];
    private float[] colour = { 1, 1, 1, 1 };
    /**
     * Texture names count up from 1 and are never reused; bound stays 0 until a glBindTexture
     * call.
     */
    private int textures, bound, frames, viewports;
    private List<Quad> frame = new ArrayList<>();
    private List<Quad> shown = new ArrayList<>();

    public GlDevice() {
        last = this;
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] a) {
        switch (method.getName()) {
            case "glGenTextures":
                // a[0] is the count, a[1] the array and a[2] the offset: on a new device,
                // glGenTextures(2, names, 0) writes 1 and 2 into names[0] and names[1].
                for (int i = 0; i < (int) a[0]; i++) ((int[]) a[1])[(int) a[2] + i] = ++textures;
                break;
            // a[0], the target, is ignored; a[1] is the texture name.
            case "glBindTexture": bound = (int) a[1]; break;
            case "glColor4f": colour = new float[] { (float) a[0], (float) a[1], (float) a[2], (float) a[3] }; break;
            // The quad's position comes from the last translate and its size from the last scale.
            // Quad copies these values, so later calls don't change quads already recorded.
            case "glTranslatef": at[0] = (float) a[0]; at[1] = (float) a[1]; break;
            case "glScalef": at[2] = (float) a[0]; at[3] = (float) a[1]; break;
            // A texture with no upload is recorded with bitmapColour 0.
            case "glDrawArrays": frame.add(new Quad(bound, bitmapColours.getOrDefault(bound, 0), at, colour)); break;
            // The first glClear shows an empty frame, and quads drawn after the last glClear
            // appear only in drawn().
            case "glClear": frames++; shown = frame; frame = new ArrayList<>(); break;
            case "glViewport": viewports++; break;
            default:
        }
        // Calls returning int or boolean get 0 or false, since a null from the handler can't be
        // unboxed; every other call gets null.
        return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
    }

    /** Records the colour of the bitmap uploaded to the bound texture (ShadowGLUtils calls it). */
    synchronized void upload(int argb) {
        // Keyed by the texture bound at the time, so the upload must come after its glBindTexture.
        bitmapColours.put(bound, argb);
    }

    /** The quads drawn since the last glClear. */
    public synchronized List<Quad> drawn() {
        // Returns copies, so a test can keep reading them while the GL thread goes on drawing.
        return new ArrayList<>(frame);
    }

    /** The quads of the last whole frame. */
    public synchronized List<Quad> shown() {
        return new ArrayList<>(shown);
    }

    public synchronized int frames() {
        return frames;
    }

    public synchronized int viewports() {
        return viewports;
    }
}
