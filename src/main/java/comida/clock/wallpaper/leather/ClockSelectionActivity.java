/*
 * Lets the user pick a clock face from a grid of images, saves the chosen position and returns to
 * SettingsActivity. On creation it shows the bitmaps already held in the shared
 * AppConstants.clockBitmaps list, or, if that list is empty, runs ClockLoadTask to load them off
 * the UI thread and then binds them to the grid through ClockImageAdapter. A banner ad loads when
 * a network is active. An interstitial is prepared only when the isAdVisible resource is true. The
 * back button and the back key show that ad if it is ready and leave to settings through its close
 * callback, or leave directly when it is not.
 */
package comida.clock.wallpaper.leather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import comida.clock.wallpaper.leather.MitUtils.loader.BitmapLoader;
import comida.clock.wallpaper.leather.util.ClockPreferences;

import java.util.ArrayList;

public class ClockSelectionActivity extends Activity implements View.OnClickListener {


    /**
     * Set to this activity in onCreate; the grid, back and ad-close handlers use it to start
     * SettingsActivity.
     */
    private Context context;
    Button backButton;
    AdView adView;

    GridView clockGrid;


    private InterstitialAd interstitialAd;


    /**
     * screenHeight sizes the cells at a quarter of the screen height, so a 1920 px tall screen
     * gives 480 px cells.
     */
    int screenHeight, screenWidth;

    /**
     * Created after initViews but before ClockLoadTask starts, which is the only order loadBitmaps
     * needs.
     */
    BitmapLoader bitmapLoader;


    /**
     * Requests a new interstitial, both at setup and after each close, so a loaded ad can be ready
     * for the next exit.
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

        setContentView(R.layout.clockselectionactivity);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        this.context = ClockSelectionActivity.this;

        initViews();

        bitmapLoader = new BitmapLoader(this);

        // An empty shared list triggers loading. A list left partial by an earlier failed load is
        // shown as it is and is not reloaded.
        if (AppConstants.clockBitmaps.size() == 0) {
            new ClockLoadTask().execute();
        } else {
            ClockImageAdapter adapter = new ClockImageAdapter(getApplicationContext(), AppConstants.clockBitmaps);
            clockGrid.setAdapter(adapter);
        }


        // Attached whether or not the grid has its adapter yet; the tapped position is used as the
        // clock index.
        setupGridListener();

        // The banner is made visible and loaded only when a connection is reported; offline it
        // keeps the layout's visibility.
        if(isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        }

        // Created even when ads are off, so the back handlers can call isLoaded safely. With ads
        // off no load is requested, so those handlers take the direct route.
        interstitialAd  = new InterstitialAd(this);
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            interstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Completes the exit that showing the ad put off, then preloads another ad.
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
     * Returns false when there is no active network, and true while the active one is connected or
     * connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void initViews() {
        adView = findViewById(R.id.adView);
        clockGrid = findViewById(R.id.gvClock);


        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);




    }

    private void setupGridListener() {
        clockGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

                // The index matches the one passed to loadClock, because loading adds entries from
                // 0 in order and stops at the first failure.
                ClockPreferences.saveClockPosition(context, pos);
                startActivity(new Intent(context, SettingsActivity.class));
                finish();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // A ready interstitial postpones leaving until onAdClosed; without one the user
                // leaves immediately.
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
        // The hardware back key follows the same rule as the back button instead of simply
        // finishing.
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
     * Adapter over the shared clock list. getItem and getItemId return the position, so the click
     * handler uses the position only.
     */
    public class ClockImageAdapter extends BaseAdapter {
        ArrayList<Bitmap> bitmaps;
        Context context;
        private LayoutInflater inflater = null;

        public ClockImageAdapter(Context mContext, ArrayList<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
            this.context = mContext;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Tracks the list size, so a partial load shows fewer cells.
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
            // Only fresh cells receive layout params and padding; recycled cells keep theirs.
            if (convertView == null) {
                imageview = new ImageView(getApplicationContext());
                // Cells fill the column width and are a quarter of the screen height, with 20 px
                // padding on every side. No scale type is set here.
                imageview.setLayoutParams(new GridView.LayoutParams(
                        GridView.LayoutParams.MATCH_PARENT,
                        screenHeight / 4));

                imageview.setPadding(20, 20, 20, 20);

            } else {

                imageview = (ImageView) convertView;
            }

            Bitmap bmp = bitmaps.get(position);

            // A null entry sets no image, so a recycled cell keeps its previous picture. Each
            // bitmap is shrunk to a quarter on each side, so 800x800 becomes 200x200.
            if (bmp != null)
                imageview.setImageBitmap(Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 4, bmp.getHeight() / 4, true));

            return imageview;
        }

    }

    /**
     * Loads the clock bitmaps on a background thread while a progress dialog is shown.
     */
    private class ClockLoadTask extends AsyncTask {

        /**
         * Shown in onPreExecute and dismissed in onBitmapsLoaded, both on the UI thread.
         */
        private ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ClockSelectionActivity.this);
            progressDialog.setMessage("Please wait a moment...");
            progressDialog.show();
            // The dialog cannot be cancelled, so the grid is blocked until loading ends.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on a worker thread; its result is delivered to onPostExecute on the UI thread.
            return loadBitmaps(objects);
        }


        @Override
        protected void onPostExecute(Object o) {
            onBitmapsLoaded((ArrayList<Bitmap>) o);
        }

        /**
         * Loads up to 8 clock bitmaps into the shared list, stopping at the first failure.
         */
        protected ArrayList<Bitmap> loadBitmaps(Object... params) {
            // Tries indices 0 to 7 and stops at the first exception. A failure at index 5, for
            // example, keeps 5 clocks.
            for (int i = 0; i < 8; i++) {
                try {
                    Bitmap bmp = bitmapLoader.loadClock(i);
                    AppConstants.clockBitmaps.add(bmp);

                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }

            // Returns the shared list itself, so the adapter shows the same object that later
            // visits reuse.
            return AppConstants.clockBitmaps;
        }

        /**
         * Shows the loaded bitmaps in the grid and closes the progress dialog.
         */
        protected void onBitmapsLoaded(ArrayList<Bitmap> loadedBitmaps) {
            if (loadedBitmaps != null) {
                ClockImageAdapter adapter = new ClockImageAdapter(getApplicationContext(), loadedBitmaps);
                clockGrid.setAdapter(adapter);

            } else {
                Toast.makeText(ClockSelectionActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }

            // Dismisses the dialog only while it is showing.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

        }
    }
}
