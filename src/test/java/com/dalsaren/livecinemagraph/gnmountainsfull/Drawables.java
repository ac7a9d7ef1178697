/*
 * Test helper that turns recorded quads into drawable names, using a table from colour to name
 * built from every R.drawable resource on first use.
 */
package com.dalsaren.livecinemagraph.gnmountainsfull;

import android.graphics.BitmapFactory;

import com.google.android.gles_jni.GlDevice;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Names the drawable each quad shows, by the colour of its bitmap: every drawable has its own. */
final class Drawables {
    private static final Map<Integer, String> NAMES = new HashMap<>();

    static String name(GlDevice.Quad quad) {
        if (NAMES.isEmpty()) {
            // Reflection over R.drawable's static int fields; getInt(null) reads each resource id.
            for (Field field : R.drawable.class.getFields()) {
                try {
                    // Keyed by the top-left pixel; if two drawables share a colour, the later
                    // field's name wins.
                    NAMES.put(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                            field.getInt(null)).getPixel(0, 0), field.getName());
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Returns null for a colour that no drawable has.
        return NAMES.get(quad.bitmapColour);
    }

    static List<String> names(List<GlDevice.Quad> quads) {
        List<String> names = new ArrayList<>();
        for (GlDevice.Quad quad : quads) names.add(name(quad));
        return names;
    }

    /** How many cloud particles the quads show (cloud_1 to cloud_4; not the front cloud). */
    static long clouds(List<GlDevice.Quad> quads) {
        // The pattern takes cloud_ and exactly one digit, so cloud_12 would not count; a null name
        // would throw NullPointerException here.
        return names(quads).stream().filter(n -> n.matches("cloud_\\d")).count();
    }

    static GlDevice.Quad find(List<GlDevice.Quad> quads, String name) {
        for (GlDevice.Quad quad : quads) if (name.equals(name(quad))) return quad;
        return null;
    }
}
