/*
 * Lets the user pick a wallpaper background from a grid of images, saves the chosen position and
 * returns to SettingsActivity. On creation it reuses the bitmaps already held in the shared
 * AppConstants.backgroundBitmaps list, or, if that list is empty, runs BackgroundLoadTask to fill
 * it off the UI thread and then binds it to the grid through BackgroundImageAdapter. A banner ad
 * loads when a network is active. An interstitial is set up only when the isAdVisible resource is
 * true. The back button and the back key show that interstitial if it has loaded and let its close
 * callback return to settings; otherwise they return to settings directly.
 */
package comida.clock.wallpaper.leather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import comida.clock.wallpaper.leather.MitUtils.loader.BitmapLoader;
import comida.clock.wallpaper.leather.util.ClockPreferences;
import comida.clock.wallpaper.leather.util.FontLoader;

import java.util.ArrayList;

public class BackgroundSelectionActivity extends Activity implements View.OnClickListener {


    /**
     * Holds this activity. It is assigned in onCreate before initViews, which passes it to
     * FontLoader, and the click and ad listeners use it to start SettingsActivity.
     */
    private Context context;
    Button backButton;
    AdView adView;


    GridView backgroundGrid;


    private InterstitialAd interstitialAd;


    /**
     * screenHeight sets the tile size: each grid cell is half the screen height, so a 1920 px tall
     * screen gives 960 px cells.
     */
    int screenHeight, screenWidth;

    /**
     * Must exist before BackgroundLoadTask runs, because loadBitmaps calls loadBackground on it
     * from the worker thread.
     */
    BitmapLoader bitmapLoader;


    /**
     * Requests a new interstitial. It is called once at setup and again after each close, so a
     * later back press can find a loaded ad.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.backgroundselectionactivity);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Must come before initViews, which reads context to load the title typeface.
        this.context = BackgroundSelectionActivity.this;

        bitmapLoader = new BitmapLoader(this);

        initViews();

        // An empty shared list means nothing has been loaded yet. If an earlier load stopped
        // partway, the list is not empty and its partial contents are shown as they are, without
        // retrying.
        if (AppConstants.backgroundBitmaps.size() == 0) {
            new BackgroundLoadTask().execute();
        } else {
            BackgroundImageAdapter adapter = new BackgroundImageAdapter(getApplicationContext(), AppConstants.backgroundBitmaps);
            backgroundGrid.setAdapter(adapter);
        }


        // The click listener is attached even while the load task is still running; grid positions
        // map straight to indices in the shared list.
        setupGridListener();

        // Offline, the banner keeps the visibility set in the layout; it is only made visible and
        // loaded when a connection is reported.
        if(isNetworkAvailable())
        {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        }

        // The object is created even when ads are disabled, so onClick and onBackPressed can call
        // isLoaded without a null check. With ads off no load is requested, so both paths go
        // straight to settings.
        interstitialAd  = new InterstitialAd(this);
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            interstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Performs the navigation that the show branch in onClick and onBackPressed
                    // skipped, then asks for the next ad.
                    startActivity(new Intent(context, SettingsActivity.class));
                    finish();
                    loadInterstitialAd();
                }

                @Override
                public void onAdLoaded() {
                }
            });
            loadInterstitialAd();

        }
    }
    /**
     * Returns true only when there is an active network that is connected or connecting; with no
     * active network, as in airplane mode, it returns false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void initViews() {
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        adView = findViewById(R.id.adView);

        backgroundGrid = findViewById(R.id.gvBackground);

        Typeface typeface = FontLoader.getTypeface(context);

        TextView actionBarTitle = findViewById(R.id.txtActionBarTitle);


        actionBarTitle.setTypeface(typeface);


    }

    private void setupGridListener() {
        backgroundGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

                // The saved position is the index of the tapped bitmap. Loading adds items in loop
                // order from 0 and stops at the first failure, so the indices match the numbers
                // passed to loadBackground.
                ClockPreferences.saveBackgroundPosition(context, pos);

                startActivity(new Intent(context, SettingsActivity.class));
                finish();


            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:

                // When an ad is ready, navigation is deferred to onAdClosed; otherwise the user
                // leaves at once.
                if(interstitialAd.isLoaded())
                {
                    interstitialAd.show();
                }
                else {


                    startActivity(new Intent(context, SettingsActivity.class));
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same rule as the back button, so the hardware back key also passes through the
        // interstitial when one is loaded.
        if(interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
        else {


            startActivity(new Intent(context, SettingsActivity.class));
            finish();
        }
    }

    /**
     * Adapter over the shared bitmap list. getItem and getItemId both return the position, so
     * selection relies on position alone.
     */
    public class BackgroundImageAdapter extends BaseAdapter {
        ArrayList<Bitmap> bitmaps;
        Context context;
        private LayoutInflater inflater = null;

        public BackgroundImageAdapter(Context mContext, ArrayList<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
            this.context = mContext;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Follows the list size, so a partial load shows only the bitmaps that were actually
            // added.
            return bitmaps.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageview = null;
            // A new cell is built only when there is no recycled view; a recycled cell keeps its
            // earlier layout and scale settings.
            if (convertView == null) {
                imageview = new ImageView(getApplicationContext());
                // Cells fill the column width and take half the screen height; FIT_XY then
                // stretches each image to fill the cell.
                imageview.setLayoutParams(new GridView.LayoutParams(
                        GridView.LayoutParams.MATCH_PARENT,
                        screenHeight / 2));

                imageview.setScaleType(ScaleType.FIT_XY);
                imageview.setPadding(2, 2, 2, 2);

            } else {

                imageview = (ImageView) convertView;
            }

            Bitmap bmp = bitmaps.get(position);

            // A null entry sets no image, so a recycled cell keeps its old picture. Each bitmap is
            // halved before display, so a 1080x1920 image becomes 540x960.
            if (bmp != null)
                imageview.setImageBitmap(Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2, true));

            return imageview;
        }

    }

    /**
     * Loads the background bitmaps on a background thread while a progress dialog is shown.
     */
    private class BackgroundLoadTask extends AsyncTask {

        /**
         * Created in onPreExecute and dismissed in onBitmapsLoaded, both of which run on the UI
         * thread.
         */
        private ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BackgroundSelectionActivity.this);
            progressDialog.setMessage("Please wait a moment...");
            progressDialog.show();
            // Cancelling is disabled so the grid cannot be used until the load finishes.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs off the UI thread; its return value reaches onPostExecute on the UI thread.
            return loadBitmaps(objects);
        }


        @Override
        protected void onPostExecute(Object o) {
            onBitmapsLoaded((ArrayList<Bitmap>) o);
        }

        /**
         * Loads up to 20 background bitmaps into the shared list, stopping at the first failure.
         */
        protected ArrayList<Bitmap> loadBitmaps(Object... params) {
            // Tries indices 0 to 19. An exception at index i leaves entries 0 to i-1 in the list;
            // a failure at index 12, for example, leaves 12 bitmaps.
            for (int i = 0; i < 20; i++) {
                try {
                    Bitmap bmp = bitmapLoader.loadBackground(i);
                    AppConstants.backgroundBitmaps.add(bmp);

                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }

            // Returns the shared list itself, so the adapter and AppConstants both refer to the
            // same object.
            return AppConstants.backgroundBitmaps;
        }

        /**
         * Shows the loaded bitmaps in the grid and closes the progress dialog.
         */
        protected void onBitmapsLoaded(ArrayList<Bitmap> loadedBitmaps) {
            if (loadedBitmaps != null) {
                BackgroundImageAdapter adapter = new BackgroundImageAdapter(getApplicationContext(), loadedBitmaps);
                backgroundGrid.setAdapter(adapter);

            } else {
                Toast.makeText(BackgroundSelectionActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }

            // Dismisses the dialog only while it is still showing.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

        }
    }
}
