// Stand-in for Google Mobile Ads' banner view (an ad service no registry here serves): a plain View
// that layouts inflate and that never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View here, where the real AdView is a ViewGroup.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asks for no ad; the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
