/*
 * Ties the settings screen, the launcher entry and the running wallpaper to the same default
 * preferences under Robolectric. Each test gets a fresh service, a MountainScene and a
 * ParallaxEngine driving it, and preference writes made directly or through the settings activity
 * reach the scene while the engine runs. clouds() reads the effect back by drawing one frame on
 * its own GlDevice, while the threaded test polls GlDevice.last, the device the engine's GL thread
 * draws on.
 */
package com.dalsaren.livecinemagraph.gnmountainsfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.dalsaren.livecinemagraph.wallpaper.ParallaxEngine;
import com.google.android.gles_jni.GlDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final MountainWallpaperService service = Robolectric.setupService(MountainWallpaperService.class);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
    /**
     * Shared with the engine below, so what the engine applies from preferences is what clouds()
     * draws.
     */
    private final MountainScene scene = new MountainScene(service);
    // Held here: preferences keep their listeners only weakly.
    private final ParallaxEngine engine = new ParallaxEngine(service, scene);

    /**
     * Only creation and visibility, with no surface, so the frames these tests check are the ones
     * clouds() draws itself.
     */
    private void runEngine() {
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
    }

    private long clouds() {
        GlDevice device = new GlDevice();
        // The licence stand-in refuses once the main looper runs; the test answers as a licence would.
        scene.setDrawEnabled(true);
        // A fresh device per call, so the count covers this one frame only.
        scene.onSurfaceChanged(device.gl, 480, 800);
        scene.onDrawFrame(device.gl);
        return Drawables.clouds(device.drawn());
    }

    @Test
    public void screenHoldsEveryKeyWithTheTypeAndDefaultTheCodeReads() {
        // Creating the activity stores each preference's default, so the stored map is compared
        // key by key.
        Robolectric.setupActivity(SettingsActivity.class);
        Map<String, ?> stored = prefs.getAll();
        Object[] expected = { "parallax_checkBox", true, "acceleration", 100, "fps", 10, "clouds_no", 50,
                "movements_speed", "1", "boats_visibility", true, "blurred_visibility", true,
                "launcher_icon_enabled", true, "theme_select", "0", "dawn_time", "05:00", "day_time", "09:00",
                "dusk_time", "18:00", "night_time", "20:00", "dawn_enabled", true, "day_enabled", true,
                "dusk_enabled", true, "night_enabled", true };
        // assertEquals compares objects, so the type counts too: an Integer 100 for acceleration
        // would not equal a String "100".
        for (int i = 0; i < expected.length; i += 2) assertEquals((String) expected[i], expected[i + 1], stored.get(expected[i]));
        // 34 entries make 17 pairs, and the screen must store no key beyond these.
        assertEquals(expected.length / 2, stored.size());
    }

    @Test
    public void numberTypedOnTheScreenIsWhatTheRunningSceneUses() {
        runEngine();
        // The default clouds_no of 50 gives five clouds.
        assertEquals(5, clouds());

        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        Preference preference = settings.findPreference("clouds_no");
        ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
        // Walks the root adapter until it reaches the preference itself, since the click needs its
        // list position.
        int position = 0;
        while (items.getItem(position) != preference) position++;
        // Clicking the row opens the preference's text dialog, which ShadowDialog then returns.
        settings.getListView().performItemClick(null, position, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("100");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that work the click queued there has run before preferences and
        // scene are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(100, prefs.getInt("clouds_no", 0));
        // The typed 100 is stored as an int, and the running scene now draws ten clouds.
        assertEquals(10, clouds());
    }

    /**
     * Polls every 10 ms, up to 500 times or about five seconds, until every part appears among the
     * names of the last device's shown frame; it returns what it last saw, which may lack a part,
     * so callers assert on it.
     */
    private static String drawnOnceItShows(String... parts) throws InterruptedException {
        String drawn = "";
        for (int i = 0; i < 500 && !Arrays.stream(parts).allMatch(drawn::contains); i++) {
            Thread.sleep(10);
            if (GlDevice.last != null) drawn = String.join(" ", Drawables.names(GlDevice.last.shown()));
        }
        return drawn;
    }

    @Test
    public void themeChosenWhileRunningIsDrawnOnceTheWallpaperIsShownAgain() throws InterruptedException {
        prefs.edit().putString("theme_select", "2").commit();
        // GlDevice.last is static; clearing it keeps a device from an earlier test from being
        // read.
        GlDevice.last = null;
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 0, 480, 800);
        engine.onVisibilityChanged(true);
        // The first poll only needs "sun", theme 2's sky.
        assertTrue(drawnOnceItShows("sun").contains("sun"));

        prefs.edit().putString("theme_select", "4").commit();
        // The theme is written while the wallpaper runs, and hiding then showing it again is the
        // path expected to pick the change up.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        String night = "boat_6 wave_2 boat_5 wave_1 boat_4 wave_1";
        String drawn = drawnOnceItShows(night, "moon");
        // The engine is stopped before asserting, so its GL thread ends even when the check fails.
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        assertTrue(drawn, drawn.contains(night) && drawn.contains("moon"));
    }

    @Test
    public void launcherIconPreferenceTurnsTheLauncherEntryOffAndOn() {
        runEngine();
        PackageManager packages = service.getPackageManager();
        ComponentName entry = new ComponentName(service, SetWallpaperActivity.class);
        // The engine is running while the key changes; the component state is then read straight
        // from the package manager.
        prefs.edit().putBoolean("launcher_icon_enabled", false).commit();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(entry));
        prefs.edit().putBoolean("launcher_icon_enabled", true).commit();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(entry));
    }

    @Test
    public void launcherEntryOpensThePickerOnThisWallpaperAndFinishes() {
        // Creating the activity is enough: it must start the live wallpaper picker pointed at
        // MountainWallpaperService and already be finishing.
        SetWallpaperActivity activity = Robolectric.setupActivity(SetWallpaperActivity.class);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(activity, MountainWallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(activity.isFinishing());
    }
}
