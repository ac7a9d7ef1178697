/*
 * Layers start as ALIGN_TOP; setBaseY switches them to ALIGN_BOTTOM, and only setVerticalAlign
 * switches them back.
 */
package com.dalsaren.livecinemagraph.wallpaper.layer;

/**
 * Vertical anchoring of a layer: ALIGN_TOP places its top edge offsetY below the top of the
 * scrollable area, ALIGN_BOTTOM its bottom edge baseY above the bottom.
 */
public enum VerticalAlign
{
   ALIGN_TOP,
   ALIGN_BOTTOM
}
