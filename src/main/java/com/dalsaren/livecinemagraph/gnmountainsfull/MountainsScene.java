/*
 * Renders a parallax mountain landscape from stacked textured layers on OpenGL ES. The constructor
 * builds the ten cloud particles and three boat lanes; initGl creates and textures the layer
 * arrays; the orientation hooks set their sizes and positions; onSurfaceChanged resizes the layers
 * and resets the clouds when the surface size changed; and drawFrame paints the groups far to
 * near, each shifted by a translation derived from its depth. Preferences set the shared state
 * read at draw time: the visible cloud count, the speed multiplier kept in speedScale, and whether
 * boats and the blurred front layers are shown. The layout hooks, onSurfaceChanged and drawFrame
 * use the arrays without null checks, so they need initGl to have run and release not to have run
 * since.
 */
package com.dalsaren.livecinemagraph.gnmountainsfull;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.dalsaren.livecinemagraph.wallpaper.ParallaxRenderer;
import com.dalsaren.livecinemagraph.wallpaper.layer.HorizontalAlign;
import com.dalsaren.livecinemagraph.wallpaper.layer.SunLayer;
import com.dalsaren.livecinemagraph.wallpaper.layer.TextureLayer;
import com.dalsaren.livecinemagraph.wallpaper.layer.VerticalAlign;

import javax.microedition.khronos.opengles.GL10;

public class MountainsScene extends ParallaxRenderer {

    protected TextureLayer[] backLayers;   // [0]=sky, [1]=sun, [2..3]=distant mountains
    /**
     * Farther mountain row at depth 0.4; the layout hooks place its four tiles side by side a
     * third of the width apart.
     */
    protected ScrollingLayer[] mountains1;
    /**
     * Nearer mountain row at depth 0.45, laid out like mountains1 but shifted by half a tile so
     * its tiles start between those of the first row.
     */
    protected ScrollingLayer[] mountains2;
    /**
     * Static band at depth 0.5 with no drift, stretched to the full width and anchored bottom-left
     * by the layout hooks.
     */
    protected TextureLayer river;
    /**
     * Two hill rows at depths 0.5 and 0.55, tiled like the mountains but drifting twice as fast.
     */
    protected ScrollingLayer[] hills1;
    protected ScrollingLayer[] hills2;
    protected ScrollingLayer[] frontLayers; // [0]=front mountain, [1]=front cloud
    /**
     * Textures handed out to the cloud particles in turn by drawFrame; they are resized in
     * onSurfaceChanged but get no speed scale.
     */
    protected TextureLayer[] clouds;

    /**
     * Wave textures passed to the boats; waves1 goes to both the first and third boat, waves2 to
     * the second.
     */
    protected TextureLayer waves1;
    protected TextureLayer waves2;

    /**
     * Fixed pool created in the constructor and never cleared by release, so setSpeed can loop
     * over it at any time; only the first cloudCount entries are drawn.
     */
    private CloudParticle[] cloudParticles = new CloudParticle[10];
    /**
     * Number of particles drawn, capped at the pool size when set from the clouds_no preference;
     * it stays 0 until that preference is applied.
     */
    private int cloudCount;
    /**
     * Last speed multiplier passed to setSpeed, starting at 1, kept so layers resized later get
     * the same speed.
     */
    protected float speedScale;

    /**
     * Lanes at depths 0.7, 0.8 and 0.85, drawn between the hills and the clouds; initGl gives each
     * lane one boat.
     */
    protected BoatLane boatLane1;
    protected BoatLane boatLane2;
    protected BoatLane boatLane3;

    /**
     * Both start false, so boats and front layers stay hidden until their preferences are applied.
     */
    private boolean showBoats;
    private boolean showBlurred;

    // -------------------------------------------------------------------------
    // Init / lifecycle
    // -------------------------------------------------------------------------

    public MountainsScene(final Context ctx) {
        super(ctx, 0.35f);
        // Filling the pool here means setSpeed, which loops over it without a null check, works
        // before initGl.
        for (int k = 0; k < cloudParticles.length; k++) {
            cloudParticles[k] = new CloudParticle();
        }
        cloudCount = 0;
        speedScale = 1.0F;

        boatLane1 = new BoatLane();
        boatLane1.setDepth(0.7f);
        boatLane2 = new BoatLane();
        boatLane2.setDepth(0.8f);
        boatLane3 = new BoatLane();
        boatLane3.setDepth(0.85f);
    }

    @Override
    public void release() {
        int j;
        if (backLayers != null) {
            for (j = 0; j < backLayers.length; j++) {
                backLayers[j] = null;
            }
            backLayers = null;
        }
        if (mountains1 != null) {
            for (j = 0; j < mountains1.length; j++) {
                mountains1[j] = null;
            }
            mountains1 = null;
        }
        if (mountains2 != null) {
            for (j = 0; j < mountains2.length; j++) {
                mountains2[j] = null;
            }
            mountains2 = null;
        }
        river = null;
        if (hills1 != null) {
            for (j = 0; j < hills1.length; j++) {
                hills1[j] = null;
            }
            hills1 = null;
        }
        if (hills2 != null) {
            for (j = 0; j < hills2.length; j++) {
                hills2[j] = null;
            }
            hills2 = null;
        }
        if (boatLane1 != null) {
            boatLane1.clear();
            boatLane1 = null;
        }
        if (boatLane2 != null) {
            boatLane2.clear();
            boatLane2 = null;
        }
        if (boatLane3 != null) {
            boatLane3.clear();
            boatLane3 = null;
        }
        if (frontLayers != null) {
            for (j = 0; j < frontLayers.length; j++) {
                frontLayers[j] = null;
            }
            frontLayers = null;
        }
        if (clouds != null) {
            for (j = 0; j < clouds.length; j++) {
                clouds[j] = null;
            }
            clouds = null;
        }
    }

    @Override
    protected void onPortraitLayout() {
        backLayers[1].setWidth(0.09F);
        backLayers[1].setPosition(0.5F);
        backLayers[1].setOffsetY(0.2F);
        backLayers[2].setWidth(0.9F);
        backLayers[2].setBaseY(0.23F);
        backLayers[2].setPosition(0.1F);
        backLayers[3].setWidth(0.9F);
        backLayers[3].setBaseY(0.23F);
        backLayers[3].setPosition(0.6F);
        // With four tiles the step is 1/3, so the tiles start at 0, 1/3, 2/3 and 1, each 1/3 wide.
        // An array of fewer than two tiles would make the step infinite.
        float mw = 1.0F / (mountains1.length - 1);
        for (int i = 0; i < mountains1.length; i++) {
            mountains1[i].setPosition(i * mw);
            mountains1[i].setWidth(mw);
            mountains1[i].setBaseY(0.27F);
        }
        float halfMw = mw * 0.5F;
        for (int i = 0; i < mountains2.length; i++) {
            mountains2[i].setPosition(i * mw);
            mountains2[i].setWidth(mw);
            // Shifts each tile by half a step, 1/6 with four tiles; advance wraps any tile pushed
            // past 1 back to the far end, carrying the overshoot.
            mountains2[i].advance(halfMw);
            mountains2[i].setBaseY(0.27F);
        }
        river.setHeight(0.3F);
        river.setWidth(1.0F);
        river.setHorizontalAlign(HorizontalAlign.ALIGN_LEFT);
        river.setVerticalAlign(VerticalAlign.ALIGN_BOTTOM);
        // Same tiling as the mountains, a step of 1/3 for four hills.
        float hw = 1.0F / (hills1.length - 1);
        for (int i = 0; i < hills1.length; i++) {
            hills1[i].setPosition(i * hw);
            hills1[i].setWidth(hw);
            hills1[i].setBaseY(0.3F);
        }
        float halfHw = hw * 0.5F;
        for (int i = 0; i < hills2.length; i++) {
            hills2[i].setPosition(i * hw);
            hills2[i].setWidth(hw);
            // Half-step shift of the second hill row, as for mountains2.
            hills2[i].advance(halfHw);
            hills2[i].setBaseY(0.29F);
        }
        // All three lanes share one horizontal setting and differ only vertically.
        boatLane1.setLaneX(0.1F);
        boatLane1.setLaneY(0.25F);
        boatLane2.setLaneX(0.1F);
        boatLane2.setLaneY(0.2F);
        boatLane3.setLaneX(0.1F);
        boatLane3.setLaneY(0.17F);
        frontLayers[0].setHeight(0.5F);
        // The front layers get a fresh random start between 0 and 1 each time a layout is applied,
        // so they do not keep their place across orientation changes.
        frontLayers[0].setPosition((float)Math.random());
        frontLayers[0].setVerticalAlign(VerticalAlign.ALIGN_BOTTOM);
        frontLayers[1].setWidth(0.3F);
        frontLayers[1].setPosition((float)Math.random());
        frontLayers[1].setBaseY(0.3F);
    }

    @Override
    protected void onLandscapeLayout() {
        backLayers[1].setWidth(0.08F);
        backLayers[1].setPosition(0.5F);
        backLayers[1].setOffsetY(0.3F);
        backLayers[2].setWidth(0.5F);
        backLayers[2].setBaseY(0.31F);
        backLayers[2].setPosition(0.1F);
        backLayers[3].setWidth(0.5F);
        backLayers[3].setBaseY(0.31F);
        backLayers[3].setPosition(0.6F);
        // A step of 1/3 for four tiles, as in portrait.
        float mw = 1.0F / (mountains1.length - 1);
        for (int i = 0; i < mountains1.length; i++) {
            mountains1[i].setPosition(i * mw);
            mountains1[i].setWidth(mw);
            mountains1[i].setBaseY(0.3F);
        }
        float halfMw = mw * 0.5F;
        for (int i = 0; i < mountains2.length; i++) {
            mountains2[i].setPosition(i * mw);
            mountains2[i].setWidth(mw);
            mountains2[i].advance(halfMw);
            mountains2[i].setBaseY(0.3F);
        }
        river.setHeight(0.32F);
        river.setWidth(1.0F);
        river.setHorizontalAlign(HorizontalAlign.ALIGN_LEFT);
        river.setVerticalAlign(VerticalAlign.ALIGN_BOTTOM);
        float hw = 1.0F / (hills1.length - 1);
        for (int i = 0; i < hills1.length; i++) {
            hills1[i].setPosition(i * hw);
            hills1[i].setWidth(hw);
            hills1[i].setBaseY(0.32F);
        }
        float halfHw = hw * 0.5F;
        for (int i = 0; i < hills2.length; i++) {
            hills2[i].setPosition(i * hw);
            hills2[i].setWidth(hw);
            hills2[i].advance(halfHw);
            hills2[i].setBaseY(0.3F);
        }
        boatLane1.setLaneX(0.07F);
        boatLane1.setLaneY(0.27F);
        boatLane2.setLaneX(0.07F);
        boatLane2.setLaneY(0.25F);
        boatLane3.setLaneX(0.07F);
        boatLane3.setLaneY(0.235F);
        frontLayers[0].setHeight(0.6F);
        frontLayers[0].setPosition((float)Math.random());
        frontLayers[0].setVerticalAlign(VerticalAlign.ALIGN_BOTTOM);
        frontLayers[1].setWidth(0.3F);
        frontLayers[1].setPosition((float)Math.random());
        frontLayers[1].setBaseY(0.3F);
    }

    @Override
    public void loadPreferences(SharedPreferences prefs) {
        super.loadPreferences(prefs);
        applyPreference(prefs, "clouds_no");
        applyPreference(prefs, "movements_speed");
        applyPreference(prefs, "blurred_visibility");
        applyPreference(prefs, "boats_visibility");
    }

    @Override
    public void applyPreference(SharedPreferences prefs, String key) {
        super.applyPreference(prefs, key);
        if (key.equals("clouds_no")) {
            // The setting is read as a percentage, default 50. That gives 0.5 * 10 = 5 clouds,
            // rounded, as the float product of 30 % falls just under 3.
            // Values of 100 or more are capped at 10, the pool size, so drawFrame never indexes
            // past cloudParticles. A negative value gives a negative count, and then no clouds are
            // drawn.
            float ratio = prefs.getInt(key, 50) * 0.01F;
            if (ratio > 1.0F) {
                ratio = 1.0F;
            }
            cloudCount = Math.round(ratio * cloudParticles.length);
        } else {
            if (key.equals("movements_speed")) {
                // The speed is stored as a string and parsed, so a non-numeric value throws
                // NumberFormatException. The parsed value is multiplied by the inherited fpsScale
                // before reaching setSpeed, so a setting of 2 gives twice the base multiplier.
                float speed = Float.parseFloat(prefs.getString(key, "1"));
                setSpeed(speed * fpsScale);
            } else {
                if (key.equals("boats_visibility")) {
                    // Boats default to shown when the key is absent, and so do the blurred front
                    // layers below.
                    showBoats = prefs.getBoolean(key, true);
                } else {
                    if (key.equals("blurred_visibility")) {
                        showBlurred = prefs.getBoolean(key, true);
                    } else {
                        if (key.equals("launcher_icon_enabled")) {
                            // Toggles the enabled state of the SetWallpaperActivity component
                            // through PackageManager; DONT_KILL_APP keeps the running process
                            // alive while the change is made.
                            boolean iconVisible = prefs.getBoolean(key, true);
                            PackageManager pm = context.getPackageManager();
                            ComponentName alias = new ComponentName(
                                    "com.dalsaren.livecinemagraph.gnmountainsfull",
                                    "com.dalsaren.livecinemagraph.gnmountainsfull.SetWallpaperActivity");
                            if (iconVisible) {
                                pm.setComponentEnabledSetting(alias,
                                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                        PackageManager.DONT_KILL_APP);
                            } else {
                                pm.setComponentEnabledSetting(alias,
                                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                        PackageManager.DONT_KILL_APP);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void initGl(GL10 gl) {
        backLayers = new TextureLayer[4];
        backLayers[0] = new TextureLayer();
        backLayers[0].loadTexture(gl, context, R.drawable.sky);
        backLayers[0].setHorizontalAlign(HorizontalAlign.ALIGN_LEFT);
        backLayers[0].setVerticalAlign(VerticalAlign.ALIGN_TOP);
        backLayers[0].setWidth(1.0F);
        backLayers[0].setHeight(1.0F);
        backLayers[0].setDepth(0.35F);
        backLayers[1] = new SunLayer();
        backLayers[1].loadTexture(gl, context, R.drawable.sun);
        backLayers[1].setDepth(0.35F);
        ((SunLayer)backLayers[1]).setSunOffset(-speedScale);
        backLayers[2] = new ScrollingLayer();
        backLayers[2].loadTexture(gl, context, R.drawable.mt_blu_1);
        backLayers[2].setDepth(0.38F);
        ((ScrollingLayer)backLayers[2]).setRandomRange(-1.0E-4F, 0.0F, -1.0E-4F, 0.0F);
        backLayers[3] = new ScrollingLayer();
        backLayers[3].loadTexture(gl, context, R.drawable.mt_blu_2);
        backLayers[3].setDepth(0.38F);
        ((ScrollingLayer)backLayers[3]).setRandomRange(-1.0E-4F, 0.0F, -1.0E-4F, 0.0F);
        mountains1 = new ScrollingLayer[4];
        for (int i = 0; i < mountains1.length; i++) {
            mountains1[i] = new ScrollingLayer();
            // A zero range gives every mountain tile the same drift of exactly -3e-4, so the tiles
            // keep their spacing; the hills below use -6e-4, twice as fast.
            mountains1[i].setRandomRange(-3.0E-4F, 0.0F, 0.0F, 0.0F);
            mountains1[i].setDepth(0.4F);
        }
        mountains1[0].loadTexture(gl, context, R.drawable.mt_1);
        mountains1[1].loadTexture(gl, context, R.drawable.mt_2);
        mountains1[2].loadTexture(gl, context, R.drawable.mt_3);
        mountains1[3].loadTexture(gl, context, R.drawable.mt_4);
        mountains2 = new ScrollingLayer[4];
        for (int i = 0; i < mountains2.length; i++) {
            mountains2[i] = new ScrollingLayer();
            mountains2[i].setRandomRange(-3.0E-4F, 0.0F, 0.0F, 0.0F);
            mountains2[i].setDepth(0.45F);
        }
        mountains2[0].loadTexture(gl, context, R.drawable.mt_5);
        mountains2[1].loadTexture(gl, context, R.drawable.mt_6);
        mountains2[2].loadTexture(gl, context, R.drawable.mt_7);
        mountains2[3].loadTexture(gl, context, R.drawable.mt_3);
        river = new TextureLayer();
        river.loadTexture(gl, context, R.drawable.river);
        river.setDepth(0.5F);
        hills1 = new ScrollingLayer[4];
        for (int i = 0; i < hills1.length; i++) {
            hills1[i] = new ScrollingLayer();
            hills1[i].setRandomRange(-6.0E-4F, 0.0F, 0.0F, 0.0F);
            hills1[i].setDepth(0.5F);
        }
        hills1[0].loadTexture(gl, context, R.drawable.hill_1);
        hills1[1].loadTexture(gl, context, R.drawable.hill_2);
        hills1[2].loadTexture(gl, context, R.drawable.hill_3);
        hills1[3].loadTexture(gl, context, R.drawable.hill_4);
        hills2 = new ScrollingLayer[4];
        for (int i = 0; i < hills2.length; i++) {
            hills2[i] = new ScrollingLayer();
            hills2[i].setRandomRange(-6.0E-4F, 0.0F, 0.0F, 0.0F);
            hills2[i].setDepth(0.55F);
        }
        hills2[0].loadTexture(gl, context, R.drawable.hill_5);
        hills2[1].loadTexture(gl, context, R.drawable.hill_6);
        hills2[2].loadTexture(gl, context, R.drawable.hill_7);
        hills2[3].loadTexture(gl, context, R.drawable.hill_8);
        boatLane1.clear();
        boatLane2.clear();
        boatLane3.clear();
        waves1 = new TextureLayer();
        waves1.loadTexture(gl, context, R.drawable.wave_1);
        waves2 = new TextureLayer();
        waves2.loadTexture(gl, context, R.drawable.wave_2);
        BoatLayer lane1Boat = new BoatLayer(waves1, 0);
        lane1Boat.loadTexture(gl, context, R.drawable.boat_1);
        lane1Boat.setRandomRange(-0.001F, 0.0F, -0.002F, 0.0F);
        boatLane1.addBoat(lane1Boat);
        BoatLayer lane2Boat = new BoatLayer(waves2, 5);
        lane2Boat.loadTexture(gl, context, R.drawable.boat_3);
        lane2Boat.setRandomRange(2.0E-4F, 0.0F, 1.0E-4F, 0.0F);
        boatLane2.addBoat(lane2Boat);
        BoatLayer lane3Boat = new BoatLayer(waves1, 0);
        lane3Boat.loadTexture(gl, context, R.drawable.boat_2);
        lane3Boat.setRandomRange(2.0E-4F, 0.0F, 2.0E-4F, 0.0F);
        boatLane3.addBoat(lane3Boat);
        // Cloud textures get no depth or drift here; drawFrame uses each particle's depth for the
        // translation.
        clouds = new TextureLayer[4];
        clouds[0] = new TextureLayer();
        clouds[0].loadTexture(gl, context, R.drawable.cloud_1);
        clouds[1] = new TextureLayer();
        clouds[1].loadTexture(gl, context, R.drawable.cloud_2);
        clouds[2] = new TextureLayer();
        clouds[2].loadTexture(gl, context, R.drawable.cloud_3);
        clouds[3] = new TextureLayer();
        clouds[3].loadTexture(gl, context, R.drawable.cloud_4);
        frontLayers = new ScrollingLayer[2];
        frontLayers[0] = new ScrollingLayer();
        frontLayers[0].loadTexture(gl, context, R.drawable.mt_front);
        frontLayers[0].setDepth(0.95F);
        // The front mountain drifts between -0.002 and -0.001 per frame and the front cloud below
        // between -0.003 and -0.002, at the nearest depths 0.95 and 1.0.
        frontLayers[0].setRandomRange(-0.001F, 0.0F, -0.001F, 0.0F);
        frontLayers[1] = new ScrollingLayer();
        frontLayers[1].loadTexture(gl, context, R.drawable.cloud_front);
        frontLayers[1].setDepth(1.0F);
        frontLayers[1].setRandomRange(-0.002F, 0.0F, -0.001F, 0.0F);
    }

    // -------------------------------------------------------------------------
    // Rendering
    // -------------------------------------------------------------------------

    @Override
    protected void drawFrame(GL10 gl) {
        // Draws one frame; the ScrollingLayer draws also step each layer's drift, so every call
        // moves the animation on by one frame.
        float offsetX;
        float offsetY;
        float depth;
        int i;
        // Each layer gets its parallax translation from its own depth, so nearer layers move more
        // with the page, and the loop order here is the painting order.
        for (i = 0; i < backLayers.length; i++) {
            depth = backLayers[i].getDepth();
            offsetX = getHorizontalTranslation(depth);
            offsetY = getVerticalTranslation(depth);
            backLayers[i].draw(gl, offsetX, offsetY);
        }
        for (i = 0; i < mountains1.length; i++) {
            depth = mountains1[i].getDepth();
            offsetX = getHorizontalTranslation(depth);
            offsetY = getVerticalTranslation(depth);
            mountains1[i].draw(gl, offsetX, offsetY);
        }
        for (i = 0; i < mountains2.length; i++) {
            depth = mountains2[i].getDepth();
            offsetX = getHorizontalTranslation(depth);
            offsetY = getVerticalTranslation(depth);
            mountains2[i].draw(gl, offsetX, offsetY);
        }
        // The river shares depth 0.5 with hills1 but is painted first, so the hills are painted
        // over it.
        depth = river.getDepth();
        offsetX = getHorizontalTranslation(depth);
        offsetY = getVerticalTranslation(depth);
        river.draw(gl, offsetX, offsetY);
        for (i = 0; i < hills1.length; i++) {
            depth = hills1[i].getDepth();
            offsetX = getHorizontalTranslation(depth);
            offsetY = getVerticalTranslation(depth);
            hills1[i].draw(gl, offsetX, offsetY);
        }
        for (i = 0; i < hills2.length; i++) {
            depth = hills2[i].getDepth();
            offsetX = getHorizontalTranslation(depth);
            offsetY = getVerticalTranslation(depth);
            hills2[i].draw(gl, offsetX, offsetY);
        }
        // Lanes are drawn from the farthest, 0.7, to the nearest, 0.85.
        if (showBoats) {
            depth = boatLane1.getDepth();
            offsetX = getHorizontalTranslation(depth);
            offsetY = getVerticalTranslation(depth);
            boatLane1.draw(gl, offsetX, offsetY);
            depth = boatLane2.getDepth();
            offsetX = getHorizontalTranslation(depth);
            offsetY = getVerticalTranslation(depth);
            boatLane2.draw(gl, offsetX, offsetY);
            depth = boatLane3.getDepth();
            offsetX = getHorizontalTranslation(depth);
            offsetY = getVerticalTranslation(depth);
            boatLane3.draw(gl, offsetX, offsetY);
        }
        // cloud particles cycle through the available cloud textures
        int cloudIndex = 0;
        // Only the first cloudCount particles are drawn, and a count of 0 or less skips the loop.
        // Particle i uses texture i mod 4, so with five clouds the textures run 0, 1, 2, 3, 0.
        for (i = 0; i < cloudCount; i++) {
            depth = cloudParticles[i].getDepth();
            offsetX = getHorizontalTranslation(depth);
            offsetY = getVerticalTranslation(depth);
            cloudParticles[i].draw(gl, clouds[cloudIndex], offsetX, offsetY);
            if (++cloudIndex >= clouds.length) {
                cloudIndex = 0;
            }
        }
        // The blurred front mountain and cloud are painted last, over everything including the
        // clouds.
        if (showBlurred) {
            for (i = 0; i < frontLayers.length; i++) {
                depth = frontLayers[i].getDepth();
                offsetX = getHorizontalTranslation(depth);
                offsetY = getVerticalTranslation(depth);
                frontLayers[i].draw(gl, offsetX, offsetY);
            }
        }
    }

    /**
     * Applies a speed multiplier to each moving element. The null checks let it run from
     * preferences before initGl has built the layers or after release, and the value is kept in
     * speedScale so onSurfaceChanged can apply it again. For a mountain tile with drift -3e-4, a
     * multiplier of 2 makes the per-frame step -6e-4.
     */
    protected void setSpeed(float newScale) {
        int i;
        for (i = 0; i < cloudParticles.length; i++) {
            cloudParticles[i].setSpeed(newScale);
        }
        if (backLayers != null) {
            for (i = 0; i < backLayers.length; i++) {
                // Only animated layers take the speed as their scale. The sky slot holds a plain
                // TextureLayer.
                if (backLayers[i] != null && backLayers[i].isAnimated()) {
                    backLayers[i].setScale(newScale);
                }
            }
        }
        if (mountains1 != null) {
            // Mountains and hills are scaled without an isAnimated check.
            for (i = 0; i < mountains1.length; i++) {
                if (mountains1[i] != null) {
                    mountains1[i].setScale(newScale);
                }
            }
        }
        if (mountains2 != null) {
            for (i = 0; i < mountains2.length; i++) {
                if (mountains2[i] != null) {
                    mountains2[i].setScale(newScale);
                }
            }
        }
        if (hills1 != null) {
            for (i = 0; i < hills1.length; i++) {
                if (hills1[i] != null) {
                    hills1[i].setScale(newScale);
                }
            }
        }
        if (hills2 != null) {
            for (i = 0; i < hills2.length; i++) {
                if (hills2[i] != null) {
                    hills2[i].setScale(newScale);
                }
            }
        }
        // Lanes take the value through their own setSpeed rather than setScale.
        if (boatLane1 != null) {
            boatLane1.setSpeed(newScale);
        }
        if (boatLane2 != null) {
            boatLane2.setSpeed(newScale);
        }
        if (boatLane3 != null) {
            boatLane3.setSpeed(newScale);
        }
        if (frontLayers != null) {
            for (i = 0; i < frontLayers.length; i++) {
                // Front layers are checked with isAnimated like the back layers.
                if (frontLayers[i] != null && frontLayers[i].isAnimated()) {
                    frontLayers[i].setScale(newScale);
                }
            }
        }
        speedScale = newScale;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int surfaceWidth, int surfaceHeight) {
        super.onSurfaceChanged(gl, surfaceWidth, surfaceHeight);
        if (sizeChanged) {
            float width = getScrollableWidth();
            float height = getScrollableHeight();
            int k;
            for (k = 0; k < backLayers.length; k++) {
                backLayers[k].updateSize(width, height);
                backLayers[k].updateOffsets(width, height);
                if (backLayers[k].isAnimated()) {
                    backLayers[k].setScale(speedScale);
                }
            }
            for (k = 0; k < mountains1.length; k++) {
                mountains1[k].updateSize(width, height);
                mountains1[k].updateOffsets(width, height);
                mountains1[k].setScale(speedScale);
            }
            for (k = 0; k < mountains2.length; k++) {
                mountains2[k].updateSize(width, height);
                mountains2[k].updateOffsets(width, height);
                mountains2[k].setScale(speedScale);
            }
            // The river and cloud textures have no drift, so no speed is applied to them.
            river.updateSize(width, height);
            river.updateOffsets(width, height);
            for (k = 0; k < hills1.length; k++) {
                hills1[k].updateSize(width, height);
                hills1[k].updateOffsets(width, height);
                hills1[k].setScale(speedScale);
            }
            for (k = 0; k < hills2.length; k++) {
                hills2[k].updateSize(width, height);
                hills2[k].updateOffsets(width, height);
                hills2[k].setScale(speedScale);
            }
            // Lanes take the speed as a third argument to updateSize instead of a separate
            // setScale call.
            boatLane1.updateSize(width, height, speedScale);
            boatLane2.updateSize(width, height, speedScale);
            boatLane3.updateSize(width, height, speedScale);
            for (k = 0; k < frontLayers.length; k++) {
                frontLayers[k].updateSize(width, height);
                frontLayers[k].updateOffsets(width, height);
                frontLayers[k].setScale(speedScale);
            }
            for (k = 0; k < clouds.length; k++) {
                clouds[k].updateSize(width, height);
                clouds[k].updateOffsets(width, height);
            }
            // Evaluates to 0.2. All ten particles are reset, not just the cloudCount drawn ones,
            // so raising the cloud setting later shows particles already fitted to this size and
            // speed.
            float heightSpread = 0.4F - 0.2F;
            for (k = 0; k < cloudParticles.length; k++) {
                cloudParticles[k].reset(-3.0E-4F, -3.0E-4F, 0.0F, width, height, minSide, 0.2F, heightSpread);
                cloudParticles[k].setSpeed(speedScale);
            }
        }
    }
}
