/*
 * Has no layout: onCreate does the whole job and finishes, so the user lands in the system's
 * chooser with only a toast naming the app to select.
 */
package comida.clock.wallpaper.leather;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Opened by the home screen where no app takes the direct live-wallpaper intent: opens the system's
 * list of live wallpapers, tells which one to pick there, and finishes.
 */
public class SetWallpaperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
        // The chooser lists every live wallpaper, so the toast names this app by its
        // R.string.app_name label.
        Toast.makeText(this, "Pick \"" + getString(R.string.app_name) + "\" in the list",
                Toast.LENGTH_LONG).show();
        // Finishing straight away leaves nothing of this screen behind once the chooser is on top.
        finish();
    }
}
