/*
 * Adds an accumulated sideways drift to the x the scene passes in, before the normal draw. The
 * drift resets once its size exceeds positionX + sizeX.
 */
package com.dalsaren.livecinemagraph.wallpaper.layer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The sun: drifts sideways from its laid-out place by sunOffset times its speed, and starts there
 * again once it has travelled past its own distance from the left edge.
 */
public class SunLayer extends ScalableLayer
{
   // Pixels a frame at an offset and speed of 1.
   private static final float DRIFT = 0.05f;

   private float sunOffset;
   private float speed;
   private float travel;


   public void setSunOffset(float sunOffset)
   {
      this.sunOffset = sunOffset;
   }


   @Override
   public void setScale(float speed)
   {
      this.speed = speed;
   }


   @Override
   public void draw(GL10 gl, float x, float y)
   {
      // With sunOffset 2 and speed 1, travel grows by 0.1 pixels a frame. At positionX 200 and
      // sizeX 100 it resets after about 3000 frames, and a negative offset drifts left.
      travel += sunOffset * speed * DRIFT;

      if (Math.abs(travel) > positionX + sizeX)
         travel = 0;

      super.draw(gl, x + travel, y);
   }
}
