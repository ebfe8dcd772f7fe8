/*
 * Shows a string as a scrolling ticker in a TextView. It sets the text, then starts a translate
 * animation that repeats ten million times, running leftwards from the right screen edge, with its
 * duration and travel scaled by text length.
 */
package oza.oned;

import android.app.Activity;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class AdsMove {
	
	public static void move(Activity activity,TextView textMove, String textSet)
	{
        WindowManager wm = activity.getWindowManager();
		@SuppressWarnings("deprecation")
		Display d = wm.getDefaultDisplay();
		TranslateAnimation anim1;
		int speed=0;
		float distance = 0;
		int width = d.getWidth();
		textMove.setText(textSet);
		int textN=textMove.length();
		Log.e("textN",""+textN);
		if(textN<100)
		{
			speed=25000;
			distance = (float) (-width*1.5);
			Log.e("noy","sad");
		}
		else
		{
			speed=textN*110;
			// textN/100 is integer division; e.g. 200 characters give 2*(1/0.7125)≈2.81, so the
			// text ends about 2.81 screen widths to the left, over 22000 ms.
			distance = (float) (-width*((textN/100)*(textN/(textN*0.7125))));
		}
	    anim1 = new TranslateAnimation(width, distance, 0, 0);
	    anim1.setDuration(speed);
	    anim1.setRepeatCount(10000000);
	    textMove.startAnimation(anim1);
	    textMove.setLines(1);
	}

}
