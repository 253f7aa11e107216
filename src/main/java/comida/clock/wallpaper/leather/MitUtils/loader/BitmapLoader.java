/*
 * Every path follows one pattern, folder then kind then index then .png; e.g. loadDial(2) reads
 * clocks/dial2.png. All public methods funnel into load, which opens, decodes and closes one
 * stream.
 */
package comida.clock.wallpaper.leather.MitUtils.loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the images shipped in assets by index: backgrounds, and for each clock style its preview,
 * dial and hands. An index past the last shipped image throws an unchecked exception, which ends the
 * pickers' loading loops; null is never returned.
 */
public class BitmapLoader {

    private final AssetManager assets;

    public BitmapLoader(Context context) {
        // The AssetManager is kept from construction, so one loader can read many images.
        assets = context.getAssets();
    }

    public Bitmap loadBackground(int index) {
        return load("backgrounds/background" + index + ".png");
    }

    public Bitmap loadClock(int index) {
        return load("clocks/clock" + index + ".png");
    }

    public Bitmap loadDial(int index) {
        return load("clocks/dial" + index + ".png");
    }

    public Bitmap loadHourHand(int index) {
        return load("clocks/hour" + index + ".png");
    }

    public Bitmap loadMinuteHand(int index) {
        return load("clocks/minute" + index + ".png");
    }

    public Bitmap loadSecondHand(int index) {
        return load("clocks/second" + index + ".png");
    }

    private Bitmap load(String path) {
        // try-with-resources closes the stream whether decoding succeeds or throws.
        try (InputStream in = assets.open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream gives null for bytes it can't read as an image; that becomes an
            // IllegalStateException.
            if (bitmap == null) {
                throw new IllegalStateException("Not an image: " + path);
            }
            return bitmap;
        } catch (IOException e) {
            // A missing asset shows up as an IOException from open, rethrown as an
            // IllegalArgumentException naming the path.
            throw new IllegalArgumentException("No image " + path, e);
        }
    }
}
