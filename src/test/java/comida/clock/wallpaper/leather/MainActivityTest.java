/*
 * Robolectric tests that drive MainActivity through real taps and read back the intents it starts,
 * with ShadowToast and ShadowAlertDialog for what the user sees. The ad tests start an AdsServer
 * with port 8089 and apps.json, wait on the background loader with Waiting.until, and check both
 * the grid contents and the click count the server reports. Going offline means clearing the
 * shadow ConnectivityManager's active network, which makes ConnectivityReceiver.isConnected false.
 * The server is stopped after every test so the port is free for the next.
 */
package comida.clock.wallpaper.leather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import adsserver.AdsServer;
import comida.clock.wallpaper.leather.MitUtils.AdsGridServiceUtils.TrendingAppActivity;

/** H0 to H8: the home screen and what it opens; the ads jobs against the ads-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every activity the tests start shares this application's ConnectivityManager, so goOffline
     * affects screens started later.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AdsServer server;

    @After
    public void stopServer() {
        // Tests that never start the server leave it null.
        if (server != null) {
            server.stop();
        }
    }

    private void startServer() throws Exception {
        // The loader takes its address from ads_server_url, so the tests reach this server only
        // while that resource points at this port.
        server = new AdsServer(8089, Paths.get("stubs/adsserver/apps.json"));
    }

    private static MainActivity start() {
        // setup runs create, start and resume, so the loaders started in onCreate are already
        // running when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Intent tap(Activity activity, int id) {
        // performClick runs the click listener synchronously; getNextStartedActivity then takes
        // the intent it started, or null when none was.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void goOffline() {
        // A null active network makes isConnected false for every later check in this test.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** H0, and the README's start command: the manifest's launcher entry opens the home screen. */
    @Test
    public void startsFromTheLauncher() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolves the launcher activity from the manifest rather than naming MainActivity, so a
        // changed launcher entry fails here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(MainActivity.class, activity.getClass());
        // A non-null support action bar means the activity's theme provides one.
        assertNotNull(((AppCompatActivity) activity).getSupportActionBar());
        assertNotNull(activity.findViewById(R.id.layout_SetWallpaper));
    }

    @Test
    public void setWallpaperOpensTheLiveWallpaperPickerOnThisWallpaper() {
        Intent intent = tap(start(), R.id.layout_SetWallpaper);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // The direct picker intent must name this app's wallpaper service as the component to
        // show.
        ComponentName wallpaper = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(MyWallpaperService.class.getName(), wallpaper.getClassName());
    }

    @Test
    public void setWallpaperFallsBackToTheChooserWhereNothingTakesThePickerIntent() {
        // With checkActivities on, startActivity throws for intents no declared activity handles,
        // which drives MainActivity onto its fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent intent = tap(start(), R.id.layout_SetWallpaper);
        assertEquals(SetWallpaperActivity.class.getName(), intent.getComponent().getClassName());

        // Turned off again so that SetWallpaperActivity's own chooser intent is recorded instead
        // of throwing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        Activity fallback = Robolectric.buildActivity(SetWallpaperActivity.class, intent).setup().get();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
                shadowOf(fallback).getNextStartedActivity().getAction());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(context.getString(R.string.app_name)));
        // finish ran inside onCreate, so the screen is already finishing once setup returns.
        assertTrue(fallback.isFinishing());
    }

    @Test
    public void settingsOpensTheSettingsScreen() {
        Intent intent = tap(start(), R.id.layout_Settings);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void moreAppsOpensTheMakersPageOnlineAndToastsOffline() {
        MainActivity main = start();
        // getDataString gives the intent's URI as text, compared against the configured page.
        assertEquals(AppConstants.developerUrl, tap(main, R.id.img_MoreApp).getDataString());
        goOffline();
        // Offline, no intent is started at all, only a toast; the two offline messages differ and
        // both are matched exactly.
        assertNull(tap(main, R.id.img_MoreApp));
        assertEquals("Check Your Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensTheStoreOnlineAndToastsOffline() {
        MainActivity main = start();
        // The rate link is built from this app's own package name.
        assertEquals("market://details?id=comida.clock.wallpaper.leather", tap(main, R.id.img_RateApp).getDataString());
        goOffline();
        assertNull(tap(main, R.id.img_RateApp));
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheShareText() {
        Intent chooser = tap(start(), R.id.img_ShareApp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(AppConstants.shareText, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Taps a loaded grid's cell: the server counts the click and the app's store page opens. */
    private void assertTapCountsAndOpens(Activity activity, GridView grid, int position, String packageName)
            throws Exception {
        // With a null view, performItemClick calls the grid's item click listener with that
        // position and id.
        grid.performItemClick(null, position, position);
        assertEquals("market://details?id=" + packageName, shadowOf(activity).getNextStartedActivity().getDataString());
        // The click goes out on a background thread, so the server is polled until it has seen
        // exactly one click for the package.
        Waiting.until(() -> server.clicks(packageName) == 1);
    }

    @Test
    public void trendingAppsListsTheServersAppsAndOpensTheTappedOne() throws Exception {
        // The server must be up before the screen starts, since the loader requests the list from
        // onCreate.
        startServer();
        Intent intent = tap(start(), R.id.img_trendingApps);
        TrendingAppActivity trending = Robolectric.buildActivity(TrendingAppActivity.class, intent).setup().get();
        GridView grid = trending.findViewById(R.id.trending_gridview);
        // The adapter is set only when the loader's callback runs with a list, so a non-null
        // adapter means the download finished.
        Waiting.until(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        // toString of the first item is its name, the text its cell shows.
        assertEquals("Compass", grid.getAdapter().getItem(0).toString());
        assertTapCountsAndOpens(trending, grid, 0, "example.apps.compass");
    }

    @Test
    public void exitAsksFirstThenFinishesOnlyOnYes() {
        MainActivity main = start();
        main.findViewById(R.id.img_Exit).performClick();
        // The dialog the exit button has just shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets any posted work run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        // The back key asks the same question through a new dialog, so the latest dialog is
        // fetched again.
        main.onBackPressed();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void adsGridShowsTheServersAppsAndATapReachesTheServer() throws Exception {
        startServer();
        MainActivity main = start();
        // MainActivity loads its own ads grid at start, and the grid is filled only once the list
        // arrives.
        Waiting.until(() -> main.adsGrid.getAdapter() != null);
        assertEquals(View.VISIBLE, main.adsGrid.getVisibility());
        // Both the grid and its heading become visible once there is a list.
        assertEquals(View.VISIBLE, main.adsTextLayout.getVisibility());
        assertEquals(3, main.adsGrid.getAdapter().getCount());
        // Position 1 is the second app in the server's list.
        assertTapCountsAndOpens(main, main.adsGrid, 1, "example.apps.flashlight");
    }

    @Test
    public void adsGridStaysHiddenWithTheServerDownOrNoNetwork() throws Exception {
        // No server is running yet, so the request fails and the list comes back null.
        MainActivity main = start();
        // There is no adapter to wait for here, so the test waits a fixed second before checking
        // that the grid is still gone.
        Waiting.aSecond();
        assertEquals(View.GONE, main.adsGrid.getVisibility());

        startServer();
        // With the server up but the network cleared, the loader makes no request at all.
        goOffline();
        main = start();
        Waiting.aSecond();
        assertEquals(View.GONE, main.adsGrid.getVisibility());
        assertEquals(View.GONE, main.adsTextLayout.getVisibility());
    }
}
