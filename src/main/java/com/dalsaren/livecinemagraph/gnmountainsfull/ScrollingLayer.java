/*
 * Moves a textured layer by a small random drift on every draw and wraps it to the far side when
 * it leaves its bounds. setRandomRange sets the drift range and rolls a first drift, respawn rolls
 * a new one each time the layer wraps, and setScale multiplies the drift into the per-frame step,
 * so speed changes take effect without a new roll. advance moves the layer by a given amount, with
 * wrapping.
 */
package com.dalsaren.livecinemagraph.gnmountainsfull;

import com.dalsaren.livecinemagraph.wallpaper.layer.ScalableLayer;

import javax.microedition.khronos.opengles.GL10;

public class ScrollingLayer
    extends ScalableLayer {

    protected float areaWidth;
    protected float areaHeight;
    protected float minY;
    /**
     * Current drift rolled in respawn: driftX lies between minX and minX + rangeX, so minX -1e-4
     * with range -1e-4 gives -2e-4 to -1e-4.
     */
    protected float driftX;
    protected float driftY;
    protected float minX;
    protected float rangeX;
    protected float rangeY;
    protected float speedScale;
    /**
     * Per-draw movement, drift times speedScale, recomputed whenever either of them changes.
     */
    protected float stepX;
    protected float stepY;

    public void advance(float amount) {
        this.posX += amount;
        if (this.posX > 1.0F) {
            // Carries the overshoot across the wrap: posX 0.9 advanced by 0.3 becomes -getWrapX()
            // + 0.2. A step larger than the whole span is wrapped only once.
            this.posX = (-getWrapX() + (this.posX - 1.0F));
            return;
        }
        if (this.posX < -getWrapX()) {
            this.posX = (1.0F + (getWrapX() + this.posX));
        }
    }

    @Override
    public void draw(GL10 gl, float x, float y) {
        // Offsets are recomputed from the stored area on every draw, so the position stepped in
        // the previous frame is used.
        updateOffsets(this.areaWidth, this.areaHeight);
        super.draw(gl, x, y);
        this.posX += this.stepX;
        // Y is stepped by subtraction, so a positive driftY lowers posY.
        this.posY -= this.stepY;
        if (isOutOfBounds()) {
            respawn();
        }
    }

    protected boolean isOutOfBounds() {
        return (this.posX > 1.0F) ||
            (this.posX < -this.limitX) ||
            (this.posY > 1.0F) ||
            (this.posY < -this.limitY);
    }

    protected void respawn() {
        this.driftX = (this.minX + (float)(Math.random() * this.rangeX));
        this.driftY = (this.minY + (float)(Math.random() * this.rangeY));
        this.stepX = (this.driftX * this.speedScale);
        this.stepY = (this.driftY * this.speedScale);
        // Out on one side, the layer re-enters at the opposite end with no overshoot carried,
        // unlike advance.
        if (this.posX > 1.0F) {
            this.posX = (-getWrapX());
        } else if (this.posX < -getWrapX()) {
            this.posX = 1.0F;
        }
        if (this.posY > 1.0F) {
            this.posY = (-getWrapY());
        } else if (this.posY < -getWrapY()) {
            this.posY = 1.0F;
        }
    }

    @Override
    public void setScale(float scale) {
        // Treats scale as a speed multiplier and does not call super.setScale.
        this.speedScale = scale;
        this.stepX = (this.driftX * this.speedScale);
        this.stepY = (this.driftY * this.speedScale);
    }

    public void setRandomRange(float minX, float minY, float rangeX, float rangeY) {
        this.minX = minX;
        this.minY = minY;
        this.rangeX = rangeX;
        this.rangeY = rangeY;
        // Resets the multiplier to 1, so callers have to apply any speed again after this.
        this.speedScale = 1.0F;
        respawn();
    }

    @Override
    public void updateOffsets(float width, float height) {
        // Stored so draw can recompute offsets against the last known area.
        this.areaWidth = width;
        this.areaHeight = height;
        super.updateOffsets(width, height);
    }

    @Override
    public void updateSize(float width, float height) {
        this.areaWidth = width;
        this.areaHeight = height;
        super.updateSize(width, height);
    }
}
