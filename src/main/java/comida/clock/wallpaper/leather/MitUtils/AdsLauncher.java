/*
 * Static helpers that turn a URL into an ACTION_VIEW intent started from the given activity; the
 * developer page and the https store link both come from AppConstants.
 */
package comida.clock.wallpaper.leather.MitUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import comida.clock.wallpaper.leather.AppConstants;

/** Opens the maker's store pages. */
public class AdsLauncher {

    public static void openMoreApps(Activity activity) {
        // No fallback here: if no app handles the URL, startActivity throws
        // ActivityNotFoundException to the caller.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.developerUrl)));
    }

    /** Opens the app's page in a store app, or over https where no app takes market links. */
    public static void openApp(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // storeUrl is used as a prefix with the package name appended directly.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(AppConstants.storeUrl + packageName)));
        }
    }
}
