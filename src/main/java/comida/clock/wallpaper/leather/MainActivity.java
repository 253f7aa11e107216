/*
 * Home screen that turns taps into actions: opening the live wallpaper picker, settings, more
 * apps, the store rating page, a share chooser, the exit dialog and a trending apps screen.
 * AdsGridLoader is created with this activity and reports promoted apps through onAdsLoaded, which
 * fills and reveals a grid whose taps record a click and open the chosen app. The back key only
 * shows the exit dialog.
 */
package comida.clock.wallpaper.leather;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import comida.clock.wallpaper.leather.MitUtils.AdsGridServiceUtils.AdsGridAdapter;
import comida.clock.wallpaper.leather.MitUtils.AdsGridServiceUtils.AdsItem;
import comida.clock.wallpaper.leather.MitUtils.AdsGridServiceUtils.ConnectivityReceiver;
import comida.clock.wallpaper.leather.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import comida.clock.wallpaper.leather.MitUtils.AdsGridServiceUtils.AdsGridLoader;
import comida.clock.wallpaper.leather.MitUtils.AdsGridServiceUtils.ExitDialog;
import comida.clock.wallpaper.leather.MitUtils.AdsLauncher;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements  View.OnClickListener, AdsGridLoader.AdsLoadListener{
    ImageView trendingAppsImage;
    ImageView moreAppImage;
    ImageView rateAppImage;
    ImageView shareAppImage;

    ImageView exitImage;
    LinearLayout setWallpaperLayout;
    LinearLayout settingsLayout;
    Activity activity;
    ExitDialog exitDialog;

    LinearLayout adsTextLayout;
    AdsGridLoader adsGridManager;
    GridView adsGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity);
        initViews();

        // Set after initViews, which does not need it; Toasts, the loader, the exit dialog and the
        // ads adapter use it later.
        activity = MainActivity.this;



        adsGridManager = new AdsGridLoader(activity);
        // onClick and onBackPressed guard against a null exitDialog before showing it.
        exitDialog = new ExitDialog(activity);


        adsGridManager = new AdsGridLoader(activity);

    }


    private void initViews() {
        adsTextLayout = findViewById(R.id.layout_adstext);
        adsGrid = findViewById(R.id.ads_gridview);
        setWallpaperLayout = findViewById(R.id.layout_SetWallpaper);
        trendingAppsImage = findViewById(R.id.img_trendingApps);
        settingsLayout = findViewById(R.id.layout_Settings);
        moreAppImage = findViewById(R.id.img_MoreApp);
        rateAppImage = findViewById(R.id.img_RateApp);
        exitImage = findViewById(R.id.img_Exit);
        shareAppImage = findViewById(R.id.img_ShareApp);



        setWallpaperLayout.setOnClickListener(this);
        trendingAppsImage.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        moreAppImage.setOnClickListener(this);
        rateAppImage.setOnClickListener(this);
        exitImage.setOnClickListener(this);
        shareAppImage.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId())

        {
            case R.id.layout_SetWallpaper:

                try

                {

                    // Asks the system live wallpaper chooser to preselect MyWallpaperService. If
                    // no activity handles that intent, the catch falls back to
                    // SetWallpaperActivity.
                    Intent intent = new Intent(
                            WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(this,
                                    MyWallpaperService.class));
                    startActivity(intent);

                } catch (

                        ActivityNotFoundException e)

                {

                    startActivity(new Intent(this, SetWallpaperActivity.class));

                }
                break;

            case R.id.layout_Settings:

                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                break;

            case R.id.img_MoreApp:

                // Uses the connection state kept by ConnectivityReceiver, not a fresh
                // ConnectivityManager query.
                if (ConnectivityReceiver.isConnected())
                    AdsLauncher.openMoreApps(this);
                else
                    Toast.makeText(this, "Check Your Connection", Toast.LENGTH_SHORT).show();

                break;

            case R.id.img_RateApp:

                // Tries the store app through a market URI first, and opens the web listing when
                // no activity can handle that URI.
                if (ConnectivityReceiver.isConnected()) {
                    final String appPackageName = "comida.clock.wallpaper.leather";
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="
                                        + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + appPackageName)));
                    }
                } else {

                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();

                }
                break;

            case R.id.img_Exit:

                if(exitDialog!=null) {
                    exitDialog.show();
                }
                break;
            case R.id.img_ShareApp:

                try {
                    // Sends AppConstants.shareText as plain text through a chooser; any failure is
                    // only printed.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT,AppConstants.shareText);
                    startActivity(Intent.createChooser(intent, "Share"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.img_trendingApps:
                startActivity(new Intent(getApplicationContext(), TrendingAppActivity.class));
                break;

        }

    }

    @Override
    public void onBackPressed() {

        // Does not call super, so the back key never finishes this activity by itself; it only
        // shows the exit dialog.
        if(exitDialog!=null) {
            exitDialog.show();
        }
    }



    @Override
    public void onAdsLoaded(final ArrayList<AdsItem> ads) {
        // A null list leaves the grid and its header as they are; a non-null list makes both
        // visible before the adapter is attached.
        if(ads!=null) {
            adsGrid.setVisibility(View.VISIBLE);
            adsTextLayout.setVisibility(View.VISIBLE);
            AdsGridAdapter adapter = new AdsGridAdapter(activity, R.layout.ads_griditem, ads);
            adsGrid.setAdapter(adapter);
            adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ads is final so the listener reads the same list the adapter shows, and
                    // position indexes it directly. The click is recorded for the package before
                    // the app is opened.
                    String packageName = ads.get(position).getPackageName();
                    adsGridManager.updateClickCount(packageName);
                    AdsLauncher.openApp(activity,packageName);
                }
            });
        }
    }
}
