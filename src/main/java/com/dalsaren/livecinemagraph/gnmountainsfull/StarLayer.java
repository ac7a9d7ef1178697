/*
 * Cross-fades a layer over a wrapped delegate: the delegate is drawn first, then this layer on top
 * with an alpha that eases towards 0 or 1. fadeTo sets the goal, setFadeSpeed sets how much of the
 * gap each frame closes, and draw runs the easing until it snaps to the goal. Most setters are
 * forwarded to both layers so they stay aligned.
 */
package com.dalsaren.livecinemagraph.gnmountainsfull;

import com.dalsaren.livecinemagraph.wallpaper.layer.Shader;
import com.dalsaren.livecinemagraph.wallpaper.layer.Texture;
import com.dalsaren.livecinemagraph.wallpaper.layer.TextureLayer;
import javax.microedition.khronos.opengles.GL10;

public class StarLayer extends TextureLayer {
    /**
     * Alpha of this layer during a fade; starts at 0, as does the target, so the first draw snaps
     * the alpha to 0.
     */
    private float current;
    private TextureLayer delegate;
    private boolean finished;
    private float speed;
    private float target;

    public StarLayer(TextureLayer delegate) {
        this.delegate = delegate;
    }

    /**
     * Fraction of the remaining alpha gap closed per draw call.
     */
    public void setFadeSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        this.delegate.setSize(width, height);
    }

    @Override
    public void setColor(float red, float green, float blue) {
        // Colour goes only to the delegate; this layer keeps its own colour.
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

    // Draws the delegate underneath, then this layer with an alpha eased towards the target.
    @Override
    public void draw(GL10 gl10, float offsetX, float offsetY) {
        this.delegate.draw(gl10, offsetX, offsetY);
        if (!this.finished) {
            float delta = this.target - this.current;
            this.current = (this.speed * delta) + this.current;
            // The gap is measured before the step, e.g. speed 0.05 from 0 to 1: current goes 0.05,
            // 0.0975 and so on, until a gap of at most 0.01 snaps it to 1.
            if (Math.abs(delta) <= 0.01f) {
                this.finished = true;
                this.current = this.target;
            }
            // Only this layer's alpha is eased; the delegate keeps whatever setAlpha last gave it.
            super.setAlpha(this.current);
        }
        // This layer is drawn every frame, also after the fade has finished.
        super.draw(gl10, offsetX, offsetY);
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
    }

    @Override
    public void setScrollX(float scrollX) {
        super.setScrollX(scrollX);
        this.delegate.setScrollX(scrollX);
    }

    public void fadeTo(boolean hidden) {
        // A value of true fades this layer out to reveal only the delegate; false fades it in, and
        // finished is cleared so draw resumes easing.
        this.target = hidden ? 0 : 1;
        this.finished = false;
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
}
