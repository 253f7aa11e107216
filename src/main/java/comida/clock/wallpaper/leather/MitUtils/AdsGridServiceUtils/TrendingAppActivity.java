/*
 * onCreate sets up the grid and starts an AdsGridLoader, which calls onAdsLoaded on the main
 * thread once the list has been fetched. Only then are the adapter and tap handler attached; with
 * a null list the grid stays empty. A tap looks the app up by position in that same list, reports
 * the click in the background and opens the store page.
 */
package comida.clock.wallpaper.leather.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import comida.clock.wallpaper.leather.MitUtils.AdsLauncher;
import comida.clock.wallpaper.leather.R;

/** Lists the maker's apps from the ads server; a tap counts the click and opens the app's page. */
public class TrendingAppActivity extends Activity implements AdsGridLoader.AdsLoadListener {

    GridView trendingGrid;
    AdsGridLoader adsGridLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trendingapps);
        trendingGrid = findViewById(R.id.trending_gridview);
        // Kept in a field so that taps can reuse it for click counts.
        adsGridLoader = new AdsGridLoader(this);
    }

    @Override
    public void onAdsLoaded(final ArrayList<AdsItem> ads) {
        // null means offline or a failed download; the grid is left without an adapter and shows
        // nothing.
        if (ads != null) {
            trendingGrid.setAdapter(new AdsGridAdapter(this, R.layout.ads_griditem, ads));
            trendingGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the same list the adapter was built from, so it names the
                    // tapped app.
                    String packageName = ads.get(position).getPackageName();
                    adsGridLoader.updateClickCount(packageName);
                    AdsLauncher.openApp(TrendingAppActivity.this, packageName);
                }
            });
        }
    }
}
