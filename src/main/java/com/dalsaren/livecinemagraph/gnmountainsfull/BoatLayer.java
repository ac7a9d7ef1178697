/*
 * Draws the boat through its ScrollingLayer behaviour, then sizes, places and draws the shared
 * waves layer over the hull's lower edge.
 */
package com.dalsaren.livecinemagraph.gnmountainsfull;

import com.dalsaren.livecinemagraph.wallpaper.layer.TextureLayer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A boat drifting on a wave layer that several boats share. After the boat, the waves are laid out
 * as wide as it and drawn under its hull, reaching waveLift pixels up over it.
 */
public class BoatLayer extends ScrollingLayer {

    final TextureLayer waves;
    private final int waveLift;

    public BoatLayer(TextureLayer waves, int waveLift) {
        this.waves = waves;
        this.waveLift = waveLift;
    }

    @Override
    public void draw(GL10 gl, float x, float y) {
        super.draw(gl, x, y);
        // Re-laid out on every draw because one wave layer serves several boats, and each draw
        // moves it to this boat.
        this.waves.setWidth(getWrapX());
        this.waves.updateSize(this.areaWidth, this.areaHeight);
        // positionY + sizeY is the boat's bottom edge in pixels, with y growing downwards.
        this.waves.setPosition(this.positionX, this.positionY + this.sizeY - this.waveLift);
        this.waves.draw(gl, x, y);
    }
}
