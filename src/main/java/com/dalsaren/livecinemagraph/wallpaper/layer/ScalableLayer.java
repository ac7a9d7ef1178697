/*
 * Base for layers that move on their own: isAnimated answers true, and each subclass must give
 * setScale its own speed meaning.
 */
package com.dalsaren.livecinemagraph.wallpaper.layer;

/**
 * A layer that moves on its own. For these layers setScale is the speed of the movement, not the
 * drawn size.
 */
public abstract class ScalableLayer extends TextureLayer
{
   @Override
   public boolean isAnimated()
   {
      return true;
   }


   @Override
   public abstract void setScale(float speed);
}
