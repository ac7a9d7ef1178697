package com.dalsaren.livecinemagraph.wallpaper;

import android.service.wallpaper.WallpaperService;

/**
 * Wallpaper service whose engines draw with OpenGL ES through BaseGlEngine.
 */
public abstract class BaseGlWallpaperService extends WallpaperService
{
}
