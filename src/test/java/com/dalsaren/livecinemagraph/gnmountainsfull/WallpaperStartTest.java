/*
 * Drives a wallpaper engine as the system would, from onCreateEngine through surface and
 * visibility callbacks, and lets its GL thread draw onto the GlDevice that EGL hands out. After a
 * few frames it idles the main looper so the pending licence answer is delivered. It then checks
 * that the refusal opens the store page and that frames drawn afterwards are empty, and stops the
 * engine. The printed lines report frame counts and quads for a reader running it by hand.
 */
package com.dalsaren.livecinemagraph.gnmountainsfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.google.android.gles_jni.GlDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Starts the wallpaper as Android does, from its service through the engine's GL thread, prints
 * what happened and stops it: `mvn -q test -Dtest=WallpaperStartTest`.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStartTest {

    /**
     * Waits in 10 ms steps, up to about five seconds, for GlDevice.last to exist and reach the
     * given frame count, then returns the count it has, which may fall short on timeout.
     */
    private static int framesAfter(int frames) throws InterruptedException {
        for (int i = 0; i < 500 && (GlDevice.last == null || GlDevice.last.frames() < frames); i++) Thread.sleep(10);
        // If no device ever appeared, this throws a NullPointerException.
        return GlDevice.last.frames();
    }

    @Test
    public void wallpaperStartsDrawsAndTheLicenceServerRefuses() throws InterruptedException {
        MountainWallpaperService service = Robolectric.setupService(MountainWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        engine.onVisibilityChanged(true);

        int frames = framesAfter(5);
        List<GlDevice.Quad> shown = GlDevice.last.shown();
        System.out.println("Frames drawn before the licence answer: " + frames + "; the last one drew " + shown.size() + " quads:");
        for (GlDevice.Quad quad : shown) System.out.println("  " + Drawables.name(quad) + ": " + quad);
        assertFalse(shown.isEmpty());

        // The licence answer is posted to the main thread, so nothing changes until the looper is
        // idled here.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(service).getNextStartedActivity();
        System.out.println("Licence answer: NOT_LICENSED");
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("Store page opened: " + store.getData());
        // The store page is opened by a market: URI built from the package name.
        assertEquals("market://details?id=" + service.getPackageName(), store.getDataString());

        // Two more frames ensure at least one was drawn after the refusal.
        int refused = framesAfter(GlDevice.last.frames() + 2);
        shown = GlDevice.last.shown();
        System.out.println("Frames drawn in all: " + refused + "; since the refusal each draws " + shown.size() + " quads");
        // Frames keep coming after the refusal but draw no quads.
        assertTrue(shown.isEmpty());

        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        System.out.println("Engine stopped after " + GlDevice.last.frames() + " frames");
    }
}
