// Stand-in for Google Mobile Ads' AdView (an ad service that can't be had here): a plain, empty
// view for the layout. There is no ad network, so nothing ever shows in it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
