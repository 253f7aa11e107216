/*
 * Immutable pair read from the server's JSON: getPackageName feeds the click count and the store
 * link, and toString gives the grid its label.
 */
package comida.clock.wallpaper.leather.MitUtils.AdsGridServiceUtils;

/** One of the maker's apps in the ads list. */
public class AdsItem {

    private final String packageName;
    private final String name;

    public AdsItem(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The name that a grid cell shows. */
    @Override
    public String toString() {
        return name;
    }
}
