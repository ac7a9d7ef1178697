/*
 * Keeps interchangeable boats for one lane and forwards every layout, tint, water tint and speed
 * change to all of them, so whichever index setState picks is already laid out. Boats take their
 * height from the lane's depth when added, so setDepth must come first. updateSize turns each
 * boat's fractions into pixels, and setLaneY stands them all on one base line.
 */
package com.dalsaren.livecinemagraph.gnmountainsfull;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * One lane of boats at a depth. Only the boat that setState picks is drawn; nearer lanes get
 * taller boats.
 */
public class BoatLane {

    // Boat height as a fraction of the scrollable height, at depth 1.
    private static final float BOAT_HEIGHT = 0.06F;

    private final List<BoatLayer> boats = new ArrayList<>();
    private float depth;
    private int state;

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public float getDepth() {
        return this.depth;
    }

    public void addBoat(BoatLayer boat) {
        // The height is fixed here from the current depth: at depth 0.5 a boat is 0.06 × 0.5 =
        // 0.03 of the height, and a later setDepth leaves boats already added unchanged.
        boat.setHeight(BOAT_HEIGHT * this.depth);
        this.boats.add(boat);
    }

    public void clear() {
        this.boats.clear();
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setLaneX(float x) {
        for (BoatLayer boat : this.boats) {
            boat.setPosition(x);
        }
    }

    public void setLaneY(float y) {
        for (BoatLayer boat : this.boats) {
            boat.setBaseY(y);
        }
    }

    public void setTint(float red, float green, float blue) {
        for (BoatLayer boat : this.boats) {
            boat.setTint(red, green, blue);
        }
    }

    public void setWaterTint(float red, float green, float blue) {
        for (BoatLayer boat : this.boats) {
            boat.waves.setTint(red, green, blue);
        }
    }

    public void setSpeed(float speed) {
        for (BoatLayer boat : this.boats) {
            boat.setScale(speed);
        }
    }

    public void updateSize(float width, float height, float speed) {
        for (BoatLayer boat : this.boats) {
            boat.updateSize(width, height);
            // Offsets come after size because with a base line the top edge is placed from the new
            // pixel height.
            boat.updateOffsets(width, height);
            boat.setScale(speed);
        }
    }

    public void draw(GL10 gl, float x, float y) {
        // The state starts at 0. An empty lane or an out-of-range state makes get throw
        // IndexOutOfBoundsException.
        this.boats.get(this.state).draw(gl, x, y);
    }
}
