/*
 * Sends the user to the system's live wallpaper chooser with this wallpaper's service already
 * selected, then closes itself.
 */
package com.dalsaren.livecinemagraph.gnmountainsfull;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher entry: opens the system's live wallpaper picker on this wallpaper and finishes.
 */
public class SetWallpaperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // The component extra names MountainWallpaperService, so the chooser opens on it.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(this, MountainWallpaperService.class));
        startActivity(intent);
        // Finishing at once keeps this empty activity off the back stack.
        finish();
    }
}
