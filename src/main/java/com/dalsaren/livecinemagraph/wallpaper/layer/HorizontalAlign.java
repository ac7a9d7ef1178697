/*
 * TextureLayer stores this setting but lays x out from posX alone.
 */
package com.dalsaren.livecinemagraph.wallpaper.layer;

/**
 * Horizontal anchoring of a layer: its position is the left edge, as a fraction of the scrollable
 * width.
 */
public enum HorizontalAlign
{
   ALIGN_LEFT
}
