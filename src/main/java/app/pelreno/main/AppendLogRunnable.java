/*
 * Appends a styled message to the activity's chat text view, then trims whole lines from the front
 * so the view's line count stays bounded.
 */
package app.pelreno.main;

import android.text.SpannableString;

import nava.apps.talkrooms.Main.MainActivity;

public class AppendLogRunnable implements Runnable {
    public final MainActivity activity;
    public final SpannableString message;

    public AppendLogRunnable(MainActivity activity, SpannableString message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.chatText.append(this.message);
        // keep the chat log at no more than 800 lines
        int excess = activity.chatText.getLineCount() - 800;
        if (excess > 0) {
            CharSequence text = activity.chatText.getText();
            // i ends on the newline that closes the excess-th line. For text a, newline, b,
            // newline, c with excess 1, the loop stops at i=1, and delete(0, 2) leaves b, newline,
            // c.
            int i = -1;
            for (int j = 0; j < excess; j ++)  do
                i++;
            while (i < text.length() && text.charAt(i) != '\n');
            // If the text runs out before enough newlines are found, the whole log is cleared
            // instead.
            if (i < text.length())
                activity.chatText.getEditableText().delete(0, i + 1);
            else
                activity.chatText.setText("");
        }
    }
}
