/*
 * Positions in the grid follow the order of the list passed in, and TrendingAppActivity looks a
 * tapped position up in that same list.
 */
package comida.clock.wallpaper.leather.MitUtils.AdsGridServiceUtils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** Shows each app's name in a cell inflated from the given layout, a TextView. */
public class AdsGridAdapter extends ArrayAdapter<AdsItem> {

    public AdsGridAdapter(Context context, int layoutResource, ArrayList<AdsItem> ads) {
        super(context, layoutResource, ads);
    }
}
