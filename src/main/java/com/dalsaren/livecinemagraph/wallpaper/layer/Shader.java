package com.dalsaren.livecinemagraph.wallpaper.layer;

/**
 * The type a layer's shader is given as. OpenGL ES 1.0 has a fixed pipeline, so a layer only keeps
 * it.
 */
public class Shader
{
}
