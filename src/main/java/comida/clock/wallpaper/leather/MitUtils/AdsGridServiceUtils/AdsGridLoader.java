/*
 * Work starts in the constructor: the network check runs on the calling thread, the download and
 * JSON parse run on a new thread, and the result is posted back through a main-looper Handler so
 * the listener runs where views may be touched. The same serverUrl serves both the list path and
 * the click path, each fetched by request, which returns the whole body as text. Failures never
 * reach the caller: they are logged and become a null list, or a click that is simply not counted.
 */
package comida.clock.wallpaper.leather.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import comida.clock.wallpaper.leather.R;

/**
 * Loads the maker's apps from the ads server (the string resource ads_server_url) in the
 * background and hands them on the main thread to the activity, when it is an AdsLoadListener:
 * the list, or null with no network or when the server can't be read.
 */
public class AdsGridLoader {

    public interface AdsLoadListener {
        void onAdsLoaded(ArrayList<AdsItem> ads);
    }

    /**
     * Read once from resources in the constructor; every request path is appended to it.
     */
    private final String serverUrl;

    public AdsGridLoader(final Activity activity) {
        // isConnected reads the context stored here, so this call has to come first.
        ConnectivityReceiver.setContext(activity);
        serverUrl = activity.getString(R.string.ads_server_url);
        // Connectivity is read once, on the calling thread, before the thread starts; a network
        // lost after this point shows up as a failed request and a null list instead.
        final boolean connected = ConnectivityReceiver.isConnected();
        // Bound to the main looper whatever thread builds the loader, so onAdsLoaded always runs
        // on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Offline, no request is made at all, so the listener gets the same null as for a
                // failed download.
                final ArrayList<AdsItem> ads = connected ? loadAds() : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An activity that isn't a listener still triggers the download, but the
                        // result is dropped.
                        if (activity instanceof AdsLoadListener) {
                            ((AdsLoadListener) activity).onAdsLoaded(ads);
                        }
                    }
                });
            }
        }).start();
    }

    private ArrayList<AdsItem> loadAds() {
        try {
            // The body must be a JSON array of objects with string fields packageName and name;
            // e.g. [{"packageName":"a.b","name":"B"}] gives one item labelled B.
            JSONArray apps = new JSONArray(request("/apps"));
            ArrayList<AdsItem> ads = new ArrayList<AdsItem>();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                // getString throws JSONException when a field is missing, so one bad entry makes
                // the whole list null rather than skipping that entry.
                ads.add(new AdsItem(app.getString("packageName"), app.getString("name")));
            }
            return ads;
        } catch (IOException | JSONException e) {
            Log.w("AdsGridLoader", "No ads list", e);
            return null;
        }
    }

    /** Sends one click on the app to the server, in the background. */
    public void updateClickCount(final String packageName) {
        // No result or callback: a failed click request is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    request("/click?package=" + packageName);
                } catch (IOException e) {
                    Log.w("AdsGridLoader", "Click not counted", e);
                }
            }
        }).start();
    }

    private String request(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        // getInputStream throws IOException when the connection fails or the server answers with
        // an error status, which callers turn into a null list or a log line.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            StringBuilder body = new StringBuilder();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // readLine drops line ends, so each is put back as '\n'; the JSON parser ignores
                // this whitespace.
                body.append(line).append('\n');
            }
            return body.toString();
        } finally {
            // Runs after the reader is closed, on success and on failure alike.
            connection.disconnect();
        }
    }
}
