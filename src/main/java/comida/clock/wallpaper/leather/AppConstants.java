/*
 * Holds process-wide static values: a fixed on flag, the package id, store and share strings
 * (storeUrl ends in an id= query so a package name can be appended), and two bitmap lists that any
 * class may fill and read.
 */
package comida.clock.wallpaper.leather;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class AppConstants {
    public static final boolean enabled = true;
    public static final String packageName = "example.clock.wallpaper.leather";
    public static String storeUrl = "https://play.google.com/store/apps/details?id=";
    public static String developerUrl = "https://play.google.com/store/apps/developer?id=ExampleStudio";
    public static String shareText = "Created via - https://play.google.com/store/apps/details?id=example.clock.wallpaper.leather";
    public static ArrayList<Bitmap> backgroundBitmaps = new ArrayList<Bitmap>();
    public static ArrayList<Bitmap> clockBitmaps = new ArrayList<Bitmap>();

}
