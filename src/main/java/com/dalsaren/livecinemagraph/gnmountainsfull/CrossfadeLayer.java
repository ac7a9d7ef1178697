/*
 * Cross-fades between two scrolling layers that share one configuration: the layer itself and a
 * wrapped delegate. Each overridden setter, size or offset update is applied to both, and advance
 * moves both by the same amount, so the pair stays aligned. switchTo chooses which layer should
 * end up visible, hands the outgoing layer's position to the incoming one and restarts the fade.
 * Each draw then eases the incoming layer's opacity toward 1 and paints it over the other layer
 * until the fade finishes, after which only the chosen layer is drawn.
 */
package com.dalsaren.livecinemagraph.gnmountainsfull;

import com.dalsaren.livecinemagraph.wallpaper.layer.HorizontalAlign;
import com.dalsaren.livecinemagraph.wallpaper.layer.VerticalAlign;

import javax.microedition.khronos.opengles.GL10;

public class CrossfadeLayer
extends ScrollingLayer {

    private ScrollingLayer delegate;
    /**
     * Makes the first switchTo start a fade even when it asks for the layer already marked as
     * shown, since showingAlt starts false.
     */
    private boolean firstRun;
    /**
     * Opacity of the incoming layer during a fade, running from 0 toward fadeTarget, which
     * switchTo always sets to 1.
     */
    private float fadeProgress;
    private float fadeTarget;
    private boolean showingAlt;
    /**
     * Fraction of the remaining gap closed per drawn frame. It starts at 0, and at 0 the progress
     * never moves, so setFadeSpeed has to be called before a fade can finish.
     */
    private float fadeSpeed;
    private boolean fadeDone;

    public CrossfadeLayer(ScrollingLayer delegate) {
        this.delegate = delegate;
        this.firstRun = true;
    }

    @Override
    public void advance(float amount) {
        super.advance(amount);
        // Keeps the hidden layer scrolling in step with the visible one.
        this.delegate.advance(amount);
    }

    /**
     * After this the forwarding methods dereference a null delegate, so it should only be called
     * once the layer is no longer configured or drawn.
     */
    public void clearDelegate() {
        this.delegate = null;
    }

    @Override
    public void draw(GL10 gl, float x, float y) {
        if (this.fadeDone) {
            if (this.showingAlt) {
                this.delegate.draw(gl, x, y);
            } else {
                super.draw(gl, x, y);
            }
        } else {
            // ease the opacity of the incoming layer towards the target
            float diff = this.fadeTarget - this.fadeProgress;
            // Each frame closes fadeSpeed of the remaining gap: with fadeSpeed 0.1 the progress
            // goes 0.1, 0.19, 0.271, so the gap shrinks by a factor of 0.9 per frame.
            this.fadeProgress += diff * this.fadeSpeed;
            // The test uses the gap measured before this frame's step, and snapping to the target
            // makes the fade end at exactly 1.
            if (Math.abs(diff) <= 0.001F) {
                this.fadeDone = true;
                this.fadeProgress = this.fadeTarget;
            }
            // The outgoing layer is painted first at the full opacity switchTo gave it, and the
            // incoming one over it with the eased opacity. Here the delegate is the incoming
            // layer, so only its opacity changes.
            if (this.showingAlt) {
                this.delegate.setOpacity(this.fadeProgress);
                super.draw(gl, x, y);
                this.delegate.draw(gl, x, y);
            } else {
                // super.setOpacity is used so the delegate, now underneath, keeps full opacity;
                // the overridden setOpacity would change both layers.
                super.setOpacity(this.fadeProgress);
                this.delegate.draw(gl, x, y);
                super.draw(gl, x, y);
            }
        }
    }

    @Override
    protected void respawn() {
        // Also reached from ScrollingLayer.draw through dynamic dispatch, so when this layer
        // leaves its bounds the delegate is respawned too and rerolls its drift.
        super.respawn();
        this.delegate.respawn();
    }

    @Override
    public void setBaseY(float baseY) {
        super.setBaseY(baseY);
        this.delegate.setBaseY(baseY);
    }

    @Override
    public void setBottomEdge(float edge) {
        super.setBottomEdge(edge);
        this.delegate.setBottomEdge(edge);
    }

    @Override
    public void setDepth(float depth) {
        super.setDepth(depth);
        this.delegate.setDepth(depth);
    }

    public void setFadeSpeed(float speed) {
        this.fadeSpeed = speed;
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        this.delegate.setHeight(height);
    }

    @Override
    public void setHorizontalAlign(HorizontalAlign alignX) {
        super.setHorizontalAlign(alignX);
        this.delegate.setHorizontalAlign(alignX);
    }

    @Override
    public void setLeftEdge(float edge) {
        super.setLeftEdge(edge);
        this.delegate.setLeftEdge(edge);
    }

    @Override
    public void setOffsetY(float offsetY) {
        super.setOffsetY(offsetY);
        this.delegate.setOffsetY(offsetY);
    }

    @Override
    public void setOpacity(float opacity) {
        super.setOpacity(opacity);
        this.delegate.setOpacity(opacity);
    }

    @Override
    public void setPosition(float position) {
        super.setPosition(position);
        this.delegate.setPosition(position);
    }

    @Override
    public void setRandomRange(float minX, float minY, float rangeX, float rangeY) {
        super.setRandomRange(minX, minY, rangeX, rangeY);
        this.delegate.setRandomRange(minX, minY, rangeX, rangeY);
    }

    @Override
    public void setRightEdge(float edge) {
        super.setRightEdge(edge);
        this.delegate.setRightEdge(edge);
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        this.delegate.setScale(scale);
    }

    @Override
    public void setTopEdge(float edge) {
        super.setTopEdge(edge);
        this.delegate.setTopEdge(edge);
    }

    @Override
    public void setVerticalAlign(VerticalAlign alignY) {
        super.setVerticalAlign(alignY);
        this.delegate.setVerticalAlign(alignY);
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        this.delegate.setWidth(width);
    }

    public void switchTo(boolean alt) {
        // Does nothing when the requested layer is already the target, except on the very first
        // call.
        if ((this.showingAlt != alt) || (this.firstRun)) {
            this.firstRun = false;
            this.showingAlt = alt;
            this.fadeProgress = 0.0F;
            this.fadeTarget = 1.0F;
            if (this.showingAlt) {
                // The outgoing layer is made fully opaque because it will be painted underneath;
                // super.setOpacity leaves the delegate's opacity alone.
                super.setOpacity(1.0F);
                // Handing over the position means the incoming layer appears where the outgoing
                // one was, so the scene does not jump.
                this.delegate.setPosition(super.getPosition());
            } else {
                this.delegate.setOpacity(1.0F);
                super.setPosition(this.delegate.getPosition());
            }
            this.fadeDone = false;
        }
    }

    @Override
    public void updateOffsets(float width, float height) {
        super.updateOffsets(width, height);
        this.delegate.updateOffsets(width, height);
    }

    @Override
    public void updateSize(float width, float height) {
        super.updateSize(width, height);
        this.delegate.updateSize(width, height);
    }

    @Override
    public void updateSize(float width, float height, float depth) {
        super.updateSize(width, height, depth);
        this.delegate.updateSize(width, height, depth);
    }
}
