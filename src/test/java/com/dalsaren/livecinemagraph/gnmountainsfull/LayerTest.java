/*
 * Robolectric tests that load real drawables through a recording GL device, draw one layer at a
 * time and check the recorded quads by drawable name, x position and alpha.
 */
package com.dalsaren.livecinemagraph.gnmountainsfull;

import static com.dalsaren.livecinemagraph.gnmountainsfull.Drawables.names;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalsaren.livecinemagraph.wallpaper.layer.TextureLayer;
import com.google.android.gles_jni.GlDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final GlDevice device = new GlDevice();

    /**
     * Loads the drawable as the layer's texture through the device's GL and returns the same
     * layer, so it can be built in one expression.
     */
    private <T extends TextureLayer> T layer(T layer, int drawable) {
        layer.loadTexture(device.gl, context, drawable);
        return layer;
    }

    private List<GlDevice.Quad> draw(TextureLayer layer) {
        device.gl.glClear(0);
        layer.draw(device.gl, 0, 0);
        return device.drawn();
    }

    @Test
    public void scrollingLayerDriftsAndWrapsAroundTheEdges() {
        ScrollingLayer layer = layer(new ScrollingLayer(), R.drawable.hill_1);
        layer.setRandomRange(-0.1f, 0, 0, 0);
        // A width of 0.25 of 1000 pixels is 250, the distance past the left edge at which the
        // layer counts as gone.
        layer.setWidth(0.25f);
        layer.updateSize(1000, 500);
        float[] xs = new float[5];
        // A drift of −0.1 of 1000 pixels is 100 pixels a frame. From −200 the next step, −300, is
        // past the 250-pixel width, so the layer comes back in at 1000.
        for (int i = 0; i < xs.length; i++) xs[i] = draw(layer).get(0).x;
        // Past its own width off the left edge, it comes back in at the right.
        assertEquals(Arrays.toString(xs), "[0.0, -100.0, -200.0, 1000.0, 900.0]", Arrays.toString(xs));

        layer.setPosition(0.7f);
        layer.advance(0.5f);
        assertEquals(-0.05f, layer.getPosition(), 0.0001f);
    }

    @Test
    public void crossfadeReachesItsTargetFromThePlaceOfTheOutgoingLayer() {
        ScrollingLayer day = layer(new ScrollingLayer(), R.drawable.mt_1);
        CrossfadeLayer layer = layer(new CrossfadeLayer(day), R.drawable.n_mt_1);
        layer.setWidth(0.5f);
        layer.setPosition(0.3f);
        layer.updateSize(100, 100);
        // The day layer's own 0.6 must not show on the first frame: it is expected at 30, the
        // outgoing layer's 0.3 of 100.
        day.setPosition(0.6f);
        layer.setFadeSpeed(0.5f);
        layer.switchTo(true);
        List<GlDevice.Quad> quads = draw(layer);
        // Mid-fade both layers draw: the outgoing night texture first, then the incoming day
        // texture over it.
        assertEquals(Arrays.asList("n_mt_1", "mt_1"), names(quads));
        assertEquals(30, quads.get(1).x, 0.01f);
        for (int i = 0; i < 20; i++) quads = draw(layer);
        assertEquals(Arrays.asList("mt_1"), names(quads));
        // Once the fade is done, only the day layer draws, and it is fully opaque.
        assertEquals(1, quads.get(0).alpha, 0);

        // Switching to the state already shown starts no new fade.
        layer.switchTo(true);
        assertEquals(Arrays.asList("mt_1"), names(draw(layer)));
        layer.switchTo(false);
        for (int i = 0; i < 20; i++) quads = draw(layer);
        assertEquals(Arrays.asList("n_mt_1"), names(quads));
    }

    @Test
    public void starsFadeOverTheSkyToTheirTarget() {
        StarLayer stars = layer(new StarLayer(layer(new TextureLayer(), R.drawable.sky)), R.drawable.stars);
        stars.updateSize(100, 100);
        stars.setFadeSpeed(0.5f);
        // fadeTo(false) is expected to bring the stars in: half alpha after one frame at fade
        // speed 0.5, and full alpha after more frames.
        stars.fadeTo(false);
        List<GlDevice.Quad> quads = draw(stars);
        assertEquals(Arrays.asList("sky", "stars"), names(quads));
        assertEquals(0.5f, quads.get(1).alpha, 0.001f);
        for (int i = 0; i < 10; i++) quads = draw(stars);
        assertEquals(1, quads.get(1).alpha, 0);
        // The sky under the stars stays opaque throughout.
        assertEquals(1, quads.get(0).alpha, 0);

        stars.fadeTo(true);
        for (int i = 0; i < 10; i++) quads = draw(stars);
        assertEquals(0, quads.get(1).alpha, 0);
    }
}
