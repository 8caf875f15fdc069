/*
 * Builds the navigation header name as the device's short name, a space and the user name. The
 * short name is red at 60% size, and the rest is white at normal size.
 */
package app.pelreno.main;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import nava.apps.talkrooms.Main.MainActivity;

public class StyledTextRunnable implements Runnable {
    public final MainActivity activity;


    public StyledTextRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SpannableString spannableString = new SpannableString(activity.shortName(MainActivity.deviceId) + " " + MainActivity.userName);
        // shortName is called twice, and both calls must return the same string for the span
        // bounds to match the text.
        int shortNameSize = activity.shortName(MainActivity.deviceId).length();
        RelativeSizeSpan smallSize = new RelativeSizeSpan(0.6f);
        spannableString.setSpan(smallSize, 0, shortNameSize, 0);
        ForegroundColorSpan redColor = new ForegroundColorSpan(Color.RED);
        spannableString.setSpan(redColor, 0, shortNameSize, 0);

        int fullNameSize = spannableString.length();
        RelativeSizeSpan largeSize = new RelativeSizeSpan(1.0f);
        // These spans start at shortNameSize + 1 to skip the space; for "AB Kim", red covers 0 to
        // 2 and white 3 to 6.
        spannableString.setSpan(largeSize, shortNameSize + 1, fullNameSize, 0);
        ForegroundColorSpan whiteColor = new ForegroundColorSpan(Color.WHITE);
        spannableString.setSpan(whiteColor, shortNameSize + 1, fullNameSize, 0);
        activity.navHeaderName.setText(spannableString);
    }

}
