/*
 * Checks ParallaxEngine, the wallpaper engine driving a MountainScene, under Robolectric: GL
 * thread lifecycle, launcher and touch offsets, gyroscope and preference listeners, and the
 * licence answer. Position checks compare getHorizontalTranslation(1) with a reference scene
 * placed at a known page offset, while GL thread checks poll through await. The scene is
 * subclassed to count onSurfaceCreated calls, so a test can tell whether hiding and showing the
 * wallpaper recreated the surface.
 */
package com.dalsaren.livecinemagraph.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dalsaren.livecinemagraph.gnmountainsfull.MountainScene;
import com.dalsaren.livecinemagraph.gnmountainsfull.MountainWallpaperService;
import com.dalsaren.livecinemagraph.host.ShadowWallpaperEngine;
import com.google.android.gles_jni.GlDevice;
import com.google.android.vending.licensing.Policy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class ParallaxEngineTest {
    private final MountainWallpaperService service = Robolectric.setupService(MountainWallpaperService.class);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
    /**
     * Counts onSurfaceCreated calls made on the GL thread; it is atomic because the test thread
     * reads it.
     */
    private final AtomicInteger created = new AtomicInteger();
    private final MountainScene scene = new MountainScene(service) {
        // Does not call super, so this scene's own surface setup does not run; only the count is
        // kept.
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            created.incrementAndGet();
        }
    };
    private final ParallaxEngine engine = new ParallaxEngine(service, scene);
    private final SurfaceHolder holder = engine.getSurfaceHolder();

    @After
    public void leavePreview() {
        ShadowWallpaperEngine.preview = false;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms, up to about five seconds, then asserts the condition once more so
        // that a timeout fails here.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    private float middle() {
        // A separate scene, so the middle position is computed without touching the engine's
        // scene.
        MountainScene reference = new MountainScene(service);
        reference.applyPageOffset(0.5f);
        return reference.getHorizontalTranslation(1);
    }

    @Test
    public void glThreadDrawsWhileVisibleAndStopsWhenHiddenAndOnDestroy() throws InterruptedException {
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 0, 480, 800);
        engine.onVisibilityChanged(true);
        await(() -> GlDevice.last != null && GlDevice.last.frames() >= 3);
        GlDevice device = GlDevice.last;
        // So far there has been one surface creation and one viewport.
        assertEquals(1, created.get());
        assertEquals(1, device.viewports());

        engine.onVisibilityChanged(false);
        // The first pause lets any frame in flight finish; the count must then stay put over the
        // second.
        Thread.sleep(200);
        int frames = device.frames();
        Thread.sleep(200);
        assertEquals(frames, device.frames());

        engine.onVisibilityChanged(true);
        // Frames must resume on the same device, so the GL context was kept across hide and show.
        await(() -> device.frames() > frames + 2);
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        int last = device.frames();
        Thread.sleep(100);
        assertEquals(last, device.frames());
        // No frames come after onDestroy, and hiding never recreated the surface.
        assertEquals(1, created.get());
    }

    @Test
    public void launcherOffsetsMoveTheSceneAndThePreviewStaysInTheMiddle() {
        engine.onCreate(holder);
        // Offset 0 with a 0.25 step means five launcher pages; offset 1 is the last page.
        engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
        float left = scene.getHorizontalTranslation(1);
        engine.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
        assertTrue(scene.getHorizontalTranslation(1) < left);

        // Set before the engine is created, so isPreview answers true from the start.
        ShadowWallpaperEngine.preview = true;
        MountainScene previewScene = new MountainScene(service);
        ParallaxEngine preview = new ParallaxEngine(service, previewScene);
        preview.onCreate(preview.getSurfaceHolder());
        preview.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
        // In preview the launcher offset of 0 is ignored, and the scene sits where page offset 0.5
        // puts it.
        assertEquals(middle(), previewScene.getHorizontalTranslation(1), 0.001f);
    }

    /**
     * Only down and up, with no move events, so the drag distance is the difference of the two x
     * positions.
     */
    private void drag(int fromX, int toX) {
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void touchDragScrollsUntilTheLauncherSendsItsOwnOffsets() {
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, 0, 480, 800);
        // An xOffsetStep of 0 means the launcher gives no pages, so touch drags are allowed to
        // scroll.
        engine.onOffsetsChanged(0.5f, 0, 0, 0, 0, 0);
        // Four screen widths drag the whole way: half of that moves from the middle to the end.
        drag(1000, 40);
        MountainScene reference = new MountainScene(service);
        reference.applyPageOffset(1);
        // 960 pixels on a 480 width is two widths, half of four, which moves the page offset from
        // 0.5 to 1.
        assertEquals(reference.getHorizontalTranslation(1), scene.getHorizontalTranslation(1), 0.001f);

        // A nonzero step of 0.25 is the launcher's own paging; from here on, drags must leave the
        // position alone.
        engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, 0, 0);
        float launcher = scene.getHorizontalTranslation(1);
        drag(40, 1000);
        assertEquals(launcher, scene.getHorizontalTranslation(1), 0.001f);
    }

    @Test
    public void gyroscopeMovesTheSceneAndPreferencesReachItWhileRunning() throws InterruptedException {
        SensorManager sensors = service.getSystemService(SensorManager.class);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        engine.onCreate(holder);
        engine.onVisibilityChanged(true);
        // The listener is registered once the engine is visible with a gyroscope present.
        assertTrue(shadowOf(sensors).hasListener(engine));

        float still = scene.getHorizontalTranslation(1);
        for (int i = 0; i < 3; i++) {
            Thread.sleep(20);
            // Three events 20 ms apart, each with a rate of 5 on the y axis.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[] { 0, 5, 0 }).build());
        }
        assertNotEquals(still, scene.getHorizontalTranslation(1), 0.001f);

        prefs.edit().putInt("acceleration", 300).commit();
        // acceleration 300 becomes a sensorScale of 3 on the running scene.
        assertEquals(3, scene.sensorScale, 0);
        prefs.edit().putBoolean("parallax_checkBox", false).commit();
        // Turning parallax off unregisters the gyroscope listener at once, and turning it on
        // registers it again.
        assertFalse(shadowOf(sensors).hasListener(engine));
        prefs.edit().putBoolean("parallax_checkBox", true).commit();
        assertTrue(shadowOf(sensors).hasListener(engine));

        // Hidden, the gyroscope stays off when parallax is switched on, until it is shown again.
        engine.onVisibilityChanged(false);
        prefs.edit().putBoolean("parallax_checkBox", false).commit();
        prefs.edit().putBoolean("parallax_checkBox", true).commit();
        assertFalse(shadowOf(sensors).hasListener(engine));
        engine.onVisibilityChanged(true);
        assertTrue(shadowOf(sensors).hasListener(engine));
    }

    private int quads() {
        // A fresh device per call, so the size is the quad count of one frame.
        GlDevice device = new GlDevice();
        scene.onSurfaceChanged(device.gl, 480, 800);
        scene.onDrawFrame(device.gl);
        return device.drawn().size();
    }

    @Test
    public void refusedLicenceStopsDrawingOnceAndOnlyLicensedDrawsAgain() {
        // checkActivities makes startActivity fail when nothing resolves the intent, so the web
        // store intent is registered below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + service.getPackageName()));
        shadowOf(service.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        engine.onCreate(holder);
        engine.onVisibilityChanged(true);
        assertTrue(quads() > 0);

        // The licence server's answer arrives on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, quads());
        // The refusal also shows a toast mentioning the licence check.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("License Check"));
        // The store page opened is the web one registered above.
        assertEquals(web.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Showing the wallpaper again must not bring a second toast.
        assertEquals(1, ShadowToast.shownToastCount());

        LicenseCallback callback = new LicenseCallback(engine);
        // RETRY through any callback leaves drawing off; only allow with LICENSED restores it.
        callback.allow(Policy.RETRY);
        callback.dontAllow(Policy.RETRY);
        callback.applicationError(Policy.RETRY);
        assertEquals(0, quads());
        callback.allow(Policy.LICENSED);
        assertTrue(quads() > 0);
    }
}
