/*
 * Keeps a static application context handed over by setContext, and isConnected asks the system
 * connectivity service about the active network on every call.
 */
package comida.clock.wallpaper.leather.MitUtils.AdsGridServiceUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device has a network, from its active network at the time of the call. */
public class ConnectivityReceiver {

    private static Context appContext;

    /** AdsGridLoader hands the app's context here when a screen creates it. */
    static void setContext(Context context) {
        // Keeping the application context rather than the activity lets the static field outlive
        // the screen that set it.
        appContext = context.getApplicationContext();
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // No active network gives false; a network still connecting counts as connected, so the
        // download may start.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
