package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the ads SDK (not the real one): just enough for the app's calls to run.
 * The banner ad view: once loaded it shows a plain placeholder banner.
 */
public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.rgb(255, 245, 157));
        setTextColor(Color.BLACK);
        setPadding(24, 12, 24, 12);
        setText("Ad");
    }
}
