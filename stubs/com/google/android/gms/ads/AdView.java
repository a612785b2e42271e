// Stand-in for the ad service's banner view: the ad service is not rebuilt here. It shows a plain
// grey band where the banner would be and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Does nothing here, while the library's loadAd fetches an ad.
     */
    public void loadAd(AdRequest request) {}
}
