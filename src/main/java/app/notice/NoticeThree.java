/*
 * Holds a notice text view that is published through the static current field. The empty click
 * listener makes the view clickable, so taps stop at it.
 */
package app.notice;

import android.view.View;
import android.widget.TextView;

public class NoticeThree {
    public static NoticeThree current;

    public TextView view;
    
    public NoticeThree(TextView view){
        this.view = view;
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
    }
}
