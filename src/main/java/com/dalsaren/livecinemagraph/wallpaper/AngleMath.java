/*
 * Static helpers for angle differences and smoothing; the private constructor prevents instances.
 */
package com.dalsaren.livecinemagraph.wallpaper;

/**
 * Angle helpers for the gyroscope parallax; angles are in degrees.
 */
final class AngleMath
{
   // Share of the change from last to value that smooth lets through.
   private static final float SMOOTHING = 0.5f;


   private AngleMath()
   {
   }


   /**
    * The signed turn from one angle to another, the short way round: from 350 to 10 is 20.
    */
   static float difference(float from, float to)
   {
      // Java's % keeps the sign of the dividend, so diff lies in (-360, 360): from 350 to 10 gives
      // -340, which is folded below to 20.
      float diff = (to - from) % 360;

      if (diff > 180)
         diff -= 360;
      else if (diff < -180)
         diff += 360;

      return diff;
   }


   /**
    * Low-pass step from the last value towards the new one.
    */
   static float smooth(float last, float value)
   {
      // Each call moves half the way: from 0 towards 10 it gives 5, then 7.5.
      return last + (value - last) * SMOOTHING;
   }
}
