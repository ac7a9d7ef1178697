/*
 * Immutable record of a GL texture name and its bitmap's pixel size; TextureLayer uses the size to
 * keep the aspect ratio.
 */
package com.dalsaren.livecinemagraph.wallpaper.layer;

/**
 * A texture uploaded to GL: its GL name and the size of the bitmap it came from.
 */
public class Texture
{
   public final int id;
   public final int width;
   public final int height;


   public Texture(int id, int width, int height)
   {
      this.id = id;
      this.width = width;
      this.height = height;
   }
}
