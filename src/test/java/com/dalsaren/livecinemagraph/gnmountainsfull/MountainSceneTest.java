/*
 * Checks what MountainScene draws by running it against a recording GlDevice under Robolectric and
 * reading the quads back by drawable name, position and alpha. Each test writes preferences, then
 * start builds a new scene that loads them and sizes it to 480 by 800, and frame or settled draws
 * and returns the recorded quads. The preferences persist across start calls within a test, so a
 * later start still sees every key written before it, which hillStep and the theme-zero test rely
 * on.
 */
package com.dalsaren.livecinemagraph.gnmountainsfull;

import static com.dalsaren.livecinemagraph.gnmountainsfull.Drawables.clouds;
import static com.dalsaren.livecinemagraph.gnmountainsfull.Drawables.find;
import static com.dalsaren.livecinemagraph.gnmountainsfull.Drawables.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gles_jni.GlDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MountainSceneTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final GlDevice device = new GlDevice();
    private MountainScene scene;

    /**
     * Builds a fresh scene on each call, so only the stored preferences carry over from an earlier
     * start, not the old scene's fades or offsets.
     */
    private void start(String theme) {
        // commit writes synchronously, so loadPreferences below already sees the chosen theme.
        prefs.edit().putString("theme_select", theme).commit();
        scene = new MountainScene(RuntimeEnvironment.getApplication());
        scene.loadPreferences(prefs);
        // The 480-pixel width is what every horizontal expectation below scales with, e.g. 0.35 *
        // 480 = 168 for the sky.
        scene.onSurfaceChanged(device.gl, 480, 800);
    }

    private List<GlDevice.Quad> frame() {
        // Goes through onDrawFrame, which unlike drawFrame keeps the frame-rate pause, so the
        // timing check in preferencesChangeWhatIsDrawnAndHowFast depends on this path.
        scene.onDrawFrame(device.gl);
        return device.drawn();
    }

    // Runs frames without the frame-rate pause, until fades and pulses have settled.
    private List<GlDevice.Quad> settled() {
        for (int i = 0; i < 400; i++) scene.drawFrame(device.gl);
        return frame();
    }

    /**
     * Dereferences find's result, which is null for a name not drawn, so a missing layer fails
     * here with a NullPointerException.
     */
    private static float x(List<GlDevice.Quad> quads, String name) {
        return find(quads, name).x;
    }

    @Test
    public void frameDrawsEveryLayerBackToFrontWithItsOwnTexture() {
        start("2");
        List<GlDevice.Quad> quads = frame();
        // The list is exact, so repeats such as n_mt_3/mt_3, wave_1 and cloud_1 must be drawn
        // again at those places. On this first, unsettled frame each night mountain is drawn just
        // before its day one; after settling, assertTheme expects theme 2 to keep only the day
        // layer.
        assertEquals(Arrays.asList("sky", "stars", "sun", "mt_blu_1", "mt_blu_2",
                "n_mt_1", "mt_1", "n_mt_2", "mt_2", "n_mt_3", "mt_3", "n_mt_4", "mt_4",
                "n_mt_5", "mt_5", "n_mt_6", "mt_6", "n_mt_7", "mt_7", "n_mt_3", "mt_3",
                "river", "hill_1", "hill_2", "hill_3", "hill_4", "hill_5", "hill_6", "hill_7", "hill_8",
                "boat_1", "wave_1", "boat_3", "wave_2", "boat_2", "wave_1",
                "cloud_1", "cloud_2", "cloud_3", "cloud_4", "cloud_1",
                "n_mt_front", "mt_front", "cloud_front"), names(quads));
        // A zero or negative size would still pass the name check above while drawing nothing, so
        // size is checked on its own.
        for (GlDevice.Quad quad : quads) assertTrue(quad.toString(), quad.width > 0 && quad.height > 0);
    }

    /**
     * boats is matched as a substring of the space-joined names, so its six names must appear
     * consecutively and in that order. Stars must always be drawn, even at alpha 0, or find
     * returns null and the alpha read fails.
     */
    private void assertTheme(List<GlDevice.Quad> quads, String boats, String sky, float stars, boolean night) {
        String drawn = String.join(" ", names(quads));
        assertTrue(drawn, drawn.contains(boats));
        assertNotNull(drawn, find(quads, sky));
        // The sky given is required and the other body forbidden: "sun" forbids "moon", and
        // anything else, such as "moon", forbids "sun".
        assertNull(drawn, find(quads, sky.equals("sun") ? "moon" : "sun"));
        // A tolerance of 0.01 means the star fade must have finished at 0 or 1 by the time this
        // frame is drawn.
        assertEquals(stars, find(quads, "stars").alpha, 0.01f);
        // night decides which of each mountain pair is left: n_mt_1 and n_mt_front only at night,
        // mt_1 only by day.
        assertEquals(drawn, night, find(quads, "n_mt_1") != null);
        assertEquals(drawn, !night, find(quads, "mt_1") != null);
        assertEquals(drawn, night, find(quads, "n_mt_front") != null);
    }

    @Test
    public void eachThemeGivesItsBoatsSkyStarsAndMountains() {
        // Columns are theme id, boat and wave sequence, sky body and star alpha; the night flag is
        // derived below, true only for theme "4".
        String[][] themes = {
                { "1", "boat_1 wave_1 boat_8 wave_2 boat_4 wave_1", "sun", "0" },
                { "2", "boat_1 wave_1 boat_3 wave_2 boat_2 wave_1", "sun", "0" },
                { "3", "boat_6 wave_2 boat_3 wave_2 boat_4 wave_1", "sun", "0" },
                { "4", "boat_6 wave_2 boat_5 wave_1 boat_4 wave_1", "moon", "1" } };
        for (String[] theme : themes) {
            start(theme[0]);
            assertTheme(settled(), theme[1], theme[2], Float.parseFloat(theme[3]), theme[0].equals("4"));
        }
    }

    /**
     * Shifts the hour and wraps at midnight while keeping the minute, e.g. 22:15 with 3 hours
     * later gives "01:15".
     */
    private static String clock(Calendar now, int hoursLater) {
        return String.format("%02d:%02d", (now.get(Calendar.HOUR_OF_DAY) + hoursLater) % 24, now.get(Calendar.MINUTE));
    }

    @Test
    public void themeZeroFollowsTheClockOverTheEnabledPeriods() {
        Calendar now = Calendar.getInstance();
        // Dawn starts at the current minute and the others follow at three-hour steps, so now lies
        // at the very start of dawn.
        prefs.edit().putString("dawn_time", clock(now, 0)).putString("day_time", clock(now, 3))
                .putString("dusk_time", clock(now, 6)).putString("night_time", clock(now, 9)).commit();
        start("0");
        // The expected output is exactly theme "1"'s row, so theme zero at dawn draws what theme 1
        // draws.
        assertTheme(settled(), "boat_1 wave_1 boat_8 wave_2 boat_4 wave_1", "sun", 0, false);

        // Without dawn, night lasts until day starts, so now falls in the night.
        prefs.edit().putBoolean("dawn_enabled", false).commit();
        start("0");
        // This is theme "4"'s row: moon, stars fully shown and night mountains in place.
        assertTheme(settled(), "boat_6 wave_2 boat_5 wave_1 boat_4 wave_1", "moon", 1, true);
    }

    @Test
    public void pageOffsetMovesNearLayersMoreAndGyroscopeFarOnesWithinTheirBounds() {
        start("2");
        // Page offsets 0 and 1 are the two ends of the scroll range; the x difference between them
        // is each layer's full travel.
        scene.applyPageOffset(0);
        List<GlDevice.Quad> left = frame();
        scene.applyPageOffset(1);
        List<GlDevice.Quad> right = frame();
        float sky = x(left, "sky") - x(right, "sky");
        float river = x(left, "river") - x(right, "river");
        // Full travel is the layer's factor times the width: 0.35 * 480 = 168 for the sky, 0.5 *
        // 480 = 240 for the river, which is nearer and moves more.
        assertEquals(0.35f * 480, sky, 0.5f);
        assertEquals(0.5f * 480, river, 0.5f);

        // The sensor offset is clamped to a tenth of the short side; divided by depth, the sky at
        // 0.35 moves most, exactly filling the margin it is drawn with.
        scene.setParallaxEnabled(true);
        // 1000 is far past the clamp of 480 / 10 = 48, so only the clamp shows in the result.
        scene.addHorizontalOffset(1000);
        List<GlDevice.Quad> tilted = frame();
        // 48 / 0.35 is about 137.1 pixels for the sky against 48 / 0.5 = 96 for the river.
        assertEquals(48 / 0.35f, x(tilted, "sky") - x(right, "sky"), 0.5f);
        assertEquals(48 / 0.5f, x(tilted, "river") - x(right, "river"), 0.5f);

        // When only the height changes, the short side and with it the clamp follow.
        scene.onSurfaceChanged(device.gl, 480, 400);
        List<GlDevice.Quad> shorter = frame();
        scene.addHorizontalOffset(1000);
        // The short side is now 400 and the clamp 40, and 40 / 0.35 is about 114.3 pixels.
        assertEquals(40 / 0.35f, x(frame(), "sky") - x(shorter, "sky"), 0.5f);
    }

    /**
     * Restarts so that preferences written since are read, then returns hill_1's x change from one
     * frame to the next; a negative step moves it left.
     */
    private float hillStep() {
        start("2");
        float before = x(frame(), "hill_1");
        return x(frame(), "hill_1") - before;
    }

    @Test
    public void preferencesChangeWhatIsDrawnAndHowFast() {
        prefs.edit().putInt("clouds_no", 100).putInt("fps", 0).commit();
        start("2");
        long began = System.currentTimeMillis();
        List<GlDevice.Quad> quads = frame();
        frame();
        frame();
        // 20 frames a second: each frame after the first waits out its 50 ms.
        assertTrue(System.currentTimeMillis() - began >= 90);
        // At 100 per cent all ten clouds of the pool are drawn.
        assertEquals(10, clouds(quads));
        // Each tenth of the percentage is one cloud of the pool of ten.
        prefs.edit().putInt("clouds_no", 30).commit();
        start("2");
        assertEquals(3, clouds(frame()));

        // clouds_no 0 and both visibility switches off must remove every cloud, boat and front
        // layer together.
        prefs.edit().putInt("clouds_no", 0).putBoolean("boats_visibility", false).putBoolean("blurred_visibility", false).commit();
        start("2");
        String drawn = String.join(" ", names(frame()));
        assertFalse(drawn, drawn.contains("cloud") || drawn.contains("boat") || drawn.contains("front"));

        float step = hillStep();
        assertTrue(step < 0);
        prefs.edit().putString("movements_speed", "2").commit();
        // movements_speed "2" doubles the per-frame step.
        assertEquals(2 * step, hillStep(), 0.001f);
        prefs.edit().putInt("fps", 80).commit();
        // With speed still 2, raising fps from 0 to 80 cuts the per-frame step to a fifth.
        assertEquals(2 * step / 5, hillStep(), 0.001f);

        // acceleration scales sensor offsets by its hundredth, here 2, as the assertion below
        // shows.
        prefs.edit().putInt("acceleration", 200).commit();
        start("2");
        scene.setParallaxEnabled(true);
        float still = x(frame(), "river");
        scene.addHorizontalOffset(10);
        // 10 scaled by 2 and divided by the river's depth of 0.5 gives 40 pixels.
        assertEquals(2 * 10 / 0.5f, x(frame(), "river") - still, 0.5f);
    }
}
