// Stand-in for the wallpaper host's part under Robolectric: only the system's attach sets what
// isPreview reads, so this answers it; a test sets preview to run the engine as the picker's preview.
package com.dalsaren.livecinemagraph.host;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
    /**
     * Static, so it holds for every engine in the process until reset; ParallaxEngineTest clears
     * it after each test.
     */
    public static boolean preview;

    @Implementation
    protected boolean isPreview() {
        return preview;
    }
}
