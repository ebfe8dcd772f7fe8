/*
 * Puts a string into a TextView and scrolls it leftward from the right screen edge in a
 * long-repeating animation, with its length and speed set by the character count.
 */
package oza.tripleclickd;

import android.app.Activity;
import android.util.Log;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class AdsMove
{
    public static void move(Activity activity, TextView textMove, String textSet)
    {
        final int width = activity.getWindowManager().getDefaultDisplay().getWidth();



        textMove.setText(textSet);

        int textN = textMove.length();
        Log.e("textN", "" + textN);

        int time;
        float distance;

        if (textN < 100)
        {
            Log.e("noy", "sad");
            time = 25000;
            distance = (float) (-width * 1.5);

        }
        else
        {
            time = textN * 110;
            // textN/100 is integer division: 200 characters give 2 × (1/0.7125) ≈ 2.81 screen
            // widths over 22 s, while short text moves 1.5 widths over 25 s.
            distance = (float) (-width * (textN/100 * (textN / (textN * 0.7125))));
        }

        TranslateAnimation anim = new TranslateAnimation(width, distance, 0, 0);

        anim.setDuration(time);
        anim.setRepeatCount(10000000);
        textMove.startAnimation(anim);
        textMove.setLines(1);
    }
}
