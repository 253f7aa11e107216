/*
 * Builds a new Typeface from the asset on each call; callers that want one shared instance must
 * keep the returned object.
 */
package comida.clock.wallpaper.leather.util;

import android.content.Context;
import android.graphics.Typeface;

/** The font of the settings screens, shipped in assets. */
public class FontLoader {

    public static Typeface getTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
    }
}
