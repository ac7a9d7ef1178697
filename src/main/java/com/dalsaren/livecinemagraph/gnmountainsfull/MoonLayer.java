/*
 * Animates a swap between two sources of the same layer: itself and a wrapped delegate, both kept
 * in step by forwarding every setter. setPhase arms an animation; each draw call then eases the
 * scale up past 1.0, switches which source is drawn at that moment, and, if a shrink was
 * requested, eases back until the scale falls below the base scale last given to setScale. Once
 * the sequence ends, the layer idles and only draws the chosen source.
 */
package com.dalsaren.livecinemagraph.gnmountainsfull;

import com.dalsaren.livecinemagraph.wallpaper.layer.Shader;
import com.dalsaren.livecinemagraph.wallpaper.layer.Texture;
import com.dalsaren.livecinemagraph.wallpaper.layer.TextureLayer;
import javax.microedition.khronos.opengles.GL10;

public class MoonLayer extends TextureLayer {
    /**
     * True while the scale is still rising towards the switch point above 1.0.
     */
    private boolean awaitingHigh;
    private boolean awaitingLow;
    private TextureLayer delegate;
    private boolean idle;
    /**
     * Base scale from the last setScale call; the shrink phase ends once the animated scale drops
     * below it.
     */
    private float lowLevel;
    private float stepSize;
    /**
     * Scale the easing moves towards: 1.1 while rising, then lowLevel - 0.1 while shrinking.
     */
    private float targetLevel;
    /**
     * Selects which source draw renders; it only changes at the switch point.
     */
    private boolean useDelegate;
    private boolean wantDelegate;
    private boolean wantShrink;

    /**
     * Starts idle and drawing the delegate, with both wants true, so a first call of
     * setPhase(true, true) changes nothing.
     */
    public MoonLayer(TextureLayer delegate) {
        this.delegate = delegate;
        this.idle = true;
        this.wantShrink = true;
        this.useDelegate = true;
        this.wantDelegate = true;
    }

    @Override
    public void setSpeed(float speed) {
        this.delegate.setSpeed(speed);
        // Fraction of the remaining distance covered per frame, e.g. speed 1 gives 0.02. Until
        // setSpeed is called this is 0 and the scale does not move.
        this.stepSize = speed * 0.02f;
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        this.delegate.setSize(width, height);
    }

    @Override
    public void setColor(float red, float green, float blue) {
        super.setColor(red, green, blue);
        this.delegate.setColor(red, green, blue);
    }

    @Override
    public void setTexture(Texture texture) {
        super.setTexture(texture);
        this.delegate.setTexture(texture);
    }

    @Override
    public void setShader(Shader shader) {
        super.setShader(shader);
        this.delegate.setShader(shader);
    }

    // Eases the scale past 1.0, switches which source is drawn, then eases back below the base scale.
    @Override
    public void draw(GL10 gl10, float offsetX, float offsetY) {
        if (!this.idle) {
            // Exponential easing on the inherited scale, e.g. scale 0.8, target 1.1, stepSize 0.02
            // gives 0.8 + 0.3 * 0.02 = 0.806.
            float step = (this.targetLevel - this.scale) * this.stepSize;
            float nextScale = this.scale + step;
            // Calls super rather than this.setScale, because the override would overwrite lowLevel
            // with the animated value.
            super.setScale(nextScale);
            this.delegate.setScale(nextScale);
            // Re-applies the current position to both layers after their scale changed.
            setPosition(this.positionX, this.positionY);
            if (this.awaitingHigh) {
                if (this.scale > 1.0f) {
                    this.awaitingHigh = false;
                    // Aims 0.1 below the base because the easing only approaches its target, so a
                    // target equal to lowLevel would never pass below it.
                    this.targetLevel = this.lowLevel - 0.1f;
                    this.useDelegate = this.wantDelegate;
                }
            } else if (this.awaitingLow) {
                if (this.scale < this.lowLevel) {
                    this.awaitingLow = false;
                }
            } else {
                // Reached on the frame after the last phase ends, which still applies one more
                // easing step.
                this.idle = true;
            }
        }
        if (this.useDelegate) {
            this.delegate.draw(gl10, offsetX, offsetY);
        } else {
            super.draw(gl10, offsetX, offsetY);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        this.delegate.setAlpha(alpha);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        this.delegate.setPosition(x, y);
    }

    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);
        this.delegate.setRotation(rotation);
    }

    public void clearDelegate() {
        this.delegate = null;
    }

    @Override
    public void setDepth(float depth) {
        super.setDepth(depth);
        this.delegate.setDepth(depth);
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        this.delegate.setScale(scale);
        // Records the base scale used as the end point of the shrink phase.
        this.lowLevel = scale;
    }

    @Override
    public void setScrollX(float scrollX) {
        super.setScrollX(scrollX);
        this.delegate.setScrollX(scrollX);
    }

    @Override
    public void setScrollY(float scrollY) {
        super.setScrollY(scrollY);
        this.delegate.setScrollY(scrollY);
    }

    @Override
    public void setPivotX(float pivotX) {
        super.setPivotX(pivotX);
        this.delegate.setPivotX(pivotX);
    }

    @Override
    public void setPivotY(float pivotY) {
        super.setPivotY(pivotY);
        this.delegate.setPivotY(pivotY);
    }

    @Override
    public void setSkewX(float skewX) {
        super.setSkewX(skewX);
        this.delegate.setSkewX(skewX);
    }

    @Override
    public void setSkewY(float skewY) {
        super.setSkewY(skewY);
        this.delegate.setSkewY(skewY);
    }

    @Override
    public void setBrightness(float brightness) {
        super.setBrightness(brightness);
        this.delegate.setBrightness(brightness);
    }

    public void setPhase(boolean wantDelegate, boolean wantShrink) {
        // Calls that repeat the current pair do not restart the animation.
        if (this.wantDelegate != wantDelegate || this.wantShrink != wantShrink) {
            this.wantDelegate = wantDelegate;
            this.wantShrink = wantShrink;
            this.idle = false;
            // Aims past 1.0 so the asymptotic easing actually crosses the switch threshold.
            this.targetLevel = 1.1f;
            // When wantShrink is false, the shrink phase is skipped and the sequence ends right
            // after the switch, leaving the scale just above 1.0.
            this.awaitingLow = this.wantShrink;
            this.awaitingHigh = true;
        }
    }
}
