/*
 * Holds one cloud's place, size and drift as fractions of the area and, on each draw, lays the
 * shared cloud layer out with them first, so one layer can serve every particle. reset stores the
 * ranges and gives a first random place. draw then moves the cloud after drawing it, ready for the
 * next frame.
 */
package com.dalsaren.livecinemagraph.gnmountainsfull;

import com.dalsaren.livecinemagraph.wallpaper.layer.TextureLayer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One cloud of the scene's pool. It puts a shared cloud layer at its own place and size, drifts
 * on, and comes back from the far edge with a new height, size and drift once it has left.
 */
public class CloudParticle {

    // Between the boats (up to 0.85) and the front layers (0.95).
    private static final float DEPTH = 0.9F;

    private float minDriftX;
    private float driftRangeX;
    private float driftY;
    private float areaWidth;
    private float areaHeight;
    private float minSide;
    private float minY;
    private float rangeY;

    private float posX;
    private float posY;
    private float widthFraction;
    private float driftX;
    private float speed;

    /**
     * Drift is drawn from [minDriftX, minDriftX + driftRangeX) of the width per frame, the top edge
     * from [minY, minY + rangeY) of the height, and the width from 0.4 to 0.8 of minSide. The first
     * start is anywhere across the area.
     */
    public void reset(float minDriftX, float driftRangeX, float driftY, float areaWidth,
            float areaHeight, float minSide, float minY, float rangeY) {
        this.minDriftX = minDriftX;
        this.driftRangeX = driftRangeX;
        this.driftY = driftY;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        this.minSide = minSide;
        this.minY = minY;
        this.rangeY = rangeY;
        respawn();
        // Replaces the edge start that respawn chose, so the clouds begin spread over the area
        // rather than all entering together.
        this.posX = (float)Math.random();
    }

    private void respawn() {
        // The width as a fraction of areaWidth: with minSide 1080 and areaWidth 2160 it falls
        // between 0.2 and 0.4.
        this.widthFraction = this.minSide * (0.4F + 0.4F * (float)Math.random()) / this.areaWidth;
        this.posY = this.minY + (float)Math.random() * this.rangeY;
        this.driftX = this.minDriftX + (float)Math.random() * this.driftRangeX;
        // A cloud drifting left starts at the right edge; any other starts one width off the left
        // edge, just out of view.
        this.posX = this.driftX < 0.0F ? 1.0F : -this.widthFraction;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getDepth() {
        return DEPTH;
    }

    public void draw(GL10 gl, TextureLayer cloud, float x, float y) {
        cloud.setWidth(this.widthFraction);
        cloud.setPosition(this.posX);
        // This works only while the cloud layer stays top-aligned: after a setBaseY, updateOffsets
        // ignores offsetY.
        cloud.setOffsetY(this.posY);
        cloud.updateSize(this.areaWidth, this.areaHeight);
        cloud.updateOffsets(this.areaWidth, this.areaHeight);
        cloud.draw(gl, x, y);
        this.posX += this.driftX * this.speed;
        this.posY += this.driftY * this.speed;
        // Only a horizontal exit triggers a respawn. The vertical drift is undone only by the new
        // height that respawn draws.
        if (this.posX > 1.0F || this.posX < -this.widthFraction) {
            respawn();
        }
    }
}
